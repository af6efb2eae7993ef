package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

/**
 * The link rules of TNN860Cmd and the EQ coefficients the app computes for the speaker. The test
 * plays the speaker itself over the raw serial link, so that it writes the frames (bad ones too)
 * and sees every frame the app sends: FF FF sig len cmd hdr args cs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
  private T60LEDCubeActivity act;
  private InputStream fromApp;
  private OutputStream toApp;
  /**
   * Bytes read from the app that do not yet form a whole frame, n of them. sig is the signature
   * frame() gives next; it always stays in 0..254.
   */
  private final int[] in = new int[4096];
  private int n, sig;

  @Test
  public void theStartSignalsAckTurnsTouchBackOnWithinASecond() throws Exception {
    int[] start = link();
    long acked = System.currentTimeMillis();
    ack(start);
    // Polls in 10 ms steps, ACKing what the app sends, until the window takes touches again. The 8
    // s cap stops a stuck app from hanging the test, and the assert below then fails.
    while ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
        && System.currentTimeMillis() - acked < 8000)
      run(10, true);
    long took = System.currentTimeMillis() - acked;
    assertTrue("touch back on " + took + " ms after the ACK", took < 1000);
  }

  @Test
  public void badChecksumsAreNakedAndRepeatedSignaturesDropped() throws Exception {
    ack(link());
    run(1500, true);
    // 05 01 02 2F C8: volume 47 of 200, which sums to 0xFF and so must carry 0.
    int[] f = frame(1, 2, 47, 200);
    // The right checksum here is 0, so 0xFF is wrong only through the rule that a sum of 0xFF is
    // sent as 0.
    f[8] = 0xFF;
    write(f);
    int[] nak = find(run(400, true), 0xF0, 0xA0);
    assertEquals(2, nak[6]); // checksum error, quoting the packet
    assertEquals(f[2], nak[7]);
    assertNotEquals("47", volume());

    sig = 98; // so that the app's ACK (07 F0 A0 00 62 05 01) sums to 0xFF as well
    write(frame(1, 2, 47, 200));
    int[] ok = find(run(400, true), 0xF0, 0xA0);
    assertEquals(0, ok[6]);
    // ok[10] is the checksum of that 11-byte ACK: 07+F0+A0+00+62+05+01 = 0x1FF, whose low byte
    // 0xFF must go out as 0.
    assertEquals(0, ok[10]);
    assertEquals("47", volume());

    sig = 98; // the same signature again: dropped unanswered
    write(frame(1, 2, 20, 200));
    assertNull(find(run(400, true), 0xF0, 0xA0));
    assertEquals("47", volume());
  }

  @Test
  public void onlyAMatchingAckReleasesTheOnePacketInFlight() throws Exception {
    ack(link());
    int[] info = find(run(1500, false), 0x12, 0x50); // the system info, left un-ACKed
    // An ACK carries F0 0A 00, then the acked packet's signature, length and command. Each of
    // these three ACKs differs from the right one in one field. The % 0xFF keeps the signature in
    // 0..254.
    write(frame(0xF0, 0x0A, 0, (info[2] + 1) % 0xFF, info[3], info[4])); // wrong signature
    write(frame(0xF0, 0x0A, 0, info[2], info[3] + 1, info[4])); // wrong length
    write(frame(0xF0, 0x0A, 0, info[2], info[3], 0x13)); // wrong command
    write(frame(3, 6, 6, 0x03, 0xE8)); // asks for a command back
    List<int[]> got = run(1000, false);
    // The whole frame is compared, so the resend must keep its signature too.
    assertArrayEquals(info, find(got, 0x12, 0x50)); // sent again, whole, while un-ACKed
    assertNotNull(find(got, 0xF0, 0xA0)); // ACKed, yet its answer is refused
    assertNull(find(got, 3, 0x70));
    assertNull(find(got, 8, 0x10)); // the language setting waits for the system info

    ack(info);
    assertNotNull(find(run(1500, true), 8, 0x10));
    write(frame(3, 6, 6, 0x03, 0xE8));
    assertNotNull(find(run(500, true), 3, 0x70));
  }

  @Test
  public void eqCoefficientsAreThoseOfAPeakingFilter() throws Exception {
    ack(link());
    run(1500, true);
    write(frame(3, 6, 6, 0x03, 0xE8)); // +6 dB at 1000 Hz
    assertCoefficients(find(run(500, true), 3, 0x70), 0, 6, 1000);

    int[] gain = {0, 2, 4, 6, 8, 10, 12}, freq = {60, 150, 400, 1000, 2400, 6000, 15000};
    // Command 3, header 7: seven gains, then seven frequencies as big-endian 16-bit values, so 2 +
    // 7 + 14 = 23.
    int[] req = new int[23];
    req[0] = 3;
    req[1] = 7;
    for (int j = 0; j < 7; j++) {
      req[2 + j] = gain[j];
      req[9 + 2 * j] = freq[j] >> 8;
      req[10 + 2 * j] = freq[j] & 0xFF;
    }
    write(frame(req));
    int[] all = find(run(600, true), 3, 0x80);
    // Each band's answer is five 3-byte words, 15 bytes, in band order.
    for (int j = 0; j < 7; j++)
      assertCoefficients(all, 15 * j, gain[j], freq[j]);
  }

  /**
   * The five 24-bit big-endian words at args[at..] are, in Q23 and in this order, b1/2, b2, -a1/2,
   * -a2 and b0/2 of the peaking filter (bilinear, Q 1.8, 96 kHz) with that gain (dB) and centre.
   */
  private static void assertCoefficients(int[] f, int at, double gain, double freq) {
    // Dividing by d makes a0 1. a1 equals b1 because both have the same numerator 2(k*k - 1) over
    // d. For +6 dB, v = 10^0.3 ≈ 1.995.
    double v = Math.pow(10, gain / 20), q = 1.8, k = Math.tan(Math.PI * freq / 96000), d = 1 + k / q + k * k;
    double b0 = (1 + v * k / q + k * k) / d, b1 = 2 * (k * k - 1) / d, b2 = (1 - v * k / q + k * k) / d;
    double a1 = b1, a2 = (1 - k / q + k * k) / d;
    double[] want = {b1 / 2, b2, -a1 / 2, -a2, b0 / 2};
    for (int i = 0; i < 5; i++) {
      // The three bytes go to the top of an int, and >> 8 sign-extends them: FF FF FE gives -2.
      // The 1.5 LSB tolerance allows for rounding.
      int p = 6 + at + 3 * i, word = (f[p] << 24 | f[p + 1] << 16 | f[p + 2] << 8) >> 8;
      assertEquals("band at " + at + ", word " + i, want[i] * (1 << 23), word, 1.5);
    }
  }

  // ---- the speaker's end of the link

  /** Starts the app next to a bonded LED CUBE whose link this test holds; returns the start signal. */
  private int[] link() throws Exception {
    // Runs view animations for real instead of skipping them.
    ShadowView.setUseRealViewAnimations(true);
    Application app = RuntimeEnvironment.getApplication();
    // Grants every permission the manifest requests, so the app finds them granted.
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(dev).setName(GlobalData.dev_name);
    shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
    // The serial port profile UUID.
    BluetoothSocket s = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    fromApp = shadowOf(s).getOutputStreamSink();
    toApp = shadowOf(s).getInputStreamFeeder();
    act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    int[] start = null;
    // Up to 100 rounds of 50 ms, about 5 s. start stays null if the app never sends F0 10.
    for (int i = 0; i < 100 && start == null; i++)
      start = find(run(50, false), 0xF0, 0x10);
    return start;
  }

  /** Lets the app run for ms and returns the frames it sent; ACKs its commands if ack. */
  private List<int[]> run(long ms, boolean ack) throws Exception {
    List<int[]> got = new ArrayList<>();
    long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
    do {
      Thread.sleep(10);
      long now = System.currentTimeMillis();
      // Moves the main looper on by the wall-clock time that passed, so the app's timers keep pace
      // with the test's real-time waits.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
      last = now;
      while (fromApp.available() > 0)
        in[n++] = fromApp.read();
      int p = 0;
      // A frame needs its first four bytes before its length is known. The whole frame is len + 4
      // bytes.
      while (n - p >= 4 && n - p >= in[p + 3] + 4) {
        // Skips one byte at a time until FF FF, to find the next frame start again.
        if (in[p] != 0xFF || in[p + 1] != 0xFF) {
          p++;
          continue;
        }
        int[] f = new int[in[p + 3] + 4];
        System.arraycopy(in, p, f, 0, f.length);
        got.add(f);
        // ACKs themselves are never ACKed.
        if (ack && !(f[4] == 0xF0 && f[5] == 0xA0))
          ack(f);
        p += f.length;
      }
      // Keeps a partial frame's bytes at the start of in for the next round.
      System.arraycopy(in, p, in, 0, n - p);
      n -= p;
    } while (last < end);
    return got;
  }

  private static int[] find(List<int[]> frames, int cmd, int hdr) {
    for (int[] f : frames)
      if (f[4] == cmd && f[5] == hdr)
        return f;
    return null;
  }

  private void ack(int[] f) throws Exception {
    write(frame(0xF0, 0x0A, 0, f[2], f[3], f[4]));
  }

  /** cmd, hdr and args framed with the next signature and the checksum (a sum of 0xFF is sent as 0). */
  private int[] frame(int... body) {
    int[] f = new int[body.length + 5];
    f[0] = f[1] = 0xFF;
    f[2] = sig;
    // Wraps after 254, so 0xFF is never a signature.
    sig = (sig + 1) % 0xFF;
    f[3] = body.length + 1;
    System.arraycopy(body, 0, f, 4, body.length);
    // The checksum covers len, cmd, hdr and args. It leaves out FF FF and the signature.
    int sum = 0;
    for (int i = 3; i < f.length - 1; i++)
      sum += f[i];
    f[f.length - 1] = (sum & 0xFF) == 0xFF ? 0 : sum & 0xFF;
    return f;
  }

  private void write(int[] f) throws Exception {
    byte[] b = new byte[f.length];
    for (int i = 0; i < f.length; i++)
      b[i] = (byte) f[i];
    toApp.write(b);
    toApp.flush();
  }

  private String volume() {
    return ((TextView) act.findViewById(R.id.vol_label)).getText().toString();
  }
}
