/*
 * Runs the file list with no speaker linked. Modes are changed by posting MESSAGE_CHANGE_MODE to
 * the activity's handler and then idling the main looper. The test checks the first row shown, the
 * switch to folder navigation, entering a sub-folder, going back up with the back key, and picking
 * a file. Picking a file returns to USB mode with that file's name shown. The names asserted come
 * from the app's offline list contents.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
  /**
   * Set by the test before the helpers run; each helper reads views through it.
   */
  T60LEDCubeActivity act;

  @Test
  public void offlineListOpensSubdirAndPicksFile() throws Exception {
    act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    changeMode(GlobalData.display_mode.USB_MODE);
    changeMode(GlobalData.display_mode.FILELIST_MODE);
    assertEquals("FileName 1", row(0));

    // The speaker switches to folder navigation while the list is shown.
    GlobalData.setCurrentNaviMode(FileList.ListNaviMode.FULL_NAVI_MODE);
    // The 700 ms sleep plus the idle let the app pick up the navigation change and redraw the
    // rows.
    Thread.sleep(700);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("File Name 1", row(0));

    // Position and id 20 select the folder entry, whose name then becomes the list title.
    list().performItemClick(null, 20, 20);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Subdir", ((TextView) act.findViewById(R.id.filelist_title)).getText().toString());
    assertEquals("Sub File Name 1", row(0));

    // Back in a sub-folder goes up, not out.
    act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("File Name 1", row(0));

    list().performItemClick(null, 20, 20);
    // Enters Subdir again; position 2 then picks its third entry, Sub File Name 3, which leaves
    // the list for USB mode.
    list().performItemClick(null, 2, 2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(GlobalData.display_mode.USB_MODE, GlobalData.getCurrentDisplayMode());
    assertEquals("Sub File Name 3", ((TextView) act.findViewById(R.id.usb_filename)).getText().toString());
  }

  /**
   * Puts the mode under the key change_mode as the int from displayMode2Int, then idles the main
   * looper so the handler has run before the caller asserts.
   */
  void changeMode(GlobalData.display_mode mode) {
    Bundle b = new Bundle();
    b.putInt("change_mode", GlobalData.displayMode2Int(mode));
    Message msg = act.getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_CHANGE_MODE);
    msg.setData(b);
    act.getHandler().sendMessage(msg);
    shadowOf(Looper.getMainLooper()).idle();
  }

  ListView list() {
    // The list view is the first child of the list layout. row reads a child view, so i must be
    // one of the rows currently laid out.
    return (ListView) ((ViewGroup) act.findViewById(R.id.filelist_list_layout)).getChildAt(0);
  }

  String row(int i) {
    return ((TextView) list().getChildAt(i).findViewById(R.id.filelist_item_label)).getText().toString();
  }
}
