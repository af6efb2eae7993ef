/*
 * Drives the whole app through an AppDriver that answers for a simulated speaker. Each test sends
 * text commands and checks the printed screen and toasts, and sometimes the speaker's own fields.
 * Most tests start from MainJobsTest.connected. The first test starts with the speaker switched
 * off instead, so the connection has to be made by hand through a scan and the device list. The
 * save-and-restore test acts like a new process: it nulls GlobalData's in-memory lists and resets
 * the Bluetooth shadow before a second AppDriver.start, so the lists can only come back from the
 * file-list database.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.MainJobsTest.connected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;


/** The activity-level jobs: connecting, following the speaker, a phone call, saving the lists, volume. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
  /**
   * The five names the simulated stick reports, in the order the trimmed USB list and the
   * usb_filelist table must hold them.
   */
  private static final List<String> STICK =
      Arrays.asList("Thunder.mp3", "Highway.mp3", "Encore.mp3", "Blue Night.mp3", "Intro.mp3");

  @Test
  public void connectsByHandThroughScanAndTheDeviceList() throws Exception {
    // Configures the simulated speaker before the app starts: it is switched off, so the start-up
    // connect finds nothing, and its volume is 20, so the later vol_label check shows the
    // speaker's value reached the screen.
    AppDriver app = AppDriver.start(s -> {
      s.switchOff();
      s.volume = 20;
    });
    app.run("wait 1500"); // the auto-connect finds no speaker and scans on
    app.run("menu scan");
    // The speaker is switched on only after the scan has begun, so the device list, not the
    // start-up connect, is what must find it.
    app.speaker().switchOn();
    String list = app.run("screen");
    // The escaped backslash-n matches a literal backslash and n between the name and the address,
    // as the screen dump prints the row.
    assertTrue(list, list.contains("activity DeviceListActivity") && list.contains("LED CUBE\\n00:11:22:33:44:55"));

    // The two outputs are joined, so a toast printed by either the pick or the wait is found.
    String picked = app.run("pick 0") + app.run("wait 1500");
    String main = app.run("screen");
    assertTrue(picked, picked.contains("toast: Connected to LED CUBE"));
    assertTrue(main, main.startsWith("mode MAIN_MODE\n") && main.contains("vol_label: 20\n"));
  }

  @Test
  public void followsTheSpeakersModePowerAndSystemOff() throws Exception {
    AppDriver app = connected();
    // Each speaker report moves the app as the assertions show: 3 leads to USB mode, c to Main
    // with power off, 11 to power back on, and 13 to Main with the activity finishing.
    app.run("speaker 1 1 3");
    String usb = app.run("screen");
    assertTrue(usb, usb.startsWith("mode USB_MODE\n") && usb.contains("usb_filename: Thunder.mp3\n"));

    app.run("speaker 1 1 c");
    String off = app.run("screen");
    app.run("speaker 1 1 11");
    String on = app.run("screen");
    assertTrue(off, off.startsWith("mode MAIN_MODE\n") && off.contains("main_power_enable: off"));
    assertTrue(on, on.contains("main_power_enable: on"));

    app.run("speaker 1 1 13");
    assertTrue(app.run("screen").startsWith("mode MAIN_MODE, finished\n"));
  }

  @Test
  public void aCallMutesAndPausesThePhoneMusicUntilIdle() throws Exception {
    AppDriver app = connected();
    // Phone music has to be playing before the call, so the pause and the later resume show up in
    // A2DPPlay.mPlayer.
    app.run("tap a2dp_btn");
    app.run("call ringing");
    String ringing = app.run("screen");
    assertTrue(ringing, app.speaker().mute && ringing.contains("a2dp_vol_icon: on [side_vol_box_mute]")
        && !A2DPPlay.mPlayer.isPlaying());

    app.run("call idle");
    // The 2000 ms wait gives the app time to unmute and resume once the call is idle.
    app.run("wait 2000");
    assertTrue(!app.speaker().mute && A2DPPlay.mPlayer.isPlaying());

    // Music the user paused stays paused through a call.
    app.run("tap a2dp_play_pause_btn");
    app.run("call ringing");
    app.run("call idle");
    app.run("wait 2000");
    assertFalse(A2DPPlay.mPlayer.isPlaying());
  }

  @Test
  public void backOnMainSavesTheListsWhichANewStartRestores() throws Exception {
    AppDriver app = connected();
    app.run("tap usb_btn");
    app.run("tap usb_list_icon");
    // Polls up to 20 times at 250 ms each (5 s) until the list equals STICK; the comparison goes
    // through trim, so whitespace around a name does not count.
    for (int i = 0; i < 20 && !trim(GlobalData.getFileList(GlobalData.display_mode.USB_MODE)).equals(STICK); i++)
      app.run("wait 250"); // the names arrive one by one
    // Three backs go from the list to USB, then to Main, then out of Main; leaving Main finishes
    // the activity and writes the lists to the database.
    app.run("back");
    app.run("back");
    String end = app.run("back") + app.run("screen");
    assertTrue(end, end.contains("mode MAIN_MODE, finished\n"));
    assertEquals(STICK, column("SELECT filename FROM usb_filelist"));

    // A new process: no lists in memory, a fresh link; and a phone-music selection kept from before.
    GlobalData.usb_file_list_info = null;
    GlobalData.a2dp_file_list_info = null;
    ShadowBluetoothDevice.reset();
    try (SQLiteDatabase db = db()) {
      // A single selection row holding the string 2 is put in the database before the restart, so
      // the new start must read it back into the phone-music selection list.
      db.execSQL("INSERT INTO a2dp_filelist_info (selection) VALUES (?)", new Object[] {"2"});
    }
    app = AppDriver.start();
    assertEquals(STICK, trim(GlobalData.getFileList(GlobalData.display_mode.USB_MODE)));
    assertEquals(Arrays.asList("2"), GlobalData.getSelectionList(GlobalData.display_mode.A2DP_MODE));
    // Leaving Main again must write the restored selection back unchanged, so the table still
    // holds exactly the row 2.
    app.run("back");
    assertEquals(Arrays.asList("2"), column("SELECT selection FROM a2dp_filelist_info"));
  }

  @Test
  public void volumeUpDownAndMute() throws Exception {
    AppDriver app = connected();
    // Holding the up button for 1000 ms steps the speaker's volume repeatedly; the check only
    // requires it to go past 12.
    app.run("hold vol_up_btn 1000");
    int up = app.speaker().volume;
    String upScreen = app.run("screen");
    app.run("hold vol_down_btn 1000");
    int down = app.speaker().volume;
    String downScreen = app.run("screen");
    // %02d pads to two digits, so a volume of 9 must show as vol_label: 09.
    assertTrue(upScreen, up > 12 && upScreen.contains(String.format("vol_label: %02d\n", up)));
    assertTrue(downScreen, down < up && downScreen.contains(String.format("vol_label: %02d\n", down)));

    app.run("tap vol_icon");
    String muted = app.run("screen");
    assertTrue(muted, app.speaker().mute && muted.contains("vol_icon: on [side_vol_box_mute]"));
  }

  /**
   * Builds a new trimmed list in the same order; a null list would throw a NullPointerException at
   * stream().
   */
  private static List<String> trim(List<String> names) {
    return names.stream().map(String::trim).collect(Collectors.toList());
  }

  /**
   * Opens the app's file-list database by its path, read-write; the caller owns the handle and
   * must close it, as column and the restore test do with try-with-resources.
   */
  private static SQLiteDatabase db() {
    return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
        .getDatabasePath(T60LEDCubeActivity.FilelistDBName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
  }

  /**
   * Reads column 0 of every row in cursor order, then trims the values, so the result compares
   * directly with STICK.
   */
  private static List<String> column(String query) {
    List<String> rows = new ArrayList<>();
    try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(query, null)) {
      while (c.moveToNext())
        rows.add(c.getString(0));
    }
    return trim(rows);
  }
}
