/*
 * Tests Main's buttons with a connected simulated speaker, checking both the printed screen and
 * the speaker's fields after each tap. The other job tests share two helpers from here. connected
 * starts the app and waits 1500 ms for the link. run executes commands and fails on any output
 * that contains app error.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main's buttons with the speaker connected: each acts through the speaker's answer. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
  /**
   * The 1500 ms wait gives the start-up connect time to finish before any command is sent.
   */
  static AppDriver connected() throws Exception {
    AppDriver app = AppDriver.start();
    run(app, "wait 1500");
    return app;
  }

  /** Runs the commands, none of which may make the app throw; returns what the last one printed. */
  static String run(AppDriver app, String... commands) throws Exception {
    // With no commands, the result is the empty string; every output is checked, but only the last
    // is returned.
    String out = "";
    for (String c : commands) {
      out = app.run(c);
      assertFalse(c + ": " + out, out.contains("app error"));
    }
    return out;
  }

  @Test
  public void powerSwitchesTheSpeakerAndMainsMark() throws Exception {
    AppDriver app = connected();
    // Off is shown as a bare off with no tag, while on carries the [on] marker, which is why the
    // two lines differ in form.
    assertTrue(run(app, "tap power_onoff_btn", "screen").contains("main_power_enable: off\n"));
    assertFalse(app.speaker().power);
    assertTrue(run(app, "tap power_onoff_btn", "screen").contains("main_power_enable: on [on]\n"));
    assertTrue(app.speaker().power);
  }

  @Test
  public void sleepStepsWithTheSpeakersAnswer() throws Exception {
    AppDriver app = connected();
    // Each tap steps the sleep timer through the speaker's reply: 15 after the first tap, 30 after
    // the second.
    assertTrue(run(app, "tap sleep_onoff_btn", "screen").contains("main_sleep_label: 15\n"));
    String s = run(app, "tap sleep_onoff_btn", "screen");
    assertTrue(s, s.contains("main_sleep_label: 30\n") && s.contains("sleep_onoff_btn_on: on [on]\n"));
    assertEquals(30, app.speaker().sleep);
  }

  @Test
  public void alarmSwitchesOnAndOff() throws Exception {
    AppDriver app = connected();
    assertTrue(run(app, "tap alarm_btn", "screen").contains("alarm_btn_on: on [on]\n"));
    // Tapping changes the speaker's alarm array at index 5: 1 for on, 2 for off.
    assertEquals(1, app.speaker().alarm[5]);
    assertTrue(run(app, "tap alarm_btn", "screen").contains("alarm_btn_on: off\n"));
    assertEquals(2, app.speaker().alarm[5]);
  }

  @Test
  public void sourceButtonsOpenTheirScreens() throws Exception {
    AppDriver app = connected();
    // Each row holds the button, the expected mode and one line from that screen; back returns to
    // Main before the next row.
    String[][] sources = {{"radio_btn", "RADIO_MODE", "radio_freq: 98.1\n"},
        {"usb_btn", "USB_MODE", "usb_filename: Thunder.mp3\n"}, {"aux_btn", "AUX_MODE", "aux_eq_status: FLAT\n"},
        {"a2dp_btn", "A2DP_MODE", "a2dp_filename: City Lights\n"}};
    for (String[] src : sources) {
      String s = run(app, "tap " + src[0], "screen");
      assertTrue(s, s.startsWith("mode " + src[1] + "\n") && s.contains(src[2]));
      run(app, "back");
    }
    // With no USB stick reported, the USB button stays on Main and says why.
    assertTrue(run(app, "speaker 1 4 0 0", "tap usb_btn").contains("toast: Please connect a USB device\n"));
    // The mode check confirms the refused tap did not leave Main.
    assertTrue(run(app, "screen").startsWith("mode MAIN_MODE\n"));
  }

  @Test
  public void settingsButtonOpensTimeSetting() throws Exception {
    assertTrue(run(connected(), "tap setting_btn", "screen").startsWith("mode TIME_SETTING_MODE\n"));
  }

  @Test
  public void bluetoothSettingsButtonOpensTheSystemSettings() throws Exception {
    // The driver's output names the action of the intent the app started.
    assertTrue(run(connected(), "tap bt_Setting_btn").contains("started android.settings.BLUETOOTH_SETTINGS\n"));
  }
}
