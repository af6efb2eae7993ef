/*
 * Checks the radio screen end to end. Before each test the app is connected and switched to radio,
 * then taps, swipes and drags go through run. Each test checks both the screen listing and the
 * matching field of app.speaker(). The helpers open and shows are static so that UsbJobsTest can
 * reuse them.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.MainJobsTest.connected;
import static com.sollatec.T60_LEDCube.MainJobsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio screen's jobs, run through the app against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
  private AppDriver app;

  /**
   * Runs before every test, so each one starts from a freshly connected app that is already on the
   * radio screen.
   */
  @Before
  public void openRadio() throws Exception {
    app = open("radio_btn");
  }

  /** Starts the app, lets the link come up and taps a source button on Main. */
  static AppDriver open(String sourceButton) throws Exception {
    AppDriver app = connected();
    run(app, "tap " + sourceButton);
    return app;
  }

  /** Runs the commands (an app error fails the test), then asserts that the screen shows each line. */
  static void shows(AppDriver app, String commands, String... lines) throws Exception {
    // Commands are split on semicolons, so a single command can't contain one; they run in order
    // before the screen is read.
    for (String c : commands.split(";"))
      run(app, c);
    String s = run(app, "screen");
    // Each expected line must be followed by a line break in the listing, so "radio_freq: 98.2"
    // fails against "radio_freq: 98.25". The whole listing serves as the failure message.
    for (String l : lines)
      assertTrue(s, s.contains(l + "\n"));
  }

  @Test
  public void arrowsStepTheFrequency() throws Exception {
    shows(app, "tap radio_right_arrow", "radio_freq: 98.2");
    // The speaker keeps the frequency in tenths of a MHz: 98.2 on screen is 982, and two left
    // steps from there give 980.
    assertEquals(982, app.speaker().freq);
    shows(app, "tap radio_left_arrow;tap radio_left_arrow", "radio_freq: 98.0");
    assertEquals(980, app.speaker().freq);
  }

  @Test
  public void swipeSearchesTheNextStation() throws Exception {
    shows(app, "swipe radio_swipe_right right", "radio_freq: 101.7", "radio_pty_name: CLASSICS");
    shows(app, "swipe radio_swipe_left left", "radio_freq: 98.1");
    assertEquals(981, app.speaker().freq);
  }

  @Test
  public void bandShowsTheNextBandAndItsPresets() throws Exception {
    shows(app, "tap radio_band", "radio_band: on [icon_fm2_on]", "radio_preset_btn1: 90.0 MHz", "radio_freq: 90.0");
    assertEquals(1, app.speaker().band);
  }

  @Test
  public void presetTapRecallsItsFrequency() throws Exception {
    shows(app, "tap radio_preset_btn4", "radio_freq: 101.7");
    assertEquals(1017, app.speaker().freq);
  }

  @Test
  public void frequencyDraggedOntoPresetIsStored() throws Exception {
    shows(app, "drag radio_freq radio_preset_btn6", "radio_preset_btn6: 98.1 MHz");
    // presets[0][5] is the sixth preset of the first band, which matches radio_preset_btn6.
    assertEquals(981, app.speaker().presets[0][5]);
  }

  @Test
  public void stereoButtonTogglesStereoAndMono() throws Exception {
    shows(app, "tap radio_st_btn", "radio_st_btn: on [icon_mono_on]");
    assertFalse(app.speaker().stereo);
    shows(app, "tap radio_st_btn", "radio_st_btn: on [icon_st_on]");
    assertTrue(app.speaker().stereo);
  }

  @Test
  public void tapOnSwipeAreaTogglesMute() throws Exception {
    shows(app, "tap radio_swipe_right", "radio_vol_icon: on [side_vol_box_mute]");
    assertTrue(app.speaker().mute);
    shows(app, "tap radio_swipe_left", "radio_vol_icon: on [side_vol_box]");
    assertFalse(app.speaker().mute);
  }

  @Test
  public void speakersProgrammeTypeNameIsShown() throws Exception {
    shows(app, "speaker 10 3 54 52 41 46 46 49 43 20 1", "radio_pty_name: TRAFFIC"); // "TRAFFIC "
  }
}
