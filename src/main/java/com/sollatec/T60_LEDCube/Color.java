package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The speaker's LED colour: RGB from the colour wheel or the seek bars, brightness 0..5 and effect
 * mode 0..2 (normal, smooth, random). Built like AlarmColorSetting, but the RGB is kept here and the
 * alarm colour is not touched. When connected, each change by the user goes to the speaker, and
 * its answer (MESSAGE_COLOR_CHANGE) draws the colour the speaker took.
 * (android.graphics.Color is not imported here: this class has the same name.)
 */
public class Color extends Mode {
	public static final int MESSAGE_COLOR_CHANGE = 1;
	public static final String COLOR_VALUE = "color_val";

	/**
	 * Index i is brightness level i, so the button, on and off arrays must keep the same order.
	 */
	static final int[] BRIGHT_BTN_IDS = { R.id.color_bright_0_btn, R.id.color_bright_1_btn, R.id.color_bright_2_btn,
			R.id.color_bright_3_btn, R.id.color_bright_4_btn, R.id.color_bright_5_btn };
	static final int[] BRIGHT_ON_IDS = { R.id.color_bright_0_on, R.id.color_bright_1_on, R.id.color_bright_2_on,
			R.id.color_bright_3_on, R.id.color_bright_4_on, R.id.color_bright_5_on };
	static final int[] BRIGHT_OFF_IDS = { R.id.color_bright_0_off, R.id.color_bright_1_off, R.id.color_bright_2_off,
			R.id.color_bright_3_off, R.id.color_bright_4_off, R.id.color_bright_5_off };
	/**
	 * The index is the mode number (0 normal, 1 smooth, 2 random), in the same order in all three
	 * arrays.
	 */
	static final int[] MODE_BTN_IDS = { R.id.color_narmal, R.id.color_smooth, R.id.color_random };
	static final int[] MODE_ON_IDS = { R.id.color_narmal_on, R.id.color_smooth_on, R.id.color_random_on };
	static final int[] MODE_OFF_IDS = { R.id.color_narmal_off, R.id.color_smooth_off, R.id.color_random_off };

	Bitmap color_selector_bm;
	ImageView color_selector;
	ImageView selected_color;
	TextView r_label, g_label, b_label;
	SeekBar color_red_seek_bar, color_green_seek_bar, color_blue_seek_bar;
	ImageView[] color_num_btn = new ImageView[6];
	ImageView[] color_num_on = new ImageView[6];
	ImageView[] color_num_off = new ImageView[6];
	ImageView[] color_mode_btn = new ImageView[3];
	ImageView[] color_mode_on = new ImageView[3];
	ImageView[] color_mode_off = new ImageView[3];
	// White until the speaker tells its colour, as GlobalData's alarm colour starts.
	int rr = 255, gg = 255, bb = 255;

	Color(Activity act, GlobalData.display_mode mode, int resId) {
		super(act, mode, resId);
	}

