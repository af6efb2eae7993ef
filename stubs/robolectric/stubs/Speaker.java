package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.sollatec.T60_LEDCube.GlobalData;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the "LED CUBE" speaker at the far end of the app's Bluetooth serial link (test
 * scope). It is a bonded device named GlobalData.dev_name on Robolectric's adapter, and it talks
 * over Robolectric's shared RFCOMM socket: it reads the app's frames from the socket's output sink
 * and writes its own, one packet a write, through the input feeder, each from one long-lived
 * thread. It ACKs every command, answers it from its own state (the public fields below) and
 * sends its next packet only after the app's ACK of the previous one (or 500 ms). BLUETOOTH_CONNECT
 * must be granted before it is made.
 */
public class Speaker {
    // The tuner's stations (tenths of MHz) and their programme-type names.
    private static final int[] STATIONS = {881, 935, 981, 1017, 1046};
    private static final String[] PTY = {"NEWS", "POP M", "ROCK M", "CLASSICS", "JAZZ"};
    // The USB stick: path, artist, length in seconds; within a folder, sub-folders come first.
    private static final String[][] STICK = {
        {"Rock/Thunder.mp3", "The Volts", "242"},
        {"Rock/Highway.mp3", "The Volts", "201"},
        {"Jazz/Live/Encore.mp3", "Blue Trio", "318"},
        {"Jazz/Blue Night.mp3", "Blue Trio", "263"},
        {"Intro.mp3", "Cube Band", "185"}};

    public boolean power = true, mute, stereo = true, s3d, playing = true, naviFull;
    public int volume = 12, max = 30, sleep, source = 1, band, freq = 981, eq, track, secs, repeat = 8;
    public int apd = 1, apdHours = 2;
    public int dimmer; // dimmer steps asked for (2, 0x30)
    public String dir = ""; // the folder shown in FULL navigation, "" is the root
    public final int[][] presets = {{881, 935, 981, 1017, 1046, 875}, {900, 950, 1000, 1050, 1080, 889},
        {876, 912, 968, 1003, 1039, 1075}};
    public final int[][] bands = {{6, 6, 6, 6, 6, 6, 6}, {8, 7, 6, 5, 6, 7, 8}, {4, 5, 6, 8, 6, 5, 4},
        {9, 8, 6, 4, 3, 5, 7}}; // flat, PS1, PS2, PS3
    // hour, minute, days, source, volume, on (1/2), R, G, B, light (1/2), brightness, colour mode
    public final int[] alarm = {7, 30, 0x3E, 2, 10, 2, 255, 160, 0, 1, 3, 0};
    public final int[] color = {255, 96, 0, 5, 0}; // R, G, B, brightness, mode

    private final Context context;
    private final BluetoothDevice device;
    private final PipedInputStream fromApp;
    private final PipedOutputStream toApp;
    private final ArrayDeque<int[]> acks = new ArrayDeque<>(), out = new ArrayDeque<>();
    private int sig, waitSig = -1;
    private long sentAt;
    private volatile boolean linked, closed, off;

