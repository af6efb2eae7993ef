package com.sollatec.T60_LEDCube;

import android.app.Activity;

// SKELETON (compile only) - to be replaced
public class FileList extends Mode {
  enum CurrentDisplayMode { SD_DISPLAY_MODE, CD_DISPLAY_MODE, USB_DISPLAY_MODE, A2DP_DISPLAY_MODE }
  enum ListNaviMode { FULL_NAVI_MODE, FILE_NAVI_MODE }
  FileList(Activity act, GlobalData.display_mode mode, int resId) { super(act, mode, resId); }
  public boolean isSelectedDir(int position) { return false; }
  public void ChangeModeForFileSelection(int position) { }
  void checkBadList() { }
}
