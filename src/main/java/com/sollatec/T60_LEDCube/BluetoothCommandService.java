package com.sollatec.T60_LEDCube;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

// SKELETON (compile only) - to be replaced
public class BluetoothCommandService {
  private final TNN860Cmd cmd = new TNN860Cmd(this);
  public BluetoothCommandService(Context context) { }
  public synchronized void connect(BluetoothDevice device) { }
  public synchronized int getState() { return 1; }
  public synchronized void start() { }
  public synchronized void stop() { }
  public void write(byte[] buf, int off, int len) { }
  public boolean a2dpConnectCheck(BluetoothDevice device) { return false; }
  public TNN860Cmd getCmd860() { return cmd; }
}
