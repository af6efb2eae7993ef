package com.sollatec.T60_LEDCube;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright, with the maximum at the top. SeekBar lays out and draws along its own
 * horizontal axis, so that axis is mapped onto the view's bottom-to-top axis: the sizes handed to
 * SeekBar are swapped, the canvas is rotated, and the padding is turned with it, so the top and
 * bottom padding are the insets at the two ends of the track.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Kept apart from SeekBar's own listener and called only from touches, so progress set from
	 * code reports nothing through it.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	// SeekBar's left/right padding are the ends of its track: left is the view's bottom, right its top.
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(bottom, left, top, right);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar gets the height as its width, so its track runs the length of the view.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped, then swapped back, so the view takes its upright size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Together these map SeekBar's x axis onto the view's upward axis: x = 0 lands at the
		// bottom and x = height at the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	// SeekBar places the thumb with the view's real width; laying it out again with the swapped
	// sizes moves the thumb to the new progress.
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar leaves the event unconsumed.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) mListener.onStartTrackingTouch(this);
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouchEvent(event);
			if (mListener != null) mListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) mListener.onStopTrackingTouch(this);
			break;
		}
		// Every other action is consumed as well, so the bar keeps the whole gesture.
		return true;
	}

	// The track runs from the bottom inset (0) to the top inset (max).
	private void trackTouchEvent(MotionEvent event) {
		// Example: height 200 with insets of 10 and 10 gives a track of 180; a touch at y = 100
		// gives (200 - 10 - 100) / 180 = 0.5, so progress 50 of max 100. Touches past either end
		// clamp to 0 or max.
		int track = getHeight() - getPaddingLeft() - getPaddingRight();
		float scale = (getHeight() - getPaddingLeft() - event.getY()) / track;
		int progress = Math.round(Math.max(0, Math.min(1, scale)) * getMax());
		setProgress(progress);
		if (mListener != null) mListener.onProgressChanged(this, progress, true);
	}
}
