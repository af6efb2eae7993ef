package com.sollatec.T60_LEDCube;

import android.app.Activity;

// SKELETON (compile only) - to be replaced
public class DeviceListActivity extends Activity {
  public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
