package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MusicLibrary;

@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {
  @Test
  public void a2dpScreenPlaysFirstTitleAndRightArrowGoesToNext() {
    MusicLibrary.install(RuntimeEnvironment.getApplication());
    T60LEDCubeActivity act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    GlobalData.getCurMode().ChangeMode(GlobalData.display_mode.A2DP_MODE);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("City Lights", text(act, R.id.a2dp_filename));
    assertEquals("The Lanterns", text(act, R.id.a2dp_artist));
    assertEquals("04:01", text(act, R.id.a2dp_total_time));
    assertEquals("Play", text(act, R.id.a2dp_play_status));
    assertEquals(View.VISIBLE, act.findViewById(R.id.a2dp_pause_icon).getVisibility());
    assertTrue(A2DPPlay.mPlayer.isPlaying());

    View right = act.findViewById(R.id.a2dp_right_arrow);
    right.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    right.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Last Exit", text(act, R.id.a2dp_filename));
    assertEquals("03:18", text(act, R.id.a2dp_total_time));
    assertEquals("Play", text(act, R.id.a2dp_play_status));
    assertTrue(A2DPPlay.mPlayer.isPlaying());
  }

  private static String text(T60LEDCubeActivity act, int id) {
    return ((TextView) act.findViewById(id)).getText().toString();
  }
}
