/*
 * Checks two refusals with a connected speaker. First, a source button is tapped while the speaker
 * reports power off. Second, the auto-power-off arrows must keep the hours between 2 and 8. Each
 * test reads both the screen and the simulated speaker's fields.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.MainJobsTest.connected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Harmless mistakes the app refuses with the speaker linked (those without it: NoSpeakerTest). */
@RunWith(RobolectricTestRunner.class)
public class MistakesTest {
  @Test
  public void mainSourceButtonsWantPower() throws Exception { // no USB stick: MainJobsTest
    AppDriver app = connected();
    app.run("speaker 1 9 2"); // power off
    String out = app.run("tap aux_btn");
    assertTrue(out, out.contains("toast: Please Power On\n"));
    assertTrue(app.run("screen").startsWith("mode MAIN_MODE\n"));
    // The speaker's source is still 1, so the refused tap sent no source change.
    assertEquals(1, app.speaker().source); // still the radio
  }

  @Test
  public void apdHoursStayBetween2And8() throws Exception {
    AppDriver app = connected();
    app.run("tap setting_btn");
    app.run("tap time_setting_display_btn");
    String apd = app.run("screen");
    assertTrue(apd, apd.contains("apd_time_label: 2 Hours\n"));
    app.run("tap apd_left_arrow");
    app.run("tap apd_right_arrow");
    assertEquals(4, app.speaker().apdHours); // 2 - 2 stays 2, then 4
    // This report sets the speaker's hours to 8, so the next right arrow must hold at 8 rather
    // than reach 10.
    app.run("speaker 1 c 1 8");
    app.run("tap apd_right_arrow");
    assertEquals(8, app.speaker().apdHours);
  }
}
