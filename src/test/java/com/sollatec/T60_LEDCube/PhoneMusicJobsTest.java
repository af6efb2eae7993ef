package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone music through Main's button with the speaker and the music library (titles in order: City
 * Lights, Last Exit, Morning Tide, Quiet Room (47 s), Salt Air). The app's state lives in statics
 * that outlast a test: the start test runs first (it needs the first visit), and the tests that
 * change repeat/shuffle end on REPEAT OFF.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneMusicJobsTest {
  private AppDriver app;

  /** Runs the commands and returns what the last prints; an app error fails the test. */
  static String run(AppDriver app, String... commands) throws Exception {
    String out = "";
    for (String c : commands) {
      out = app.run(c);
      assertFalse(c + ": " + out, out.contains("app error"));
    }
    return out;
  }

  /** Fails unless the screen shows each text. */
  static void shows(AppDriver app, String... lines) throws Exception {
    String s = run(app, "screen");
    for (String l : lines)
      assertTrue(l + " in\n" + s, s.contains(l));
  }

  private void open() throws Exception {
    if (A2DPPlay.mPlayer != null) { // the app's end releases its player, and a new process has none
      A2DPPlay.mPlayer.release();
      A2DPPlay.mPlayer = null;
    }
    app = AppDriver.start();
    run(app, "wait 1500", "tap a2dp_btn");
  }

  @Test
  public void a_startPlaysTheFirstSongAndResumesTheLast() throws Exception {
    open();
    shows(app, "mode A2DP_MODE", "a2dp_filename: City Lights", "a2dp_artist: The Lanterns", "a2dp_total_time: 04:01",
        "a2dp_play_status: Play", "a2dp_pause_icon: on [ic_media_pause]");
    run(app, "tap a2dp_right_arrow", "tap a2dp_play_pause_btn", "tap a2dp_quit_btn", "tap a2dp_btn");
    shows(app, "mode A2DP_MODE", "a2dp_filename: Last Exit", "a2dp_play_status: Play");
  }

  @Test
  public void playPause() throws Exception {
    open();
    run(app, "tap a2dp_play_pause_btn");
    shows(app, "a2dp_play_status: Pause", "a2dp_play_icon: on [ic_media_play]");
    run(app, "tap a2dp_play_pause_btn");
    shows(app, "a2dp_play_status: Play", "a2dp_pause_icon: on [ic_media_pause]");
  }

  @Test
  public void previousNextAndTheEndOfATrack() throws Exception {
    open();
    run(app, "tap a2dp_list_icon", "tap a2dp_filelist_song_btn", "pick 3", "tap a2dp_left_arrow");
    shows(app, "a2dp_filename: Morning Tide", "a2dp_play_status: Play");
    run(app, "tap a2dp_right_arrow");
    shows(app, "a2dp_filename: Quiet Room", "a2dp_total_time: 00:47");
    run(app, "seek a2dp_time_seek_bar 45000", "wait 2500");
    shows(app, "a2dp_filename: Salt Air", "a2dp_play_status: Play");
  }

  @Test
  public void seek() throws Exception {
    open();
    run(app, "seek a2dp_time_seek_bar 120000", "wait 1000");
    shows(app, "a2dp_current_time: 02:0");
  }

  @Test
  public void repeatAndShuffle() throws Exception {
    open();
    run(app, "tap a2dp_repeat_btn");
    shows(app, "a2dp_repeat_status: REPEAT ONE", "a2dp_repeat_one: on [on]");
    run(app, "tap a2dp_repeat_btn");
    shows(app, "a2dp_repeat_status: REPEAT ALL", "a2dp_repeat_on: on [on]");
    run(app, "tap a2dp_repeat_btn", "tap a2dp_random_btn");
    shows(app, "a2dp_repeat_status: SHUFFLE ALL", "a2dp_repeat_off: on [off]", "a2dp_random_on: on [on]");
    run(app, "tap a2dp_random_btn");
    shows(app, "a2dp_repeat_status: REPEAT OFF", "a2dp_random_off: on [off]");
  }

  @Test
  public void libraryBySongArtistAlbumPlaylistAndPickingASong() throws Exception {
    open();
    run(app, "tap a2dp_list_icon", "tap a2dp_filelist_artist_btn");
    shows(app, "mode A2DP_FILELIST_MODE", "a2dp_filelist_artist_icon_on: on [on]", "filelist_item_label: Oskar Lind");
    run(app, "tap a2dp_filelist_album_btn");
    shows(app, "a2dp_filelist_album_icon_on: on [on]", "filelist_item_label: Night Drive");
    run(app, "tap a2dp_filelist_genre_btn", "pick 1");
    shows(app, "filelist_item_label: Oskar Lind - Quiet Room"); // Favourites, in its play order
    run(app, "pick 1");
    shows(app, "mode A2DP_MODE", "a2dp_filename: Morning Tide", "a2dp_play_status: Play");
    run(app, "tap a2dp_list_icon", "tap a2dp_filelist_song_btn"); // ends on the song order the other tests use
    shows(app, "a2dp_filelist_song_icon_on: on [on]", "filelist_item_label: Salt Air");
    run(app, "pick 4");
    shows(app, "mode A2DP_MODE", "a2dp_filename: Salt Air", "a2dp_play_status: Play");
  }

  @Test
  public void theSpeakersOwnButtons() throws Exception {
    open();
    run(app, "tap a2dp_list_icon", "tap a2dp_filelist_song_btn", "pick 0", "speaker 5 2 1");
    shows(app, "a2dp_filename: Last Exit");
    run(app, "speaker 5 2 2");
    shows(app, "a2dp_filename: City Lights");
    run(app, "speaker 5 2 3");
    shows(app, "a2dp_play_status: Pause");
    run(app, "speaker 5 3 1");
    shows(app, "a2dp_repeat_status: REPEAT ONE");
    run(app, "speaker 5 3 3");
    shows(app, "a2dp_random_on: on [on]");
    run(app, "speaker 5 3 3", "speaker 5 3 1", "speaker 5 3 1"); // back to REPEAT OFF
  }
}
