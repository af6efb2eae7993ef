package com.sollatec.T60_LEDCube;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One source's file list with the device's file count and media signature. In FILE_NAVI_MODE the
 * list is a flat ArrayList of names; in FULL_NAVI_MODE it is the root folder map, whose keys "0".."n"
 * hold a file name or a sub-folder map with its "name".
 */
public class FileListInfo {
  /**
   * Either an ArrayList or a HashMap, fixed by the mode given to the constructor, so readers must
   * cast to the type that matches the mode.
   */
  Object list;
  Object selection_list = new ArrayList<String>();
  int total;
  int signature = 0;

  FileListInfo(int total, FileList.ListNaviMode naviMode) {
    this.total = total;
    if (naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
      list = new HashMap<String, Object>();
    } else {
      list = new ArrayList<String>();
    }
  }
}