    public Speaker(Context context) throws IOException {
        this.context = context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(GlobalData.dev_name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        fromApp = shadowOf(socket).getOutputStreamSink();
        toApp = shadowOf(socket).getInputStreamFeeder();
        thread(this::readLoop);
        thread(this::writeLoop);
    }

    /** Sends a packet as if the speaker did something by itself (its own buttons, a mode change). */
    public synchronized void push(int cmd, int hdr, int... args) {
        if (cmd == 1 && hdr == 1) {
            if (args[0] == 0x0C || args[0] == 0x11)
                power = args[0] == 0x11;
            switchTo(args[0]);
            return;
        }
        if (cmd == 1 && hdr == 9)
            power = args[0] == 1;
        if (cmd == 6 && hdr == 1)
            naviFull = args[0] == 1;
        send(cmd, hdr, args);
    }

    /** Switched off, the speaker is neither bonded nor found by a scan (call it before the app starts). */
    public void switchOff() {
        off = true;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
    }

    /** Switched on, a scan finds it. */
    public void switchOn() {
        off = false;
    }

    /** Drops the link: the app reads the end of its stream. */
    public void unplug() throws IOException {
        closed = true;
        linked = false;
        toApp.close();
    }

    /** True while packets wait to go out or the last one waits (briefly) for the app's ACK. */
    public synchronized boolean busy() {
        return !acks.isEmpty() || !out.isEmpty() || (waitSig >= 0 && System.currentTimeMillis() - sentAt < 500);
    }

    private void thread(Runnable r) {
        Thread t = new Thread(r, "speaker");
        t.setDaemon(true);
        t.start();
    }

    private void readLoop() {
        byte[] buf = new byte[1024];
        int[] b = new int[4096];
        int n = 0;
        while (!closed) {
            int r;
            try { // polled: the app writes without flushing, which a blocked reader sees only a second later
                r = fromApp.available() > 0 ? fromApp.read(buf) : 0;
            } catch (IOException e) {
                return;
            }
            if (r == 0)
                pause(10);
            for (int i = 0; i < r; i++)
                b[n++] = buf[i] & 0xFF;
            int p = 0;
            while (true) {
                while (p + 1 < n && (b[p] != 0xFF || b[p + 1] != 0xFF))
                    p++;
                if (p + 4 > n || p + b[p + 3] + 4 > n)
                    break;
                received(Arrays.copyOfRange(b, p, p + b[p + 3] + 4));
                p += b[p + 3] + 4;
            }
            System.arraycopy(b, p, b, 0, n - p);
            n -= p;
        }
    }

    private void writeLoop() {
        long tick = System.currentTimeMillis() + 1000;
        boolean discovering = false;
        while (!closed) {
            byte[] f = null;
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (!acks.isEmpty())
                    f = frame(acks.poll());
                else if (!out.isEmpty() && (waitSig < 0 || now - sentAt > 500)) {
                    waitSig = sig;
                    sentAt = now;
                    f = frame(out.poll());
                } else {
                    if (now >= tick) {
                        tick += 1000;
                        playOn();
                    }
                    try {
                        wait(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (f != null) {
                try {
                    toApp.write(f);
                    toApp.flush();
                } catch (IOException e) { // the app's reading thread is gone: the packet is lost
                }
            }
            // A scan finds the speaker while it is on.
            boolean d = !off && BluetoothAdapter.getDefaultAdapter().isDiscovering();
            if (d && !discovering)
                context.sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            discovering = d;
        }
    }

    private void received(int[] f) {
        int cmd = f[4], hdr = f[5];
        int[] a = Arrays.copyOfRange(f, 6, f.length - 1);
        synchronized (this) {
            if (cmd == 0xF0 && (hdr == 0xA0 || hdr == 0xB0)) { // the app's ACK or NAK
                if (a[1] == waitSig)
                    waitSig = -1;
                return;
            }
            boolean ok = checksum(f) == f[f.length - 1];
            acks.add(new int[] {0xF0, 0x0A, ok ? 0 : 2, f[2], f[3], cmd});
            if (ok)
                answer(cmd, hdr, a);
            notifyAll();
        }
    }

    private void answer(int cmd, int hdr, int[] a) {
        int m = a.length > 0 ? a[0] : 0, i = a.length > 1 ? (a[0] << 8 | a[1]) : 0;
        switch (cmd << 8 | hdr) {
            case 0xF010: // start (01) and stop (02) signals
                linked = m == 1;
                if (linked)
                    report();
                break;
            case 0x0110: // mode change
                if (m == 1 || m == 3 || m == 6 || m == 7)
                    switchTo(m);
                else if (m == 0x0E)
                    send(22, 1, alarm);
                else if (m == 0x0F)
                    eqBands();
                else if (m == 0x10 && a.length == 8)
                    System.arraycopy(a, 1, bands[eq], 0, 7);
                else if (m == 0x13)
                    send(1, 0x0C, apd, apdHours);
                else if (m == 0x14)
                    send(26, 2, color);
                break;
            case 0x0120:
                mute = a.length == 0 ? !mute : m == 1;
                send(1, 3, mute ? 1 : 2);
                break;
            case 0x0130:
                volume = Math.min(m, max);
                send(1, 2, volume, max);
                break;
            case 0x0140: // touched: power (01), alarm (05)
                if (m == 1) {
                    power = !power;
                    send(1, 9, power ? 1 : 2);
                } else if (m == 5) {
                    alarm[5] = alarm[5] == 1 ? 2 : 1;
                    send(1, 0x0B, alarm[5]);
                }
                break;
            case 0x0150:
                sleep = m;
                send(1, 0x0A, sleep);
                break;
            case 0x0160:
                apd = m;
                apdHours = a[1];
                send(1, 0x0C, apd, apdHours);
                break;
            case 0x0210: // EQ (06), flat (0A), 3D (0B)
                if (m == 6)
                    eqBands();
                else if (m == 0x0A) {
                    eq = 0;
                    send(2, 2, 1);
                } else if (m == 0x0B) {
                    s3d = !s3d;
                    send(2, 1, s3d ? 1 : 2);
                }
                break;
            case 0x0230:
                dimmer++;
                break;
            case 0x0330: // load PS1..PS3 (01..03), save PS1..PS3 (04..06 with the bands), reset (07)
                if (m == 7)
                    Arrays.fill(bands[0], 6);
                else if (m >= 4 && a.length == 8)
                    System.arraycopy(a, 1, bands[m - 3], 0, 7);
                eq = m == 7 ? 0 : (m - 1) % 3 + 1;
                eqBands();
                break;
            case 0x0340:
                bands[eq][m - 1] = a[1];
                break;
            case 0x0510:
                repeat = m;
                send(5, 1, m);
                break;
            case 0x0710:
                stereo = !stereo;
                send(7, 1, stereo ? 1 : 0);
                break;
            case 0x1010: // preset recall (01..06), band (07), step (08, 09), search (0A, 0B)
                if (m <= 6)
                    freq = presets[band][m - 1];
                else if (m == 7) {
                    band = (band + 1) % 3;
                    freq = presets[band][0];
                    radioBand();
                } else if (m <= 9)
                    freq = (freq - 875 + (m == 8 ? 1 : 205)) % 206 + 875;
                else {
                    send(16, 7);
                    int s = -1; // the next station up (0A) or down (0B), wrapping round
                    for (int k = 0; k < STATIONS.length; k++)
                        if (m == 0x0A ? STATIONS[k] > freq && s < 0 : STATIONS[k] < freq)
                            s = k;
                    freq = STATIONS[s >= 0 ? s : m == 0x0A ? 0 : STATIONS.length - 1];
                }
                radioFreq();
                break;
            case 0x1020: // store the frequency into a preset
                presets[band][m - 1] = freq;
                radioBand();
                break;
            case 0x1220: // go to play mode (0x11)
                if (m == 0x11)
                    usb();
                break;
            case 0x1230: // a file picked in the flat list
                if (i >= 1 && i <= STICK.length) {
                    play(i - 1);
                    send(18, 2, a[0], a[1]);
                }
                break;
            case 0x1240: { // a row picked in the folder (0 = parent)
                List<String> ls = ls(dir);
                if (i > ls.size())
                    break;
                send(18, 3, a[0], a[1]);
                if (i == 0 || ls.get(i - 1).endsWith("/")) {
                    dir = i == 0 ? dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1) : dir + ls.get(i - 1);
                    folder();
                } else
                    play(Arrays.asList(paths()).indexOf(dir + ls.get(i - 1)));
                break;
            }
            case 0x1280: // the flat list misses this entry
                if (i >= 1 && i <= STICK.length)
                    entry(i - 1);
                break;
            case 0x1410:
                playing = m == 0;
                send(20, 1, m);
                break;
            case 0x1420:
                secs = Math.min(i, length() - 1);
                time();
                break;
            case 0x1430: // next (01), previous (02)
                play((track + (m == 1 ? 1 : STICK.length - 1)) % STICK.length);
                usb();
                break;
            case 0x1440: // the list
                send(20, 4, (track + 1) >> 8, (track + 1) & 0xFF);
                int signature = Arrays.deepHashCode(STICK) & 0xFFFF;
                send(18, 5, 2, STICK.length >> 8, STICK.length & 0xFF, signature >> 8, signature & 0xFF);
                if (naviFull)
                    folder();
                else
                    for (int k = 0; k < STICK.length; k++)
                        entry(k);
                break;
            case 0x1610:
                System.arraycopy(a, 0, alarm, 0, 12);
                send(22, 2, alarm);
                break;
            case 0x1A10:
                System.arraycopy(a, 0, color, 0, 5);
                send(26, 1, color);
                break;
            default: // ACK only
        }
    }

    /** The state report after the start signal (protocol notes B.8). */
    private void report() {
        int flag = source == 6 ? 1 : source == 3 ? 2 : source == 1 ? 3 : 4;
        send(24, power ? 0x11 : 0x10, 0x04, alarm[5], 0, sleep, volume, mute ? 1 : 0, flag, alarm[0], alarm[1]);
        send(1, 2, volume, max);
        send(1, 4, 0x04 | 0x01 | 0x20 | 0x40, 0);
        send(6, 1, naviFull ? 1 : 2);
        send(2, 2, eq + 1);
        send(2, 1, s3d ? 1 : 2);
        send(25, 1, 5, 1, 0, 0);
        send(240, 2, text("1.05", 40));
    }

    private void switchTo(int m) {
        if (m == 1 || m == 3 || m == 6 || m == 7)
            source = m;
        send(1, 1, m);
        if (m == 1) {
            radioBand();
            radioFreq();
            send(7, 1, stereo ? 1 : 0);
        } else if (m == 3)
            usb();
    }

    private void radioBand() {
        int[] a = text("FM" + (band + 1), 4);
        for (int p : presets[band])
            a = cat(a, text(p / 10 + "." + p % 10, 6));
        send(16, 1, cat(a, new int[] {1}));
    }

    private void radioFreq() {
        int s = Arrays.binarySearch(STATIONS, freq);
        send(16, 2, text(freq / 10 + "." + freq % 10, 6));
        send(16, 3, cat(text(s >= 0 ? PTY[s] : "", 8), new int[] {1}));
    }

    private void eqBands() {
        send(3, 3, cat(new int[] {eq}, bands[eq]));
    }

    private void play(int t) {
        track = t;
        secs = 0;
        playing = true;
    }

    private void usb() {
        send(20, 2, cat(text(name(STICK[track][0]), 32), text(STICK[track][1], 32)));
        send(20, 1, playing ? 0 : 1);
        time();
    }

    private void time() {
        send(20, 3, secs >> 8, secs & 0xFF, length() >> 8, length() & 0xFF);
    }

    /** Called every second: a playing USB track advances, and goes on to the next at its end. */
    private void playOn() {
        if (!linked || !power || source != 3 || !playing)
            return;
        if (++secs < length())
            time();
        else {
            play((track + 1) % STICK.length);
            usb();
        }
    }

    private int length() {
        return Integer.parseInt(STICK[track][2]);
    }

    private void entry(int k) {
        send(18, 4, cat(new int[] {2, (k + 1) >> 8, (k + 1) & 0xFF}, text(name(STICK[k][0]), 32)));
    }

    /** The current folder in FULL navigation: its own name, its rows, and the row count plus one. */
    private void folder() {
        List<String> ls = ls(dir);
        String own = dir.isEmpty() ? "USB" : name(dir.substring(0, dir.length() - 1));
        send(18, 1, cat(new int[] {2, 0, 0, 1}, text(own, 32))); // kind 1: the folder itself
        for (int k = 0; k < ls.size(); k++) { // kind 2: a sub-folder, 3: a file
            String e = ls.get(k);
            boolean sub = e.endsWith("/");
            int[] head = {2, (k + 1) >> 8, (k + 1) & 0xFF, sub ? 2 : 3};
            send(18, 1, cat(head, text(sub ? e.substring(0, e.length() - 1) : e, 32)));
        }
        send(18, 6, (ls.size() + 1) >> 8, (ls.size() + 1) & 0xFF);
    }

    /** The rows of a folder: sub-folders (ending in "/") and files, in the stick's order. */
    private static List<String> ls(String dir) {
        List<String> ls = new ArrayList<>();
        for (String p : paths())
            if (p.startsWith(dir)) {
                String rest = p.substring(dir.length());
                String e = rest.indexOf('/') >= 0 ? rest.substring(0, rest.indexOf('/') + 1) : rest;
                if (!ls.contains(e))
                    ls.add(e);
            }
        return ls;
    }

    private static String[] paths() {
        return Arrays.stream(STICK).map(f -> f[0]).toArray(String[]::new);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void send(int cmd, int hdr, int... args) {
        out.add(cat(new int[] {cmd, hdr}, args));
        notifyAll();
    }

    /** FF FF sig len cmd hdr args cs, with a fresh sig; len counts itself, cmd, hdr and the args. */
    private byte[] frame(int[] p) {
        int[] f = new int[p.length + 5];
        f[0] = f[1] = 0xFF;
        f[2] = sig;
        f[3] = p.length + 1;
        System.arraycopy(p, 0, f, 4, p.length);
        f[f.length - 1] = checksum(f);
        sig = (sig + 1) % 0xFF;
        byte[] b = new byte[f.length];
        for (int k = 0; k < f.length; k++)
            b[k] = (byte) f[k];
        return b;
    }

    private static int checksum(int[] f) {
        int s = 0;
        for (int k = 3; k < f.length - 1; k++)
            s += f[k];
        return (s & 0xFF) == 0xFF ? 0 : s & 0xFF;
    }

    private static int[] text(String s, int n) {
        byte[] b = Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
        int[] a = new int[n];
        for (int k = 0; k < n; k++)
            a[k] = b[k] & 0xFF;
        return a;
    }

    private static int[] cat(int[] a, int[] b) {
        int[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
