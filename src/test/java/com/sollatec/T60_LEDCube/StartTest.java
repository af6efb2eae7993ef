/*
 * Builds the activity with no Bluetooth device set up by the test and checks that it opens on
 * MAIN_MODE with the volume label visible.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void appStartsOnMain() {
    T60LEDCubeActivity act = Robolectric.buildActivity(T60LEDCubeActivity.class).setup().get();
    assertEquals(GlobalData.display_mode.MAIN_MODE, GlobalData.getCurrentDisplayMode());
    assertEquals(View.VISIBLE, act.findViewById(R.id.vol_label).getVisibility());
  }
}
