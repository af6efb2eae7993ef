/*
 * Drives the activity through twelve screens by sending MESSAGE_CHANGE_MODE to the activity's own
 * handler. After each one it checks that the current mode changed and that a view from that
 * screen's layout is on display.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.sollatec.T60_LEDCube.GlobalData.display_mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MusicLibrary;

@RunWith(RobolectricTestRunner.class)
public class ScreensLayoutTest {
  @Test
  public void everyScreenSetsItsLayoutUp() {
    // Installed before the activity is built, so that the MediaStore queries made for the A2DP
    // screens find a provider with tracks.
    MusicLibrary.install(RuntimeEnvironment.getApplication());
    T60LEDCubeActivity act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    Object[][] screens = {
      {display_mode.MAIN_MODE, R.id.power_onoff_btn},
      {display_mode.USB_MODE, R.id.usb_play_pause_btn},
      {display_mode.RADIO_MODE, R.id.radio_freq},
      {display_mode.A2DP_MODE, R.id.a2dp_play_pause_btn},
      {display_mode.A2DP_FILELIST_MODE, R.id.a2dp_filelist_song_btn},
      {display_mode.USER_EQ_SETTING_MODE, R.id.user_eqsetting_flat_btn_back},
      {display_mode.TIME_SETTING_MODE, R.id.time_setting_display_btn},
      {display_mode.APD_MODE, R.id.apd_time_label},
      {display_mode.ALARM_SRC_SETTING_MODE, R.id.alarm_src_usb_btn},
      {display_mode.ALARM_TIME_SETTING_MODE, R.id.alarm_hour_label},
      {display_mode.ALARM_DAY_SETTING_MODE, R.id.alarm_day_monday_btn},
      {display_mode.ALARM_COLOR_SETTING_MODE, R.id.alarm_color_selector},
    };
    for (Object[] s : screens) {
      // the activity's own mode change: it inflates the screen's layout again and runs its SetContent
      Message msg = act.getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_CHANGE_MODE);
      Bundle b = new Bundle();
      b.putInt("change_mode", GlobalData.displayMode2Int((display_mode) s[0]));
      msg.setData(b);
      act.getHandler().sendMessage(msg);
      // Runs the queued message on the main looper now, so the assertions below see the new
      // layout.
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(s[0], GlobalData.getCurrentDisplayMode());
      // isShown is true only if the view and all its ancestors are visible and attached, so it
      // proves the new layout is on screen.
      assertTrue(s[0] + " shows its view", act.findViewById((Integer) s[1]).isShown());
    }
  }
}
