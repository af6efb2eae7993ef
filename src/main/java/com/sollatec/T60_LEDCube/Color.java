package com.sollatec.T60_LEDCube;

import android.app.Activity;

// SKELETON (compile only) - to be replaced
public class Color extends Mode {
  Color(Activity act, GlobalData.display_mode mode, int resId) { super(act, mode, resId); }
}
