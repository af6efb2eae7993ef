package com.sollatec.T60_LEDCube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import stubs.MusicLibrary;
import stubs.Speaker;

/**
 * Runs the app on Robolectric with the speaker and music-library stand-ins and drives it as a user
 * does, one text command at a time (README lists them). Tests use start(), run(command),
 * activity() and speaker(); main() reads the commands from standard input (the start command).
 * "shot" draws the screen only where the caller runs with native graphics, as main() does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private T60LEDCubeActivity main;
    private Speaker speaker;
    private ActivityController<? extends Activity> child; // an app activity started for a result
    private Intent childIntent;
    /**
     * How many toasts have already been reported, so each one is printed once.
     */
    private int toasts;
    /**
     * Collects what one run prints; emptied before run returns.
     */
    private final StringBuilder out = new StringBuilder();

    /** Starts the app with both stand-ins and its permissions granted. */
    public static AppDriver start() throws Exception {
        // A no-op set-up still creates a speaker; only null leaves it out.
        return start(s -> { });
    }

    /**
     * Starts the app as start() does, the speaker set up first (its state, switched off); with
     * setUp null there is no speaker in reach.
     */
    public static AppDriver start(Consumer<Speaker> setUp) throws Exception {
        ShadowView.setUseRealViewAnimations(true); // the app's endless zero-length blinks
        // An earlier start in this JVM leaves what a new app process would not have: its link (closed
        // quietly, or its end would finish this app), its connector (holding that start's adapter)
        // and its player (bound to that start's screen).
        if (GlobalData.GetBluetoothCommandService() != null)
            GlobalData.GetBluetoothCommandService().stop();
        GlobalData.setTNNBTDeviceConnect(null);
        if (A2DPPlay.mPlayer != null) {
            A2DPPlay.mPlayer.release();
            A2DPPlay.mPlayer = null;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, so the app starts with none missing.
        shadowOf(app).grantPermissions(app.getPackageManager()
            .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Installed before the activity is built, so the library is in place when the app starts.
        MusicLibrary.install(app);
        AppDriver d = new AppDriver();
        if (setUp != null) {
            // The speaker is made and set up before the activity exists, so the app finds that
            // state from its first moment.
            d.speaker = new Speaker(app);
            setUp.accept(d.speaker);
        }
        d.main = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
        // Returns only after the start sequence has settled.
        d.settle();
        return d;
    }

    public T60LEDCubeActivity activity() {
        return main;
    }

    public Speaker speaker() {
        return speaker;
    }

    /** Runs one command, lets the app's queued work run, and returns what it prints. */
    public String run(String command) throws Exception {
        // A missing argument throws ArrayIndexOutOfBoundsException, which is reported as an error
        // below; an empty command is an unknown command "".
        String[] w = command.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "tap": gesture(view(w[1]), 0, 0, 50); break;
                case "hold": gesture(view(w[1]), 0, 0, Long.parseLong(w[2])); break;
                case "swipe": {
                    // Moves half the window width: "left" goes left, any other word goes right.
                    float dx = window().getDecorView().getWidth() / 2f;
                    gesture(view(w[1]), w[2].equals("left") ? -dx : dx, 0, 50);
                    break;
                }
                case "drag": {
                    // The touch starts on the first view, and its window receives all of it, even
                    // where it ends over the second view.
                    float[] a = center(view(w[1])), b = center(view(w[2]));
                    gesture(view(w[1]), b[0] - a[0], b[1] - a[1], 50);
                    break;
                }
                case "seek": seek((SeekBar) view(w[1]), Integer.parseInt(w[2])); break;
                case "back": key(KeyEvent.KEYCODE_BACK); break;
                case "menu": menu(w[1]); break;
                case "pick": pick(Integer.parseInt(w[1])); break;
                case "call":
                    shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(w[1].equals("ringing")
                        ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE);
                    break;
                case "speaker": {
                    if (w[1].equals("on")) {
                        speaker.switchOn();
                        break;
                    }
                    // The words are hex: "speaker 1 2 A B" pushes 1, 2 and the payload {10, 11}.
                    // Bad hex raises NumberFormatException, an IllegalArgumentException.
                    int[] v = Arrays.stream(w, 1, w.length).mapToInt(s -> Integer.parseInt(s, 16)).toArray();
                    speaker.push(v[0], v[1], Arrays.copyOfRange(v, 2, v.length));
                    break;
                }
                case "unplug": speaker.unplug(); break;
                case "wait": pump(Long.parseLong(w[1])); break;
                // These print after settle below, so they show the state once queued work has run.
                case "screen": case "shot": case "quit": break;
                default: out.append("unknown command ").append(w[0]).append('\n');
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | ClassCastException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
        }
        // Runs even after an error, so the app's reaction to a partial gesture still shows.
        settle();
        if (w[0].equals("screen"))
            screen();
        else if (w[0].equals("shot"))
            shot(w[1]);
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    // ---- what the user sees

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    private Activity top() {
        // A started child activity hides the main one.
        return child != null ? child.get() : main;
    }

    private Window window() {
        return dialog() != null ? dialog().getWindow() : top().getWindow();
    }

    /** Views in tree order: an activity's content, or the whole dialog. */
    private List<View> views() {
        List<View> all = new ArrayList<>();
        // A dialog is walked from its decor view, an activity only from its content, so the
        // activity's title and decor are left out.
        collect(dialog() != null ? window().getDecorView() : top().findViewById(android.R.id.content), all);
        return all;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), all);
    }

    private String name(int id) {
        try {
            // 0 and NO_ID have no name, and an id that is not a resource throws; both give null.
            return id == View.NO_ID || id == 0 ? null : main.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The id's name; a shown seek bar without one is "seekbarN", the N-th such (from 1). */
    private String label(View v) {
        String n = name(v.getId());
        if (n != null || !(v instanceof SeekBar) || !v.isShown())
            return n;
        // k counts the unnamed, shown seek bars up to and including v, so a number shifts whenever
        // an earlier one is shown or hidden.
        int k = 0;
        for (View o : views())
            if (o instanceof SeekBar && o.isShown() && name(o.getId()) == null && ++k > 0 && o == v)
                break;
        return "seekbar" + k;
    }

    private View view(String name) {
        // The first shown match in tree order wins.
        for (View v : views())
            if (v.isShown() && name.equals(label(v)))
                return v;
        throw new IllegalArgumentException("no shown view " + name);
    }

    private void screen() {
        out.append("mode ").append(GlobalData.getCurrentDisplayMode());
        if (child != null)
            out.append(", activity ").append(child.get().getClass().getSimpleName());
        if (dialog() != null)
            out.append(", dialog");
        if (main.isFinishing())
            out.append(", finished");
        out.append('\n');
        for (View v : views()) {
            String name = label(v), value = null;
            // Hidden views are skipped, except image views, which are listed as "off".
            if (name == null || !v.isShown() && !(v instanceof ImageView))
                continue;
            // SeekBar is a ProgressBar, so it must be tested before the ProgressBar branch.
            if (v instanceof SeekBar)
                value = ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
            else if (v instanceof TextView)
                value = String.valueOf(((TextView) v).getText()).replace("\n", "\\n");
            else if (v instanceof ImageView || v instanceof ProgressBar)
                value = v.isShown() ? "on" + art(v) : "off";
            if (value != null)
                out.append(name).append(": ").append(value).append('\n');
        }
    }

    /** " [name]" of the drawable resource an image view shows, if any. */
    private String art(View v) {
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        String n = d != null ? name(shadowOf(d).getCreatedFromResId()) : null;
        return n != null ? " [" + n + "]" : "";
    }

    private void shot(String file) throws Exception {
        View a = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        a.draw(c);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            // The dialog is drawn centred over the activity: for a 360 x 640 window and a 300 x
            // 200 dialog, it is shifted by (30, 220).
            c.translate((a.getWidth() - d.getWidth()) / 2f, (a.getHeight() - d.getHeight()) / 2f);
            d.draw(c);
        }
        try (OutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.append("wrote ").append(file).append('\n');
    }

    // ---- the user's hands

    private static float[] center(View v) {
        int[] l = new int[2];
        v.getLocationInWindow(l);
        // Window coordinates, matching touches that are dispatched through the window callback.
        return new float[] {l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f};
    }

    /** Touch down on the view's centre, move by (dx, dy) in five steps, hold, then lift. */
    private void gesture(View v, float dx, float dy, long holdMs) {
        float[] p = center(v);
        long t = SystemClock.uptimeMillis();
        // On a window that cannot be touched, the gesture does not happen at all.
        if (!touch(t, MotionEvent.ACTION_DOWN, p[0], p[1]))
            return;
        // Skipped when there is no movement; otherwise five steps 20 ms apart, each covering one
        // fifth of the distance.
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            pump(20);
            // Every event shares the down time t, so together they form one gesture.
            touch(t, MotionEvent.ACTION_MOVE, p[0] + dx * i / 5, p[1] + dy * i / 5);
        }
        pump(holdMs);
        touch(t, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy);
    }

    /** Dispatches a touch through the window, as the system does; a not-touchable window gets none. */
    private boolean touch(long downTime, int action, float x, float y) {
        Window w = window();
        // Only the down is checked, so a gesture already under way continues if the window turns
        // not touchable partway through.
        if (action == MotionEvent.ACTION_DOWN
            && (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            out.append("touch off\n");
            return false;
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        w.getCallback().dispatchTouchEvent(e);
        e.recycle();
        return true;
    }

    /** A drag along the bar that ends where it shows the value (found by halving the way). */
    private void seek(SeekBar bar, int value) {
        float[] c = center(bar);
        // The axis follows the shape: a bar wider than tall is dragged along x, otherwise along y
        // (as with VerticalSeekBar, which rises upward).
        boolean across = bar.getWidth() >= bar.getHeight();
        float half = (across ? bar.getWidth() : bar.getHeight()) / 2f, lo = -half, hi = half, at = 0;
        long t = SystemClock.uptimeMillis();
        if (!touch(t, MotionEvent.ACTION_DOWN, c[0], c[1]))
            return;
        // Probing both ends shows which way progress grows. These probes move the thumb, so the
        // app sees them as real drags.
        boolean rising = moveTo(bar, t, c, across, hi) >= moveTo(bar, t, c, across, lo);
        // At most 20 halvings, starting from the centre; an unreachable value ends at the last
        // probe.
        for (int i = 0; i < 20; i++) {
            int p = moveTo(bar, t, c, across, at);
            if (p == value)
                break;
            // When progress is short of the value and grows with the offset, the low bound moves
            // up; in every other case the high bound moves down.
            if ((p < value) == rising)
                lo = at;
            else
                hi = at;
            at = (lo + hi) / 2;
        }
        touch(t, MotionEvent.ACTION_UP, c[0] + (across ? at : 0), c[1] + (across ? 0 : at));
    }

    private int moveTo(SeekBar bar, long t, float[] c, boolean across, float d) {
        touch(t, MotionEvent.ACTION_MOVE, c[0] + (across ? d : 0), c[1] + (across ? 0 : d));
        // pump(0) still sleeps and idles once, so the progress read next reflects this move.
        pump(0);
        return bar.getProgress();
    }

    private void key(int code) {
        Window.Callback w = window().getCallback();
        // Down and up 50 ms apart through the window callback, so the dialog or activity handles
        // the key as it would a real press.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pump(50);
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Opens the options menu (if the activity shows one) and selects the item. */
    private void menu(String item) {
        Activity a = top();
        Menu m = new RoboMenu(a);
        // A new menu is built on every call; if either call returns false, there is no menu, as on
        // a device.
        if (!a.onCreateOptionsMenu(m) || !a.onPrepareOptionsMenu(m)) {
            out.append("no menu\n");
            return;
        }
        // getIdentifier gives 0 for an unknown name, so no item is found.
        MenuItem i = m.findItem(a.getResources().getIdentifier(item, "id", a.getPackageName()));
        if (i == null)
            throw new IllegalArgumentException("no menu item " + item);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, i);
    }

    /** Taps row n (from 0) of the shown list, scrolled into view. */
    private void pick(int n) {
        // Only the first shown list in tree order is used.
        for (View v : views())
            if (v instanceof AbsListView && v.isShown()) {
                AbsListView list = (AbsListView) v;
                // Scrolls row n into view; the pump gives the list time to lay it out before its
                // child index is worked out from the first visible row.
                list.setSelection(n);
                pump(50);
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (row == null)
                    throw new IllegalArgumentException("no row " + n);
                gesture(row, 0, 0, 50);
                return;
            }
        throw new IllegalArgumentException("no shown list");
    }

    // ---- time

    /** Runs the main looper in step with real time, so the app's threads and timers keep pace. */
    private void pump(long ms) {
        // The loop runs at least once, so even 0 ms waits one 10 ms step.
        long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long now = System.currentTimeMillis();
            try {
                // The looper is advanced by the real time that has passed, so delayed posts keep
                // pace with threads that run on real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            } catch (RuntimeException e) { // the app failed on its main thread: shown, then run on
                // The root cause and its top frame are reported; pumping continues.
                Throwable c = e;
                while (c.getCause() != null)
                    c = c.getCause();
                out.append("app error: ").append(c).append(" at ")
                    .append(c.getStackTrace().length > 0 ? c.getStackTrace()[0] : "?").append('\n');
            }
            last = now;
        } while (last < end);
    }

    /**
     * Lets queued work run: at least 300 ms, and on while a packet waits to go or to be ACKed, or
     * while the shown window is not touchable (the app's start sequence or a send retry).
     */
    private void settle() throws ClassNotFoundException {
        pump(300);
        TNN860Cmd cmd = GlobalData.GetBluetoothCommandService().getCmd860();
        // At most 60 further steps of 50 ms, about 3 s past the first 300 ms, then it returns even
        // if still busy. With no speaker there is no extra wait.
        for (int i = 0; i < 60 && speaker != null && (speaker.busy() || cmd.isSendingPacket()
            || (window().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0); i++)
            pump(50);
        // Only the latest text is printed when several toasts appear in one settle, but the count
        // catches up with all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null)
            out.append("started ").append(started.getComponent() != null ? started.getComponent().getShortClassName()
                : started.getAction()).append('\n');
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        // Each request is taken off the queue. Only one of the app's own activities runs at a
        // time, and a request made while a child is running is dropped.
        if (r != null && r.intent.getComponent() != null && child == null) { // one of the app's own activities
            childIntent = r.intent;
            child = Robolectric.buildActivity(
                Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup();
            pump(300);
        }
        if (child != null && child.get().isFinishing()) {
            ShadowActivity done = shadowOf(child.get());
            // The child's result code and data go back to the main activity as they would on a
            // device.
            shadowOf(main).receiveResult(childIntent, done.getResultCode(), done.getResultIntent());
            child.pause().stop().destroy();
            child = null;
            // Settles again so the main activity's reaction, and any child it starts next, are
            // handled too.
            settle();
        }
    }

    // ---- the start command

    /** "off" as the first argument starts the app with the speaker switched off. */
    public static void main(String[] args) {
        if (args.length > 0)
            System.setProperty("speaker", args[0]); // the sandbox sees no statics set here
        // Running the single test through JUnit lets the Robolectric runner build the sandbox.
        Result r = new JUnitCore().run(Request.method(AppDriver.class, "fromStandardInput"));
        for (Failure f : r.getFailures())
            System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void fromStandardInput() throws Exception {
        AppDriver d = start("off".equals(System.getProperty("speaker")) ? Speaker::switchOff : s -> { });
        // The starting screen is printed before any input is read.
        System.out.print(d.run("screen"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        // Input is read on its own thread, so the loop below can keep pumping while it waits; as a
        // daemon, it does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; )
                    lines.add(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ended.set(true);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String l = lines.poll(50, TimeUnit.MILLISECONDS);
            if (l == null) {
                // The test ends only after input has closed and every line has been handled.
                if (ended.get() && lines.isEmpty())
                    return;
                // Between commands the looper still runs, so timers and speaker traffic keep
                // going.
                d.pump(0);
                continue;
            }
            // Blank lines are neither echoed nor run.
            if (l.isBlank())
                continue;
            System.out.println("> " + l);
            // "quit" ends the test without being run.
            if (l.trim().equals("quit"))
                return;
            System.out.print(d.run(l));
            System.out.flush();
        }
    }
}
