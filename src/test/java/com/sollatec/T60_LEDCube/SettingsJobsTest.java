/*
 * Drives the settings and alarm pages through a connected app and checks two sides: the screen
 * listing, and the fields of the Speaker object the app talks to. Speaker fields set before a page
 * opens show that the page takes the speaker's state. Fields read after taps show what the app
 * sent.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.MainJobsTest.connected;
import static com.sollatec.T60_LEDCube.MainJobsTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Speaker;

/** The settings screens (TimeSetting, APD, Info, LED colour) and the alarm pages, with the speaker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
  /** The number a screen listing shows for the view. */
  private static int shown(String screen, String id) {
    // (?s) lets .* span lines, so the whole listing is replaced by the digits after "id: "; for
    // example "alarm_hour_label: 08\n" gives 8. The id must follow a line break. If the id is
    // missing or its value isn't digits, the text stays unchanged and parseInt throws.
    return Integer.parseInt(screen.replaceAll("(?s).*\n" + id + ": (\\d+)\n.*", "$1"));
  }

  @Test
  public void dimmerReachesTheSpeaker() throws Exception {
    AppDriver app = connected();
    run(app, "tap setting_btn", "tap time_setting_dimmer_btn");
    assertEquals(1, app.speaker().dimmer);
  }

  @Test
  public void apdOpensWithTheSpeakersSettingAndSendsTheChoice() throws Exception {
    AppDriver app = connected();
    app.speaker().apd = 2;
    app.speaker().apdHours = 6;
    // The values are set before the page opens, so the APD page must get them from the speaker:
    // apd 2 shows standby on and 6 hours.
    String s = run(app, "tap setting_btn", "tap time_setting_display_btn", "screen");
    assertTrue(s, s.startsWith("mode APD_MODE\n") && s.contains("apd_stb_mode_btn_on: on [on]\n")
        && s.contains("apd_time_label: 6 Hours\n"));
    s = run(app, "tap apd_psd_mode_btn", "tap apd_right_arrow", "screen"); // redrawn from the speaker's report
    assertTrue(s, s.contains("apd_psd_mode_btn_on: on [on]\n") && s.contains("apd_stb_mode_btn_on: off\n")
        && s.contains("apd_time_label: 8 Hours\n"));
    // After psd and one right arrow the speaker holds apd 3 and 8 hours, the same values the page
    // shows.
    assertEquals(3, app.speaker().apd);
    assertEquals(8, app.speaker().apdHours);
  }

  @Test
  public void infoShowsTheSpeakersVersion() throws Exception {
    String s = run(connected(), "tap setting_btn", "tap time_setting_info_btn", "screen");
    // The double backslash matches a literal backslash and n after the version in the listing, not
    // a line end.
    assertTrue(s, s.startsWith("mode INFO_MODE\n") && s.contains("HEADUNIT VERSION 1.05\\n"));
  }

  @Test
  public void ledColourOpensWithTheSpeakersColourAndSendsEachChange() throws Exception {
    AppDriver app = connected();
    Speaker sp = app.speaker();
    // Indexes 3 and 4 of color are brightness and mode. Brightness 2 lights color_bright_2_on;
    // mode 1 is smooth, and color_random later makes it 2.
    System.arraycopy(new int[] {10, 20, 30, 2, 1}, 0, sp.color, 0, 5);
    String s = run(app, "tap setting_btn", "tap time_setting_color_btn", "screen");
    assertTrue(s, s.startsWith("mode COLOR_MODE\n") && s.contains("color_g_label: G:20\n")
        && s.contains("color_bright_2_on: on") && s.contains("color_smooth_on: on"));
    s = run(app, "tap color_selector", "screen"); // the wheel's orange
    assertArrayEquals(new int[] {255, 128, 0, 2, 1}, sp.color);
    assertTrue(s, s.contains("color_r_label: R:255\n") && s.contains("color_g_label: G:128\n"));
    s = run(app, "seek color_green_seek_bar 40", "tap color_bright_4_btn", "tap color_random", "screen");
    assertArrayEquals(new int[] {255, 40, 0, 4, 2}, sp.color);
    assertTrue(s, s.contains("color_g_label: G:40\n") && s.contains("color_bright_4_on: on")
        && s.contains("color_random_on: on"));
  }

  @Test
  public void alarmEditedOnItsPagesReachesTheSpeaker() throws Exception {
    AppDriver app = connected();
    Speaker sp = app.speaker();
    sp.alarm[0] = 6; // not the hour the speaker reported on connecting
    String s = run(app, "tap setting_btn", "tap time_setting_alram_btn", "screen");
    assertTrue(s, s.startsWith("mode ALARM_TIME_SETTING_MODE\n") && s.contains("alarm_hour_label: 06\n")
        && s.contains("alarm_min_label: 30\n"));
    int hour = shown(run(app, "hold alarm_hour_up_btn 700", "screen"), "alarm_hour_label");
    // Holding for 700 ms must give at least two steps from hour 6. The exact count depends on
    // timing, so the expected array below uses the hour read off the screen.
    assertTrue("hour " + hour, hour >= 8); // stepped on while held
    s = run(app, "tap alarm_time_day_btn", "tap alarm_day_monday_btn", "screen");
    assertTrue(s, s.contains("alarm_day_monday_on: off\n") && s.contains("alarm_day_tuesday_on: on"));
    s = run(app, "tap alarm_day_back_btn", "tap alarm_time_next_btn", "tap alarm_src_aux_btn", "screen");
    assertTrue(s, s.contains("alarm_src_aux_on: on") && s.contains("alarm_src_radio_on: off\n"));
    int vol = shown(run(app, "tap alarm_src_next_btn", "hold alarm_volume_up_btn 500", "screen"), "alarm_volume_label");
    assertTrue("volume " + vol, vol >= 12);
    assertTrue(run(app, "tap alarm_vol_quit_btn", "screen").startsWith("mode TIME_SETTING_MODE\n"));
    // Checked after quitting back to TIME_SETTING_MODE. The volume, like the hour, is the value
    // read off the screen, and the colour part 255, 160, 0 is the one the colour page opens with
    // as G:160.
    assertArrayEquals(new int[] {hour, 30, 0x3C, 3, vol, 2, 255, 160, 0, 1, 3, 0}, sp.alarm);
  }

  @Test
  public void alarmColourPageSetsTheAlarmsLight() throws Exception {
    AppDriver app = connected();
    String s = run(app, "tap setting_btn", "tap time_setting_alram_btn", "tap alarm_time_back_btn",
        "tap alarm_vol_color_btn", "screen");
    assertTrue(s, s.startsWith("mode ALARM_COLOR_SETTING_MODE\n") && s.contains("alarm_color_g_label: G:160\n")
        && s.contains("alarm_color_bright_3_on: on"));
    // Along the wheel's orange, lifted over its black corner: the orange shown stays the colour.
    s = run(app, "drag alarm_color_selector alarm_color_vol_icon", "seek alarm_color_blue_seek_bar 200",
        "tap alarm_color_bright_1_btn", "screen");
    assertTrue(s, s.contains("alarm_color_g_label: G:128\n") && s.contains("alarm_color_b_label: B:200\n")
        && s.contains("alarm_color_bright_1_on: on"));
    run(app, "tap alarm_color_back", "tap alarm_vol_quit_btn");
    // Elements 6 to 11 are checked after leaving the pages. R, G and B are as set, and index 10,
    // which is 3 when the page shows bright_3, is now 1 from color_bright_1.
    assertArrayEquals(new int[] {255, 128, 200, 1, 1, 0}, Arrays.copyOfRange(app.speaker().alarm, 6, 12));
  }
}
