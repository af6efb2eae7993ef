package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualiserSliderTest {

  private static void drag(View v, float... ys) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < ys.length; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, v.getWidth() / 2f, ys[i], 0));
    }
  }

  @Test
  public void dragSetsBandValueUnlessLockedBy3D() {
    T60LEDCubeActivity act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    // The bars are sized from Main's background, which Main stores on a button release.
    drag(act.findViewById(R.id.usb_btn), 1, 1);

    Message msg = act.getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_CHANGE_MODE);
    Bundle b = new Bundle();
    b.putInt(T60LEDCubeActivity.KEY_CHANGE_MODE,
        GlobalData.displayMode2Int(GlobalData.display_mode.USER_EQ_SETTING_MODE));
    msg.setData(b);
    act.getHandler().sendMessage(msg);
    shadowOf(Looper.getMainLooper()).idle();

    UserEQSetting eq = (UserEQSetting) GlobalData.getMode(GlobalData.display_mode.USER_EQ_SETTING_MODE);
    VerticalSeekBar bar = eq.freq3_seekbar;
    final int[] stopped = { -1 };
    bar.setOnSeekBarChangeListener(eq.new FreqOnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        stopped[0] = seekBar.getProgress();
        super.onStopTrackingTouch(seekBar);
      }
    });

    // The track runs between the 22 px insets; one twelfth below the top inset is 11.
    int h = bar.getHeight();
    drag(bar, h - 22, h / 2f, 22 + (h - 44) / 12f);
    assertEquals(11, bar.getProgress());
    assertEquals(11, stopped[0]);

    // 3D locks the bars. Its blink animation never ends, so the looper is not idled after it.
    act.getHandler().dispatchMessage(act.getHandler().obtainMessage(UserEQSetting.MESSAGE_3D_ON));
    stopped[0] = -1;
    drag(bar, h - 22, h / 2f);
    assertEquals(11, bar.getProgress());
    assertEquals(-1, stopped[0]);
  }
}
