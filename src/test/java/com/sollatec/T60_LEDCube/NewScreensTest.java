/*
 * Builds a fresh activity before each test and opens each screen by calling ChangeMode on
 * GlobalData's current mode, then idling the main looper. GlobalData values such as the alarm
 * volume and the current EQ are set before the screen opens, or before a redraw message is posted.
 * touch sends raw motion events at a chosen x, halfway down the view.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AUX, Info, alarm volume and LED colour screens, offline, opened by the app's mode change. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
  private T60LEDCubeActivity act;

  @Before
  public void start() {
    act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
  }

  /**
   * Asserts that the mode switch took effect, so a failed switch is reported here rather than as a
   * missing view.
   */
  private void open(GlobalData.display_mode mode) {
    GlobalData.getCurMode().ChangeMode(mode);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(mode, GlobalData.getCurrentDisplayMode());
  }

  private String text(int id) {
    return ((TextView) act.findViewById(id)).getText().toString();
  }

  private static void touch(View v, int action, float x) {
    // Down time, event time and meta state are 0; y is half the view's height, so the event lands
    // inside it.
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
  }

  @Test
  public void infoShowsVersion() {
    open(GlobalData.display_mode.INFO_MODE);
    assertTrue(text(R.id.info_label).contains("\nVERSION " + act.getString(R.string.version) + "\n"));
  }

  @Test
  public void alarmVolumeArrowRepeatsWhileHeldAndStopsAtMax() throws Exception {
    int max = GlobalData.getMaxVolume();
    // Starting two below the top means the held arrow must stop at max rather than pass it.
    GlobalData.setAlarmVolume(max - 2);
    open(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);
    View up = act.findViewById(R.id.alarm_volume_up_btn);
    touch(up, MotionEvent.ACTION_DOWN, 1);
    Thread.sleep(1100); // about five 200 ms steps: two reach the maximum, the rest must stop there
    touch(up, MotionEvent.ACTION_UP, 1);
    // The 300 ms after release checks that no further step lands once the finger lifts.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(String.format("%02d", max), text(R.id.alarm_volume_label));
    assertEquals(max, GlobalData.getAlarmVolume());
  }

  @Test
  public void redSliderChangesShownColour() {
    open(GlobalData.display_mode.COLOR_MODE);
    SeekBar red = act.findViewById(R.id.color_red_seek_bar);
    // A touch at the left padding edge puts the thumb at 0, so red becomes 0 while green and blue
    // stay full, giving 0xFF00FFFF.
    touch(red, MotionEvent.ACTION_DOWN, red.getPaddingLeft());
    touch(red, MotionEvent.ACTION_UP, red.getPaddingLeft());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("R:0", text(R.id.color_r_label));
    assertEquals(0xFF00FFFF, ((ColorDrawable) act.findViewById(R.id.selected_color).getBackground()).getColor());
  }

  @Test
  public void auxShowsAndRedrawsEqName() {
    GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS1);
    open(GlobalData.display_mode.AUX_MODE);
    assertEquals("EQ1", text(R.id.aux_eq_status));
    GlobalData.setCurrentEQ(GlobalData.CurrentEQ.S3D);
    // Posting MESSAGE_DISPLAY_USER_EQ makes the AUX screen redraw the EQ name from GlobalData,
    // changing EQ1 to 3D.
    act.getHandler().sendEmptyMessage(AuxInPlay.MESSAGE_DISPLAY_USER_EQ);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("3D", text(R.id.aux_eq_status));
  }
}
