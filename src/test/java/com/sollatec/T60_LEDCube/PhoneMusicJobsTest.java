/*
 * Tests phone-music playback through the driver. Each test reaches the screen with
 * RadioJobsTest.open and matches its lines with shows. Some tests also read A2DPPlay.mPlayer and
 * A2DPPlay.filepathlist directly. Because the app's state is static, the library test leaves the
 * list in song order. Tests that pick by position rely on that order: index 0 is City Lights and
 * index 4 is Salt Air.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.MainJobsTest.run;
import static com.sollatec.T60_LEDCube.RadioJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Phone music through Main's button with the speaker and the music library (titles in order: City
 * Lights, Last Exit, Morning Tide, Quiet Room (47 s), Salt Air). The app's state lives in statics
 * that outlast a test: the start test runs first (it needs the first visit), and the tests that
 * change repeat/shuffle end on REPEAT OFF.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneMusicJobsTest {
  /**
   * Assigned at the start of each test.
   */
  private AppDriver app;

  /** Phone music opened with Main's button. */
  static AppDriver open() throws Exception {
    // Delegates to RadioJobsTest.open with Main's a2dp_btn.
    return RadioJobsTest.open("a2dp_btn");
  }

  @Test
  public void a_startPlaysTheFirstSongAndResumesTheLast() throws Exception {
    app = open();
    shows(app, "screen", "mode A2DP_MODE", "a2dp_filename: City Lights", "a2dp_artist: The Lanterns",
        "a2dp_total_time: 04:01", "a2dp_play_status: Play", "a2dp_pause_icon: on [ic_media_pause]");
    // Next goes to Last Exit, then pause, quit and reopen: the app must resume on Last Exit and be
    // playing again, not go back to City Lights.
    shows(app, "tap a2dp_right_arrow;tap a2dp_play_pause_btn;tap a2dp_quit_btn;tap a2dp_btn",
        "mode A2DP_MODE", "a2dp_filename: Last Exit", "a2dp_play_status: Play");
  }

  @Test
  public void playPause() throws Exception {
    app = open();
    shows(app, "tap a2dp_play_pause_btn", "a2dp_play_status: Pause", "a2dp_play_icon: on [ic_media_play]");
    shows(app, "tap a2dp_play_pause_btn", "a2dp_play_status: Play", "a2dp_pause_icon: on [ic_media_pause]");
  }

  @Test
  public void previousNextAndTheEndOfATrack() throws Exception {
    app = open();
    // In song order, pick 3 is Quiet Room, and the left arrow then goes back to Morning Tide.
    shows(app, "tap a2dp_list_icon;tap a2dp_filelist_song_btn;pick 3;tap a2dp_left_arrow",
        "a2dp_filename: Morning Tide", "a2dp_play_status: Play");
    shows(app, "tap a2dp_right_arrow", "a2dp_filename: Quiet Room", "a2dp_total_time: 00:47");
    // Seeking to 45 s of the 47 s track and waiting 2.5 s runs past its end, which must move on to
    // Salt Air and keep playing.
    shows(app, "seek a2dp_time_seek_bar 45000;wait 2500", "a2dp_filename: Salt Air", "a2dp_play_status: Play");
  }

  @Test
  public void seek() throws Exception {
    app = open();
    // 120000 ms is 02:00; after a one-second wait the time may read 02:00 or 02:01, so the check
    // leaves out the last digit.
    run(app, "seek a2dp_time_seek_bar 120000");
    run(app, "wait 1000");
    String s = run(app, "screen");
    assertTrue(s, s.contains("a2dp_current_time: 02:0"));
  }

  @Test
  public void repeatAndShuffle() throws Exception {
    app = open();
    // Repeat taps go from OFF to ONE to ALL and back to OFF; shuffle is then switched on and off
    // again.
    shows(app, "tap a2dp_repeat_btn", "a2dp_repeat_status: REPEAT ONE", "a2dp_repeat_one: on [on]");
    shows(app, "tap a2dp_repeat_btn", "a2dp_repeat_status: REPEAT ALL", "a2dp_repeat_on: on [on]");
    shows(app, "tap a2dp_repeat_btn;tap a2dp_random_btn", "a2dp_repeat_status: SHUFFLE ALL",
        "a2dp_repeat_off: on [off]", "a2dp_random_on: on [on]");
    shows(app, "tap a2dp_random_btn", "a2dp_repeat_status: REPEAT OFF", "a2dp_random_off: on [off]");
  }

  @Test
  public void libraryBySongArtistAlbumPlaylistAndPickingASong() throws Exception {
    app = open();
    shows(app, "tap a2dp_list_icon;tap a2dp_filelist_artist_btn", "mode A2DP_FILELIST_MODE",
        "a2dp_filelist_artist_icon_on: on [on]", "filelist_item_label: Oskar Lind");
    shows(app, "tap a2dp_filelist_album_btn", "a2dp_filelist_album_icon_on: on [on]", "filelist_item_label: Night Drive");
    // The genre button shows the playlists; entry 1 is the one holding Oskar Lind's Quiet Room.
    shows(app, "tap a2dp_filelist_genre_btn;pick 1", "filelist_item_label: Oskar Lind - Quiet Room"); // Favourites
    // Back, then the list opened again (on the playlists): Road Trip's own songs.
    shows(app, "back;tap a2dp_list_icon;pick 2",
        "filelist_item_label: The Lanterns - Last Exit", "filelist_item_label: The Lanterns - City Lights");
    // Entry 1 of Road Trip's list is City Lights, so picking it returns to playback on that song.
    shows(app, "pick 1", "mode A2DP_MODE", "a2dp_filename: City Lights", "a2dp_play_status: Play");
    // It ends on the song order, which the other tests use.
    shows(app, "tap a2dp_list_icon;tap a2dp_filelist_song_btn", "a2dp_filelist_song_icon_on: on [on]",
        "filelist_item_label: Salt Air");
    // In song order, pick 4 is Salt Air.
    shows(app, "pick 4", "mode A2DP_MODE", "a2dp_filename: Salt Air", "a2dp_play_status: Play");
  }

  @Test
  public void theEndOfATrackSkipsAnUnloadableNextOne() throws Exception {
    app = open();
    // Registers an IOException for Quiet Room's file path, so loading that file fails in the
    // shadow player.
    ShadowMediaPlayer.addException(DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(),
        "Music/Oskar Lind/Field Notes/01 Quiet Room.mp3").getPath()), new IOException("unreadable"));
    shadowOf(A2DPPlay.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a phone
    // Pick 2 is Morning Tide; seeking to 183 s runs it to its end, the next track, Quiet Room,
    // fails to load, and Salt Air (03:32) plays instead.
    shows(app, "tap a2dp_list_icon;tap a2dp_filelist_song_btn;pick 2;seek a2dp_time_seek_bar 183000;wait 2500",
        "a2dp_filename: Salt Air", "a2dp_total_time: 03:32", "a2dp_play_status: Play");
    assertEquals(4, A2DPPlay.filepathlist.size()); // only Quiet Room is dropped
  }

  @Test
  public void theSpeakersOwnButtons() throws Exception {
    app = open();
    // Starting from City Lights, the speaker's report 5 2 1 steps forward and 5 2 2 steps back; 5
    // 2 3 pauses, 5 3 1 steps the repeat mode and 5 3 3 toggles shuffle.
    shows(app, "tap a2dp_list_icon;tap a2dp_filelist_song_btn;pick 0;speaker 5 2 1", "a2dp_filename: Last Exit");
    shows(app, "speaker 5 2 2", "a2dp_filename: City Lights");
    shows(app, "speaker 5 2 3", "a2dp_play_status: Pause");
    shows(app, "speaker 5 3 1", "a2dp_repeat_status: REPEAT ONE");
    shows(app, "speaker 5 3 3", "a2dp_random_on: on [on]");
    // Shuffle goes off, then two repeat steps move ONE to ALL and then to OFF, leaving REPEAT OFF
    // for the other tests.
    shows(app, "speaker 5 3 3;speaker 5 3 1;speaker 5 3 1", "a2dp_repeat_status: REPEAT OFF");
  }
}
