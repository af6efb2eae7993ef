package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app with no speaker in reach (a class of its own: the app keeps the Bluetooth adapter of its
 * first start): the connect toast, a blank radio preset, the radio arrows, and the rules that
 * restore the saved USB list at start and save it again when back on Main ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NoSpeakerTest {
  @Test
  public void mainAsksForTheSpeakerAndABlankPresetDoesNothing() throws Exception {
    // Started with null, so no speaker is in reach, as the class comment says.
    AppDriver app = AppDriver.start(null);
    app.run("wait 1500"); // past the search's own toast
    String out = app.run("tap radio_btn");
    assertTrue(out, out.contains("toast: Please connect LED CUBE\n"));

    Locale.setDefault(Locale.GERMANY); // a comma decimal separator; Robolectric resets it after the test
    // The mode change goes straight to the handler, because the radio button is refused without a
    // speaker.
    Message m = app.activity().getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_CHANGE_MODE);
    Bundle b = new Bundle();
    b.putInt(T60LEDCubeActivity.KEY_CHANGE_MODE, GlobalData.displayMode2Int(GlobalData.display_mode.RADIO_MODE));
    m.setData(b);
    m.sendToTarget();
    String before = app.run("screen");
    // A blank preset shows as a single space after the label.
    assertTrue(before, before.contains("radio_preset_btn1:  \n"));
    app.run("tap radio_preset_btn1");
    assertEquals(before, app.run("screen"));
    // The expected frequency keeps a dot although the German locale uses a comma.
    app.run("tap radio_right_arrow"); // offline, stepped on the screen
    String s = app.run("tap radio_right_arrow") + app.run("screen");
    assertTrue(s, s.contains("radio_freq: 87.7\n"));
  }

  @Test
  public void aListWhoseRowsMissTheSavedTotalIsResetAndRewritten() throws Exception {
    // A total of 12 with only 10 rows: start resets the list, and back writes that empty list.
    SQLiteDatabase db = savedList(12, 77, 10);
    AppDriver.start(null).run("back");
    // Both info rows are rewritten in _id order, total first.
    assertEquals("0,0", rows(db, "SELECT info FROM usb_filelist_info")); // total and signature reset
    assertEquals("", rows(db, "SELECT filename FROM usb_filelist")); // at most total (0) names
  }

  @Test
  public void anUnchangedListLeavesTheTablesAlone() throws Exception {
    // Total 3 and 3 rows agree: the rows keep their _ids, so nothing is deleted and inserted
    // again.
    SQLiteDatabase db = savedList(3, 5, 3);
    AppDriver.start(null).run("back");
    assertEquals("1:3,2:5", rows(db, "SELECT _id || ':' || info FROM usb_filelist_info"));
    assertEquals("1:Track 1,2:Track 2,3:Track 3", rows(db, "SELECT _id || ':' || filename FROM usb_filelist"));
  }

  /** The USB list a run before this one saved: its total, signature and that many "Track N" rows. */
  private static SQLiteDatabase savedList(int total, int signature, int names) {
    GlobalData.usb_file_list_info = null; // a new process: the list is read back from the file
    Context c = RuntimeEnvironment.getApplication();
    // Deleted first so the tables are exactly the ones built below.
    c.deleteDatabase(T60LEDCubeActivity.FilelistDBName);
    SQLiteDatabase db = c.openOrCreateDatabase(T60LEDCubeActivity.FilelistDBName, 0, null);
    for (String t : new String[] {"sd_filelist", "usb_filelist"})
      db.execSQL("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, selection INTEGER)");
    for (String t : new String[] {"sd_filelist_info", "usb_filelist_info"})
      db.execSQL("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, info INTEGER)");
    db.execSQL("CREATE TABLE a2dp_filelist_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, selection TEXT)");
    // The app's version, so the file counts as current and gets no upgrade.
    db.setVersion(T60LEDCubeActivity.FilelistDBVersion);
    // Row 1 holds the total, row 2 the signature.
    db.execSQL("INSERT INTO usb_filelist_info(info) VALUES (?), (?)", new Object[] {total, signature});
    for (int i = 1; i <= names; i++)
      db.execSQL("INSERT INTO usb_filelist(filename) VALUES (?)", new Object[] {"Track " + i});
    return db;
  }

  private static String rows(SQLiteDatabase db, String sql) {
    StringBuilder s = new StringBuilder();
    try (Cursor c = db.rawQuery(sql, null)) {
      while (c.moveToNext())
        s.append(s.length() > 0 ? "," : "").append(c.getString(0));
    }
    return s.toString();
  }
}
