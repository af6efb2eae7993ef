/*
 * Starts the activity with a Robolectric adapter that has one bonded device named
 * GlobalData.dev_name. It then checks that the app connects, the first 16 bytes it writes, the
 * stored last-connected address, and the shutdown when the link's input closes. The test reads the
 * output sink and closes the input feeder of the socket it created itself, so it relies on that
 * being the socket the app uses.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.DataInputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
  @Test
  public void connectsToTheBondedSpeakerAndEndsWhenTheLinkDrops() throws Exception {
    // The app's Bluetooth calls need both runtime permissions granted in the shadow application.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(speaker).setName(GlobalData.dev_name);
    shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
    BluetoothSocket socket = speaker.createRfcommSocketToServiceRecord(
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

    T60LEDCubeActivity act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    // Polls up to 50 times at 100 ms (5 s), because the connect completes without the main looper
    // being idled.
    for (int i = 0; i < 50 && !GlobalData.isBTConnected(); i++) {
      Thread.sleep(100);
    }
    assertTrue(GlobalData.isBTConnected());

    // readFully blocks until 16 bytes have arrived; the & 0xff turns the signed byte -16 into 240,
    // so it compares equal to 0xF0.
    byte[] start = new byte[16];
    new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(start);
    assertEquals(0xF0, start[4] & 0xff);
    assertEquals(1, start[6]);
    assertEquals(speaker.getAddress(), GlobalData.getLastConnected());

    // Closing the feeder ends the app's reads; the sleep and the looper idle let the disconnect
    // reach the main thread, which shows the toast and finishes the activity.
    shadowOf(socket).getInputStreamFeeder().close();
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Bluetooth Disconnected. Exit smart LED Cube", ShadowToast.getTextOfLatestToast());
    assertTrue(act.isFinishing());
    assertEquals(0, GlobalData.GetBluetoothCommandService().getState());
  }
}