	@Override
	void SetContent() {
		super.SetContent();
		getCurActivity().setContentView(getCurView());

		vol_icon = (ImageView) getCurView().findViewById(R.id.color_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.color_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.color_vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.color_vol_label);
		setVolumeResource();
		getCurView().findViewById(R.id.color_quit_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeMode(GlobalData.display_mode.MAIN_MODE);
			}
		});

		color_selector = (ImageView) getCurView().findViewById(R.id.color_selector);
		color_selector.setOnTouchListener(new ColorTouchAction());
		color_selector_bm = BitmapFactory.decodeResource(getCurActivity().getResources(), R.drawable.color);
		color_selector.setImageBitmap(color_selector_bm);
		selected_color = (ImageView) getCurView().findViewById(R.id.selected_color);

		r_label = (TextView) getCurView().findViewById(R.id.color_r_label);
		g_label = (TextView) getCurView().findViewById(R.id.color_g_label);
		b_label = (TextView) getCurView().findViewById(R.id.color_b_label);
		SeekBarAction seekBarAction = new SeekBarAction();
		color_red_seek_bar = (SeekBar) getCurView().findViewById(R.id.color_red_seek_bar);
		color_red_seek_bar.setOnSeekBarChangeListener(seekBarAction);
		color_green_seek_bar = (SeekBar) getCurView().findViewById(R.id.color_green_seek_bar);
		color_green_seek_bar.setOnSeekBarChangeListener(seekBarAction);
		color_blue_seek_bar = (SeekBar) getCurView().findViewById(R.id.color_blue_seek_bar);
		color_blue_seek_bar.setOnSeekBarChangeListener(seekBarAction);

		BrightModeOnclickAction brightModeOnclickAction = new BrightModeOnclickAction();
		for (int i = 0; i < 6; i++) {
			color_num_btn[i] = (ImageView) getCurView().findViewById(BRIGHT_BTN_IDS[i]);
			color_num_btn[i].setOnClickListener(brightModeOnclickAction);
			color_num_on[i] = (ImageView) getCurView().findViewById(BRIGHT_ON_IDS[i]);
			color_num_off[i] = (ImageView) getCurView().findViewById(BRIGHT_OFF_IDS[i]);
		}
		for (int i = 0; i < 3; i++) {
			color_mode_btn[i] = (ImageView) getCurView().findViewById(MODE_BTN_IDS[i]);
			color_mode_btn[i].setOnClickListener(brightModeOnclickAction);
			color_mode_on[i] = (ImageView) getCurView().findViewById(MODE_ON_IDS[i]);
			color_mode_off[i] = (ImageView) getCurView().findViewById(MODE_OFF_IDS[i]);
		}
		progressbar = (ProgressBar) getCurView().findViewById(R.id.color_progressbar);

		// Each time the screen opens, the controls show the last colour held here, with alpha
		// forced to opaque.
		changeColor(0xFF000000 | (rr << 16) | (gg << 8) | bb);
	}

	/** Shows a packed colour (0xAARRGGBB) on every control. It sends nothing. */
	public void changeColor(int color) {
		// Example: 0xFF123456 gives rr 18, gg 52 and bb 86; the alpha byte is dropped.
		rr = (color >> 16) & 0xFF;
		gg = (color >> 8) & 0xFF;
		bb = color & 0xFF;
		// setProgress reaches onProgressChanged, which does nothing, so moving the bars here sends
		// nothing.
		color_red_seek_bar.setProgress(rr);
		color_green_seek_bar.setProgress(gg);
		color_blue_seek_bar.setProgress(bb);
		displayColor();
		setBrightAndMode();
	}

	/** Labels and preview from rr, gg and bb. */
	void displayColor() {
		r_label.setText("R:" + rr);
		g_label.setText("G:" + gg);
		b_label.setText("B:" + bb);
		selected_color.setBackgroundColor(0xFF000000 | (rr << 16) | (gg << 8) | bb);
	}

	/** Exactly one brightness and one mode show as selected. */
	public void setBrightAndMode() {
		for (int i = 0; i < 6; i++) {
			// A stored brightness outside 0..5, or a mode outside 0..2, shows no button of that
			// row as selected.
			color_num_on[i].setVisibility(i == GlobalData.getColorBright() ? View.VISIBLE : View.INVISIBLE);
			color_num_off[i].setVisibility(i == GlobalData.getColorBright() ? View.INVISIBLE : View.VISIBLE);
		}
		for (int i = 0; i < 3; i++) {
			color_mode_on[i].setVisibility(i == GlobalData.getColorMode() ? View.VISIBLE : View.INVISIBLE);
			color_mode_off[i].setVisibility(i == GlobalData.getColorMode() ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * When connected, the colour goes to the speaker in the order TNN860Cmd.rcvProcessForColor
	 * reads it, and the progress bar shows until the speaker's answer hides it.
	 */
	void sendColor() {
		if (GlobalData.isBTConnected()) {
			int[] arg = { rr, gg, bb, GlobalData.getColorBright(), GlobalData.getColorMode() };
			// The progress bar shows only when sendMessage took the packet. Offline, the change
			// stays in this screen and in GlobalData.
			if (GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.COLOR_MODE, TNN860Cmd.ColorMode.COLOR_HEADER_TO860, arg, 5))
				showProgressBar(true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// The colour answer is handled here only and is not passed on to super.
		if (msg.what == MESSAGE_COLOR_CHANGE)
			changeColor(msg.getData().getInt(COLOR_VALUE));
		else
			super.handleMessage(msg);
	}

	@Override
	void BackKeyUp() {
		ChangeMode(GlobalData.display_mode.MAIN_MODE);
		super.BackKeyUp();
	}

	/**
	 * The colour under the finger is shown at once; it is sent only when the finger lifts, since
	 * the speaker link takes one packet at a time. Black (the transparent corners) and places off
	 * the view are outside the wheel and change nothing.
	 */
	class ColorTouchAction implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// The wheel is drawn stretched to the view (fitXY), so view coordinates scale to pixels.
			int x = (int) event.getX() * color_selector_bm.getWidth() / color_selector.getWidth();
			int y = (int) event.getY() * color_selector_bm.getHeight() / color_selector.getHeight();
			if (x >= 0 && y >= 0 && x < color_selector_bm.getWidth() && y < color_selector_bm.getHeight()) {
				// Alpha is masked off, so any pixel whose RGB is 0 counts as outside, black inside
				// the wheel too. Black can only be set with the seek bars.
				int color = color_selector_bm.getPixel(x, y) & 0xFFFFFF;
				if (color != 0)
					changeColor(0xFF000000 | color);
			}
			// Also when the finger lifts off the wheel, the colour last shown is sent.
			if (event.getAction() == MotionEvent.ACTION_UP)
				sendColor();
			return true;
		}
	}

	/** A channel is taken when the finger leaves its seek bar. */
	class SeekBarAction implements SeekBar.OnSeekBarChangeListener {
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Any seek bar other than red and green is taken as blue.
			if (seekBar == color_red_seek_bar)
				rr = seekBar.getProgress();
			else if (seekBar == color_green_seek_bar)
				gg = seekBar.getProgress();
			else
				bb = seekBar.getProgress();
			displayColor();
			sendColor();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	class BrightModeOnclickAction implements View.OnClickListener {
		public void onClick(View v) {
			// Brightness and mode always go to the speaker together with the current RGB.
			for (int i = 0; i < 6; i++)
				if (v == color_num_btn[i])
					GlobalData.setColorBright(i);
			for (int i = 0; i < 3; i++)
				if (v == color_mode_btn[i])
					GlobalData.setColorMode(i);
			setBrightAndMode();
			sendColor();
		}
	}
}
