/*
 * Checks the user-EQ screen against the simulated speaker's curves. Each test opens phone music
 * with PhoneMusicJobsTest.open and uses RadioJobsTest.shows to run semicolon-separated commands
 * and match lines on the screen. bars builds the expected lines for the seven seekbars. Some
 * assertions also read the speaker's bands array: as these tests use it, row 0 holds the flat
 * curve and row 1 holds preset 1.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.RadioJobsTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The equaliser, opened with the phone-music screen's EQ button. The speaker's curves: flat all 6,
 * preset 1 {8,7,6,5,6,7,8}, preset 2 {4,5,6,8,6,5,4}; the bars are seekbar1..7, 0..12.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualiserJobsTest {
  /**
   * Expected curves, one value for each band from 1 to 7, in the 0..12 range of the bars.
   */
  private static final int[] FLAT = {6, 6, 6, 6, 6, 6, 6}, PS1 = {8, 7, 6, 5, 6, 7, 8}, PS2 = {4, 5, 6, 8, 6, 5, 4};
  private AppDriver app;

  /** The seven bars' lines on the screen. */
  private static String bars(int... v) {
    // For example, bars(6, 9) gives "seekbar1: 6/12", a newline, then "seekbar2: 9/12", with no
    // newline before the first line or after the last.
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < v.length; i++)
      b.append(i > 0 ? "\n" : "").append("seekbar").append(i + 1).append(": ").append(v[i]).append("/12");
    return b.toString();
  }

  @Test
  public void loadShowsTheSpeakersCurve() throws Exception {
    app = PhoneMusicJobsTest.open();
    app.speaker().eq = 2; // the speaker plays its preset 2
    // Opening the EQ screen must load the speaker's current choice, so the bars and preset 2's on
    // mark both follow eq = 2.
    shows(app, "tap a2dp_eq_icon", "mode USER_EQ_SETTING_MODE", bars(PS2), "user_eqsetting_preset2_btn_on: on [on]");
  }

  @Test
  public void preset1And2() throws Exception {
    app = PhoneMusicJobsTest.open();
    shows(app, "tap a2dp_eq_icon;tap user_eqsetting_preset1_btn_back", bars(PS1),
        "user_eqsetting_preset1_btn_on: on [on]", "user_eqsetting_flat_btn_on: off");
    shows(app, "tap user_eqsetting_preset2_btn_back", bars(PS2),
        "user_eqsetting_preset2_btn_on: on [on]", "user_eqsetting_preset1_btn_on: off");
  }

  @Test
  public void aDragOnABandSendsTheValueUnderTheFinger() throws Exception {
    app = PhoneMusicJobsTest.open();
    shows(app, "tap a2dp_eq_icon;seek seekbar3 9", "seekbar3: 9/12");
    assertEquals(9, app.speaker().bands[0][2]); // (3,0x40,{3,9}) into the speaker's flat curve
  }

  @Test
  public void saveStoresTheBarsInThePreset() throws Exception {
    // PS1 with band 3 raised from 6 to 9, the value the speaker report below sets.
    int[] bars = {8, 7, 9, 5, 6, 7, 8};
    app = PhoneMusicJobsTest.open();
    // Preset 1 with band 3 moved on the speaker itself (which keeps it out of its store), then saved.
    shows(app, "tap a2dp_eq_icon;tap user_eqsetting_preset1_btn_back;speaker 3 4 3 9", bars(bars));
    // Saving must write the bars as shown, including the band changed on the speaker, into the
    // speaker's preset 1 row.
    shows(app, "tap user_eqsetting_save_btn_back");
    assertArrayEquals(bars, app.speaker().bands[1]);
  }

  @Test
  public void resetFlatAnd3dWhichLocksTheBars() throws Exception {
    app = PhoneMusicJobsTest.open();
    shows(app, "tap a2dp_eq_icon;seek seekbar3 9;tap user_eqsetting_reset_btn_back", bars(FLAT),
        "user_eqsetting_flat_btn_on: on [on]");
    assertArrayEquals(FLAT, app.speaker().bands[0]);
    shows(app, "tap user_eqsetting_preset2_btn_back;tap user_eqsetting_flat_btn_back", bars(FLAT),
        "user_eqsetting_flat_btn_on: on [on]", "user_eqsetting_preset2_btn_on: off");
    // In 3D the bars stay at FLAT: dragging band 3 to 2 still shows 6, and the speaker's flat band
    // 3 stays 6.
    shows(app, "tap user_eqsetting_3d_btn_back;seek seekbar3 2", bars(FLAT), "user_eqsetting_3d_btn_on: on [on]",
        "user_eqsetting_flat_btn_on: off");
    assertTrue(app.speaker().s3d);
    assertEquals(6, app.speaker().bands[0][2]);
  }
}
