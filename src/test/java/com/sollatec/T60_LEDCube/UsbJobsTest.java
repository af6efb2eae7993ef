/*
 * Checks the USB, file list and AUX screens. Each test opens a source from a connected app and
 * acts through run and shows. It then compares the screen listing with fields of app.speaker()
 * such as playing, track, secs and repeat.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.RadioJobsTest.open;
import static com.sollatec.T60_LEDCube.MainJobsTest.connected;
import static com.sollatec.T60_LEDCube.MainJobsTest.run;
import static com.sollatec.T60_LEDCube.RadioJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The USB, USB file list and AUX screens' jobs, run through the app against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsbJobsTest {
  @Test
  public void playPauseButtonPausesAndPlays() throws Exception {
    AppDriver app = open("usb_btn");
    // While paused the button offers play, so the Pause status pairs with the play icon.
    shows(app, "tap usb_play_pause_btn", "usb_play_status: Pause", "usb_play_icon: on [ic_media_play]");
    assertFalse(app.speaker().playing);
    shows(app, "tap usb_play_pause_btn", "usb_play_status: Play", "usb_pause_icon: on [ic_media_pause]");
    assertTrue(app.speaker().playing);
  }

  @Test
  public void arrowsPlayTheNextAndPreviousTrack() throws Exception {
    AppDriver app = open("usb_btn");
    shows(app, "tap usb_right_arrow", "usb_filename: Highway.mp3", "usb_total_time: 03:21");
    shows(app, "tap usb_left_arrow", "usb_filename: Thunder.mp3");
    // Right then left returns to the first track, index 0.
    assertEquals(0, app.speaker().track);
  }

  @Test
  public void seekBarMovesTheSpeakersTime() throws Exception {
    AppDriver app = open("usb_btn");
    run(app, "seek usb_time_seek_bar 100");
    int secs = app.speaker().secs;
    // A margin of two seconds past 100 allows for time that passes between the seek and the check.
    assertTrue("speaker at " + secs, secs >= 100 && secs <= 102);
  }

  @Test
  public void repeatAndShuffleFollowTheSpeaker() throws Exception {
    AppDriver app = open("usb_btn");
    shows(app, "tap usb_repeat_off", "usb_repeat_status: REPEAT ONE", "usb_repeat_one: on [on]",
        "usb_random_off: on [off]");
    assertEquals(1, app.speaker().repeat);
    shows(app, "tap usb_random_off", "usb_repeat_one: on [on]", "usb_random_on: on [on]");
    // Turning shuffle on keeps REPEAT ONE shown, and the speaker's repeat value goes from 1 to 9.
    assertEquals(9, app.speaker().repeat);
  }

  @Test
  public void eqButtonOpensTheEqualiserWithTheSpeakersCurve() throws Exception {
    AppDriver app = open("usb_btn");
    // Set before the tap, so the equaliser must open with the speaker's curve; EQ 1 shows as 8 of
    // 12 on seekbar1.
    app.speaker().eq = 1;
    shows(app, "tap usb_eq_icon", "mode USER_EQ_SETTING_MODE", "seekbar1: 8/12");
  }

  @Test
  public void flatListShowsTheSpeakersNamesAndPlaysThePick() throws Exception {
    AppDriver app = open("usb_btn");
    // The wait lets the list entries arrive before the listing is read.
    shows(app, "tap usb_list_icon;wait 2000", "mode FILELIST_MODE", "filelist_item_label: Blue Night.mp3");
    shows(app, "pick 4", "mode USB_MODE", "usb_filename: Intro.mp3");
    // Picking entry 4 plays track index 4, Intro.mp3.
    assertEquals(4, app.speaker().track);
  }

  @Test
  public void folderListEntersAndLeavesFoldersAndPlaysThePick() throws Exception {
    AppDriver app = open("usb_btn");
    shows(app, "speaker 6 1 1;tap usb_list_icon;wait 2000", "filelist_title: USB", "filelist_item_label: Jazz");
    shows(app, "pick 1;wait 2000", "filelist_title: Jazz", "filelist_item_label: Live");
    shows(app, "back;wait 2000", "filelist_title: USB", "filelist_item_label: Rock");
    // From the root, pick 1 enters Jazz as above, and pick 1 there plays Blue Night.mp3, which the
    // speaker holds as track 3.
    shows(app, "pick 1;wait 2000;pick 1", "mode USB_MODE", "usb_filename: Blue Night.mp3");
    assertEquals(3, app.speaker().track);
  }

  @Test
  public void flatListAsksForTheEntriesItMisses() throws Exception {
    AppDriver app = open("usb_btn");
    run(app, "tap usb_list_icon");
    run(app, "wait 1000");
    // The stick changed (new signature) and only its last entry came, as "Zed": the app asks for the rest.
    shows(app, "speaker 12 5 2 0 5 12 34;speaker 12 4 2 0 5 5A 65 64" + " 0".repeat(29) + ";wait 2000",
        "filelist_item_label: Thunder.mp3", "filelist_item_label: Zed");
  }

  @Test
  public void auxShowsTheSpeakersEqAndFollowsIt() throws Exception {
    AppDriver app = connected();
    // The EQ report comes while Main is shown, yet the AUX screen opened afterwards must show EQ2.
    run(app, "speaker 2 2 3"); // EQ2, while Main is shown
    shows(app, "tap aux_btn", "mode AUX_MODE", "aux_eq_status: EQ2");
    // A report that arrives while AUX is shown updates the screen straight away.
    shows(app, "speaker 2 2 2", "aux_eq_status: EQ1");
  }

  @Test
  public void auxEqButtonOpensTheEqualiser() throws Exception {
    AppDriver app = open("aux_btn");
    shows(app, "tap aux_eq_icon", "mode USER_EQ_SETTING_MODE");
  }
}
