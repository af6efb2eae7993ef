package com.sollatec.T60_LEDCube;

import android.content.Context;
import android.widget.SeekBar;

// SKELETON (compile only) - to be replaced
public class VerticalSeekBar extends SeekBar {
  public interface OnSeekBarChangeListener {
    void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
    void onStartTrackingTouch(VerticalSeekBar seekBar);
    void onStopTrackingTouch(VerticalSeekBar seekBar);
  }
  public VerticalSeekBar(Context context) { super(context); }
  public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) { }
}
