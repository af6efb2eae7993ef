/*
 * Runs the seven-band user equalizer screen. It builds seven vertical seek bars, scaled from a 640
 * by 1094 design onto the real background size, and preset, save, reset, flat and 3D buttons whose
 * touches become Bluetooth commands through GlobalData's command service. Working band values live
 * in row 3 of GlobalData's preset table, and presets 1 and 2 live in rows 0 and 1. Replies arrive
 * through handleMessage, which moves the bars, updates row 3, swaps button images and hides the
 * progress bar shown after a command. SetContent must run first, since most methods use the views
 * it finds and the seek bars that loadResourcesForUserEQSetting creates.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatec.T60_LEDCube.GlobalData.CurrentEQ;

import java.util.TimerTask;

/**
 * Extends Mode, from which it inherits the current activity and view, the handler, the volume
 * views, progressbar, and the SetContent, BackKeyUp, showProgressBar and handleMessage methods
 * that the overrides here chain to.
 */
public class UserEQSetting extends Mode {
	
	private static final String TAG = "UserEQSetting";
	
	/**
	 * Bundle keys that handleMessage reads for MESSAGE_CHANGE_BAND_VALUE; a missing key yields -1.
	 */
	public static final String KEY_BAND = "band";
	public static final String KEY_DB_VALUE = "db_value";
	
	/**
	 * Codes dispatched in handleMessage; after its own case, each message is also passed to
	 * super.handleMessage.
	 */
	public static final int MESSAGE_LOAD = 0x70001;
	public static final int MESSAGE_CHANGE_BAND_VALUE = 0x70002;
	public static final int MESSAGE_UPDATE_BAND_FREQ = 0x70003;
	public static final int MESSAGE_FLAT = 0x70004;
	public static final int MESSAGE_3D_ON = 0x70005;
	public static final int MESSAGE_3D_OFF = 0x70006;
	
	public static final int MESSAGE_PROGRESS_OFF = 0x70007;

	public static final String KEY_BAND_NUM = "band_num";
	
	/**
	 * Both maxima are 12, so the db_gap in sendCurrentBandValue is 0 and a bar's progress is sent
	 * unchanged; valid band values are 0 to 12, and the default progress of 6 is the midpoint.
	 */
	static final int MAX_USER_EQ_SEEKBAR_VALUE = 12;
	static final int MAX_USER_EQ_SEEKBAR_REAL_VALUE = 12;
	
	
	ImageView quit_btn;
	
	/**
	 * Each *_back image is the touch target, while the plain image and its *_on twin are swapped
	 * by visibility to show whether that state is active.
	 */
	ImageView preset1_btn, preset1_btn_on, preset1_btn_back,
	preset2_btn, preset2_btn_on, preset2_btn_back,
	save_btn_back, save_btn,
	flat_btn, flat_btn_on, flat_btn_back,
	reset_btn, reset_btn_back,
	s3d_btn, s3d_btn_on, s3d_btn_back;

	LinearLayout main_bg;
	RelativeLayout main_layout;

	/**
	 * freq1 to freq7 stand for bands 1 to 7 in order, and for indices 0 to 6 within a preset row.
	 */
	VerticalSeekBar freq1_seekbar, freq2_seekbar=null, freq3_seekbar=null, freq4_seekbar=null, freq5_seekbar=null,
			freq6_seekbar=null, freq7_seekbar=null;

	/**
	 * At most one of these flags is true: SetContent and the touch handlers set one and clear the
	 * others, and MESSAGE_FLAT and MESSAGE_3D_ON clear the first two.
	 */
	boolean preset1_pressed = false, preset2_pressed = false, preset3_pressed = false;
	
	/**
	 * Read and then cleared by the refresh TimerTask built in SetContent.
	 */
	boolean first_created = true;
	
	/**
	 * False while a band reply is awaited; waitReceiveBTMessage polls it, and
	 * MESSAGE_CHANGE_BAND_VALUE sets it back to true.
	 */
	boolean receiveBTMessage = true;
	
	UserEQSetting(Activity activity, GlobalData.display_mode mode, int viewID) {
		super(activity, mode, viewID);
	}

	@Override
	void SetContent() {

		super.SetContent();

		getCurActivity().setContentView(getCurView());

		main_bg = (LinearLayout)getCurView().findViewById(R.id.user_eqsetting_main_bg);
		main_bg.setBackgroundResource(R.drawable.background_eq);

		vol_icon = (ImageView)getCurView().findViewById(R.id.user_eqsetting_vol_icon);
		vol_down_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_vol_down_btn);
		vol_up_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_vol_up_btn);
		vol_label = (TextView)getCurView().findViewById(R.id.user_eqsetting_vol_label);

		setVolumeResource();
		
		quit_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_quit_btn);
		
		color_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_color_btn);
		
		ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
		
		color_btn.setOnClickListener(colorBtnOnClickAction);
		
		preset1_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset1_btn_back);
		preset2_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset2_btn_back);
		save_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_save_btn_back);
		reset_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_reset_btn_back);
		flat_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_flat_btn_back);
		s3d_btn_back = (ImageView)getCurView().findViewById(R.id.user_eqsetting_3d_btn_back);

		preset1_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset1_btn);
		preset1_btn_on = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset1_btn_on);
		preset2_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset2_btn);
		preset2_btn_on = (ImageView)getCurView().findViewById(R.id.user_eqsetting_preset2_btn_on);
		save_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_save_btn);
		flat_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_flat_btn);
		flat_btn_on = (ImageView)getCurView().findViewById(R.id.user_eqsetting_flat_btn_on);
		s3d_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_3d_btn);
		s3d_btn_on = (ImageView)getCurView().findViewById(R.id.user_eqsetting_3d_btn_on);
		reset_btn = (ImageView)getCurView().findViewById(R.id.user_eqsetting_reset_btn);

		// A single listener instance serves all six back images and the quit button, and tells
		// them apart by object identity.
		TouchListenerClass btnOnClickListener = new TouchListenerClass();

		preset1_btn_back.setOnTouchListener(btnOnClickListener);
		preset2_btn_back.setOnTouchListener(btnOnClickListener);
		save_btn_back.setOnTouchListener(btnOnClickListener);
		reset_btn_back.setOnTouchListener(btnOnClickListener);
		flat_btn_back.setOnTouchListener(btnOnClickListener);
		s3d_btn_back.setOnTouchListener(btnOnClickListener);
		
		quit_btn.setOnTouchListener(btnOnClickListener);
		
		// Must come before display_preset_btns, because its buttonToggle calls enable and animate
		// the seek bars, which are null until this method creates them.
		loadResourcesForUserEQSetting();

		// On a live connection, tells the device that the user EQ mode has been entered, using a
		// one-argument MAIN_MODE packet.
		if ( GlobalData.isBTConnected() )
		{
			waitSendingPacket();
			int[] arg ={TNN860Cmd.MainMode.ModeChange.ARG_USER_EQ_MODE_IN_TO860};
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 1);
		}

		// When GlobalData.vReDisplay is set, the sort and the flag reset are skipped, and the
		// preset flags keep their current values.
		if (!GlobalData.vReDisplay) {
			GlobalData.sortUserEQFreq();
			// For example, a CurrentEQ of PS2 leaves preset1_pressed false and preset2_pressed
			// true.
			preset1_pressed = (GlobalData.getCurrentEQ() == CurrentEQ.PS1);
			preset2_pressed = (GlobalData.getCurrentEQ() == CurrentEQ.PS2);
			preset3_pressed = false;

		}

		display_preset_btns();

		// Built but never scheduled.
		TimerTask vTask = new TimerTask() {
			// Posts through the handler, so the progress bar changes on the handler's thread and
			// not on the timer thread that runs a TimerTask.
			void showProgressBar(boolean vEnable){
				Message msg = getHandler().obtainMessage(MESSAGE_SHOW_PROGRESSBAR);
				Bundle bundle = new Bundle();
				bundle.putBoolean(KEY_SHOW_PROGRESS, vEnable);
				msg.setData(bundle);
				getHandler().sendMessage(msg);
			}

			@Override
			public void run() {
				showProgressBar(true);

				// Refreshes only when connected, and only on the first run or after GlobalData
				// flags an EQ change.
				if( GlobalData.isBTConnected()
						&& (first_created || GlobalData.isEq_changed()) ){

					ImageView btn=null;

					// FLAT redraws the bars directly, and PS3 calls sendMessageForBtnClicked with
					// null, which that method's guard lets through only while CurrentEQ is PS3.
					if( GlobalData.getCurrentEQ() == CurrentEQ.FLAT ){
						btn=null;
						display_flat_values();
					}
					else if( GlobalData.getCurrentEQ() == CurrentEQ.PS1 ){
						btn=preset1_btn;
					}
					else if( GlobalData.getCurrentEQ() == CurrentEQ.PS2 ){
						btn=preset2_btn;
					}
					else if( GlobalData.getCurrentEQ() == CurrentEQ.PS3 ){
						btn=null;
						sendMessageForBtnClicked(btn);
					}

				}

				// Clearing both flags makes the next run skip the refresh unless the EQ changes
				// again.
				first_created = false;
				GlobalData.setEq_changed(false);
				Log.e(TAG, "+TimerTask");
				showProgressBar(false);
				Log.e(TAG, "+TimerTask");
			}
		};

	}
	
	/**
	 * Only the release of a bar acts: it sends that band's value and switches the flat image off,
	 * because the bars no longer match flat.
	 */
	class FreqOnSeekBarChangeListener implements VerticalSeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			Log.e("eq", "---touch--- 1");
			sendCurrentBandValue(seekBar);
			buttonToggle(flat_btn, false);
		}
	}
	
	/**
	 * DOWN marks the view pressed; UP unmarks it and dispatches by view identity; MOVE is
	 * consumed, and any other action returns false so it is not consumed.
	 */
	class TouchListenerClass implements View.OnTouchListener {

		@Override
		public boolean onTouch(View pV, MotionEvent pEvent) {

			boolean ret = true;

			switch (pEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				pV.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				pV.setPressed(false);

				// When connected, save sends the save packet with all bar values; offline, it
				// stores the bars into the selected preset's local row instead.
				if (pV == save_btn_back) {
					if (GlobalData.isBTConnected()) {
						sendMessageForBtnClicked(save_btn);
					}
					else {
						save_preset_values();
					}
				}

				if (pV == preset1_btn_back) {

					// The select command goes out whenever connected, even if this preset is
					// already selected, while the flags and images are repainted only on a change.
					if (GlobalData.isBTConnected()) {
						sendMessageForBtnClicked(preset1_btn);
					}
					
					if( !preset1_pressed ) {

						preset1_pressed = true;
						preset2_pressed = false;
						preset3_pressed = false;

						display_preset_btns();
					}
				}
				else if (pV == preset2_btn_back) {

					if (GlobalData.isBTConnected()) {
						sendMessageForBtnClicked(preset2_btn);
					}
					
					if ( !preset2_pressed ) {
						preset1_pressed = false;
						preset2_pressed = true;
						preset3_pressed = false;

						display_preset_btns();
					}
				}
				else if (pV == reset_btn_back) {

					if (GlobalData.isBTConnected()) {
						sendMessageForBtnClicked(reset_btn);
					}
				}
				else if (pV == flat_btn_back) {
					
					if (GlobalData.isBTConnected()) {
						sendMessageForBtnClicked(flat_btn);
					}
				}
				else if (pV == s3d_btn_back) {
					
					Log.e(TAG, "GlobalData.getCurrentEQ() : " + GlobalData.getCurrentEQ());
					
					// 3D is requested only when CurrentEQ is not already S3D, so a repeated touch
					// sends nothing.
					if (GlobalData.isBTConnected() 
							&& GlobalData.getCurrentEQ() != CurrentEQ.S3D) {
						sendMessageForBtnClicked(s3d_btn);
					}
				}
				else if (pV == quit_btn) {
					quitPlaySettingMode();
				}

				break;
			default:
				ret = false;
				break;
			}

			return ret;
		}
	}

	/**
	 * The transparent progress drawable leaves only the thumb over the background image; the range
	 * is 0 to 12, with 6 as the start, and there are 22 pixels of vertical padding.
	 */
	void setSeekBarDefault(VerticalSeekBar vSeekBar) {

		vSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		vSeekBar.setThumb(getCurActivity().getResources().getDrawable(R.drawable.seekbar_thumb));
		vSeekBar.setMax(MAX_USER_EQ_SEEKBAR_VALUE);
		vSeekBar.setProgress(6);
		vSeekBar.setPadding(0, 22, 0, 22);
		vSeekBar.setMinimumWidth(5);
	}

	private AbsoluteLayout bg_layout = null;
	/**
	 * Design canvas size; every position and size below is given in this space and scaled to the
	 * real background size.
	 */
	int MAIN_LAYOUT_WIDTH_P = 640, MAIN_LAYOUT_HEIGHT_P = 1094;

	void loadResourcesForUserEQSetting() {

		main_layout = (RelativeLayout)getCurView().findViewById(R.id.user_eqsetting_background);	

		int main_layout_width = MAIN_LAYOUT_WIDTH_P;
		int main_layout_height = MAIN_LAYOUT_HEIGHT_P;

		int main_layout_real_width = GlobalData.getBg_layout_width();
		int main_layout_real_height = GlobalData.getBg_layout_height();
		
		bg_layout = new AbsoluteLayout(getCurActivity());

		FrameLayout.LayoutParams bg_layout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		main_layout.addView(bg_layout, bg_layout_params);

		// Multiplying before dividing keeps integer precision: with a real size of 1080 by 1920,
		// the width is 48*1080/640 = 81 and the height is 492*1920/1094 = 863.
		int seekbar_width = 48 * main_layout_real_width / main_layout_width;
		int seekbar_height = 492 * main_layout_real_height / main_layout_height;
		Log.e(TAG, "seekbar_width = " + seekbar_width + "seekbar_height = " + seekbar_height);

		freq1_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq1_seekbar);
		// The bars sit at design x 59, 114, 175, 239, 300, 357 and 414, all at y 248; at a width
		// of 1080, x = 59*1080/640 = 99 for band 1.
		int x_pos = 59 * main_layout_real_width / main_layout_width;
		int y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq1_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq1_seekbar, freq1_params);

		freq2_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq2_seekbar);
		x_pos = 114 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq2_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq2_seekbar, freq2_params);

		freq3_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq3_seekbar);
		x_pos = 175 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq3_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq3_seekbar, freq3_params);

		freq4_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq4_seekbar);
		x_pos = 239 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq4_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq4_seekbar, freq4_params);

		freq5_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq5_seekbar);
		x_pos = 300 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq5_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq5_seekbar, freq5_params);

		freq6_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq6_seekbar);
		x_pos = 357 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq6_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq6_seekbar, freq6_params);

		freq7_seekbar = new VerticalSeekBar(getCurActivity());
		setSeekBarDefault(freq7_seekbar);
		x_pos = 414 * main_layout_real_width / main_layout_width;
		y_pos = 248 * main_layout_real_height / main_layout_height;
		AbsoluteLayout.LayoutParams freq7_params = new AbsoluteLayout.LayoutParams(seekbar_width, seekbar_height, x_pos, y_pos);
		bg_layout.addView(freq7_seekbar, freq7_params);

		// One listener is shared by all seven bars; sendCurrentBandValue tells the bars apart by
		// identity.
		FreqOnSeekBarChangeListener freqOnSeekBarChangeListener = new FreqOnSeekBarChangeListener();

		freq1_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq2_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq3_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq4_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq5_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq6_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		freq7_seekbar.setOnSeekBarChangeListener(freqOnSeekBarChangeListener);
		progressbar = (ProgressBar) getCurView().findViewById(R.id.user_eqsetting_progressbar);
	}

	/**
	 * Values out of range are dropped silently: band must be 1 to 7 and the value 0 to 12. A valid
	 * pair goes out as a two-argument band packet only when connected.
	 */
	void sendMessageForBandValue(int pBand, int pDBValue) {

		if ((pBand < 1 || pBand > 7)
				|| (pDBValue < 0 || pDBValue > 12)) {
			return;
		}

		if (GlobalData.isBTConnected()) {
			int[] arg = { pBand, pDBValue };
			Log.e("eq", "send ---1");
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.EQSETTING_MODE, TNN860Cmd.EQSettingMode.USER_EQ_BAND_SETTING_HEADER_TO860, arg, 2);
		}
	}

	/**
	 * Maps the bar to its band by identity; a bar that is not one of the seven leaves band 0,
	 * which sendMessageForBandValue rejects.
	 */
	void sendCurrentBandValue(VerticalSeekBar pSeekBar) {
		Log.e(TAG, "+sendCurrentBandValue");
		if (GlobalData.isBTConnected()) {

			int band = 0;

			if (pSeekBar == freq1_seekbar) {
				band = 1;
			}
			else if (pSeekBar == freq2_seekbar) {
				band = 2;
			}
			else if (pSeekBar == freq3_seekbar) {
				band = 3;
			}
			else if (pSeekBar == freq4_seekbar) {
				band = 4;
			}
			else if (pSeekBar == freq5_seekbar) {
				band = 5;
			}
			else if (pSeekBar == freq6_seekbar) {
				band = 6;
			}
			else if (pSeekBar == freq7_seekbar) {
				band = 7;
			}

			// With both constants at 12, db_gap is 0, so a progress of 9 sends 9. The clamps keep
			// the value within 0 to 12, and the upper clamp also pulls the bar back to 12.
			int db_gap = MAX_USER_EQ_SEEKBAR_VALUE - MAX_USER_EQ_SEEKBAR_REAL_VALUE;
			int db_value = pSeekBar.getProgress() - db_gap;

			if (db_value > MAX_USER_EQ_SEEKBAR_REAL_VALUE) {
				db_value = MAX_USER_EQ_SEEKBAR_REAL_VALUE;
				pSeekBar.setProgress(MAX_USER_EQ_SEEKBAR_REAL_VALUE);
			}

			if (db_value <= 0) {
				db_value = 0;
			}

			waitSendingPacket();
			sendMessageForBandValue(band, db_value);
			// Stores the sent value in row 3 at band - 1, so the working row follows the bar.
			GlobalData.setPresetBandValue(3, band - 1, db_value);

		}
		Log.e(TAG, "-sendCurrentBandValue");
	}

	/**
	 * This polls receiveBTMessage up to 7 times at 100 ms, about 0.7 s in all. If no reply has
	 * arrived by then, the bar is restored from the stored slot-3 value and the flag is reset.
	 * Otherwise the new progress is stored. Band is 1-based, as in sendCurrentBandValue, so the
	 * table index is band - 1.
	 */
	void waitReceiveBTMessage(int band, int progress) {

		int retry = 0;

		while (!receiveBTMessage
				&& retry < 7) {

			retry ++;

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (!receiveBTMessage) {
			display_seekBar(band, GlobalData.getPresetBandValue(3, band - 1));

			receiveBTMessage = true;
		}
		else {
			GlobalData.setPresetBandValue(3, band - 1, progress);
		}
	}

	/**
	 * Sets the view's selected state to pCheck.
	 */
	void display_preset_btn(ImageView pImgView, boolean pCheck) {

		if (pCheck == true) {
			pImgView.setSelected(true);
		}
		else {
			pImgView.setSelected(false);
		}
	}
	
	/**
	 * Sets the selected state and swaps the on/off images of both presets; an active preset turns
	 * the 3D and flat images off, and turning 3D off re-enables and stops animating the bars.
	 */
	void display_preset_btns() {

		Log.e(TAG, "display_preset_btns");
		display_preset_btn(preset1_btn, preset1_pressed);
		display_preset_btn(preset2_btn, preset2_pressed);

		if( preset1_pressed ) {
			preset1_btn.setVisibility(View.INVISIBLE);
			preset1_btn_on.setVisibility(View.VISIBLE);
			
			buttonToggle(s3d_btn, false);
			buttonToggle(flat_btn, false);
		} else {
			preset1_btn.setVisibility(View.VISIBLE);
			preset1_btn_on.setVisibility(View.INVISIBLE);
		}

		if( preset2_pressed ) {
			preset2_btn.setVisibility(View.INVISIBLE);
			preset2_btn_on.setVisibility(View.VISIBLE);
			buttonToggle(s3d_btn, false);
			buttonToggle(flat_btn, false);
		} else {
			preset2_btn.setVisibility(View.VISIBLE);
			preset2_btn_on.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes the selected preset as 1-based, copies row preset_num - 1 into working row 3, and then
	 * shows row 3; preset 3 copies row 2. With no preset selected, nothing changes.
	 */
	void display_preset_values() {

		int i;

		int preset_num = -1;

		if( preset1_pressed ) preset_num = 1;
		else if( preset2_pressed ) preset_num = 2;
		else if( preset3_pressed ) preset_num = 3;
		else return ;

		// All bands are copied here, as in setTmpVal below.
		for(i = 0; i < GlobalData.MAX_BAND; i++) {
			GlobalData.setPresetBandValue(3, i, GlobalData.getPresetBandValue(preset_num - 1, i));
		}

		Log.e("eq", "presetNum : " + preset_num);

		// The overload draws the bars from row 3, which now holds the copied preset.
		display_preset_values(preset_num);
	}

	/**
	 * Checks the range, then maps band 1 to 7 onto its bar; for example, band 4 with value 10 sets
	 * freq4_seekbar to 10.
	 */
	void display_seekBar(int pBand, int pIntegerDBValue) {

		if ((pBand < 1 || pBand > 7)
				|| (pIntegerDBValue < 0 || pIntegerDBValue > 12 )) {
			return;
		}

		VerticalSeekBar seekBar = null;

		switch (pBand) {
		case 1:
			seekBar = freq1_seekbar;
			break;
		case 2:
			seekBar = freq2_seekbar;
			break;
		case 3:
			seekBar = freq3_seekbar;
			break;
		case 4:
			seekBar = freq4_seekbar;
			break;
		case 5:
			seekBar = freq5_seekbar;
			break;
		case 6:
			seekBar = freq6_seekbar;
			break;
		case 7:
			seekBar = freq7_seekbar;
			break;
		default:
			break;
		}

		if (seekBar != null) {
			display_seekBar(seekBar, pIntegerDBValue);
		}
	}

	/**
	 * Repeats the range check so that callers passing a bar directly also drop values outside 0 to
	 * 12; a null bar is ignored.
	 */
	void display_seekBar(VerticalSeekBar pSeekBar, int pDBValue) {

		int displayedDBValue = pDBValue;

		if (pDBValue < 0 || pDBValue > 12) {
			return;
		}

		if (pSeekBar != null) {
			pSeekBar.setProgress(displayedDBValue);
		}
	}

	/**
	 * Shows indices 0 to 6 of working row 3 on bars 1 to 7.
	 */
	void display_preset_values(int preset_num) {

		display_seekBar(freq1_seekbar, GlobalData.getPresetBandValue(3, 0));
		display_seekBar(freq2_seekbar, GlobalData.getPresetBandValue(3, 1));
		display_seekBar(freq3_seekbar, GlobalData.getPresetBandValue(3, 2));
		display_seekBar(freq4_seekbar, GlobalData.getPresetBandValue(3, 3));
		display_seekBar(freq5_seekbar, GlobalData.getPresetBandValue(3, 4));
		display_seekBar(freq6_seekbar, GlobalData.getPresetBandValue(3, 5));
		display_seekBar(freq7_seekbar, GlobalData.getPresetBandValue(3, 6));
	}
	
	/**
	 * Draws the bars from the values GlobalData returns for table index -1; this is used for the
	 * flat reply and for reset.
	 */
	void display_flat_values() {
		display_seekBar(freq1_seekbar, GlobalData.getPresetBandValue(-1, 0));
		display_seekBar(freq2_seekbar, GlobalData.getPresetBandValue(-1, 1));
		display_seekBar(freq3_seekbar, GlobalData.getPresetBandValue(-1, 2));
		display_seekBar(freq4_seekbar, GlobalData.getPresetBandValue(-1, 3));
		display_seekBar(freq5_seekbar, GlobalData.getPresetBandValue(-1, 4));
		display_seekBar(freq6_seekbar, GlobalData.getPresetBandValue(-1, 5));
		display_seekBar(freq7_seekbar, GlobalData.getPresetBandValue(-1, 6));
	}

	/**
	 * A null bar reads as 6, which is the default midpoint.
	 */
	int get_seekBar_value(VerticalSeekBar pSeekBar) {

		int seek_value = 0;

		if (pSeekBar == null) {
			seek_value = 6;
		}
		else {
			seek_value = pSeekBar.getProgress();
		}

		return seek_value;
	}

	/**
	 * Writes the seven bar values into the selected preset's row, preset_num - 1; with no preset
	 * selected, nothing is written.
	 */
	void save_preset_values() {

		int preset_num = -1;

		if( preset1_pressed ) preset_num = 1;
		else if( preset2_pressed ) preset_num = 2;
		else if( preset3_pressed ) preset_num = 3;
		else return;
		
		GlobalData.setPresetBandValue(preset_num - 1, 0, get_seekBar_value(freq1_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 1, get_seekBar_value(freq2_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 2, get_seekBar_value(freq3_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 3, get_seekBar_value(freq4_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 4, get_seekBar_value(freq5_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 5, get_seekBar_value(freq6_seekbar));
		GlobalData.setPresetBandValue(preset_num - 1, 6, get_seekBar_value(freq7_seekbar));

	}

	/**
	 * A null button is accepted only while CurrentEQ is PS3. Touch is disabled for the send, and
	 * every path after the guard enables it again.
	 */
	void sendMessageForBtnClicked(ImageView pBtn) {
		int btnNum;
		Log.e(TAG, "sendMessageForBtnClicked");
		if (pBtn == null
				&& GlobalData.getCurrentEQ() != CurrentEQ.PS3) {
			Log.e(TAG, "ERROR");
			return;
		}

		setTouchable(false);
		

		btnNum = 0;

		// Save sends 8 ints, a target code and the seven bar values, as one EQSETTING_MODE packet;
		// it does nothing while CurrentEQ is PS3 or FLAT.
		if (pBtn == save_btn) {
			Log.e(TAG, "sendMessageForBtnClicked 1");
			if (GlobalData.getCurrentEQ() == CurrentEQ.PS3
					|| GlobalData.getCurrentEQ() == CurrentEQ.FLAT) {
				Log.e(TAG, "___ps3 || flat");
				setTouchable(true);
				return;
			}

			// Preset 1 and preset 2 each save with their own code. With neither preset pressed,
			// btnNum stays 0, and 0 is sent as the target.
			if (preset1_pressed) {
				btnNum = TNN860Cmd.EQSettingMode.USER_EQ_SETTING_ARG_SAVE_PS1_TO860;
			}
			else if (preset2_pressed) {
				btnNum = TNN860Cmd.EQSettingMode.USER_EQ_SETTING_ARG_SAVE_PS2_TO860;
			}
			int[] arg = { btnNum, get_seekBar_value(freq1_seekbar), get_seekBar_value(freq2_seekbar),
					get_seekBar_value(freq3_seekbar), get_seekBar_value(freq4_seekbar),
					get_seekBar_value(freq5_seekbar), get_seekBar_value(freq6_seekbar),
					get_seekBar_value(freq7_seekbar)};

			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.EQSETTING_MODE, TNN860Cmd.EQSettingMode.USER_EQ_SETTING_HEADER_TO860, arg, 8);
		}
		else if( pBtn == preset1_btn ) {
			Log.e(TAG, "sendMessageForBtnClicked 2");
			btnNum = TNN860Cmd.EQSettingMode.USER_EQ_SETTING_ARG_PS1_TO860;
		}
		else if( pBtn == preset2_btn ) {
			Log.e(TAG, "sendMessageForBtnClicked 3");
			btnNum = TNN860Cmd.EQSettingMode.USER_EQ_SETTING_ARG_PS2_TO860;
		}
		else if (pBtn == reset_btn) {
			Log.e(TAG, "sendMessageForBtnClicked 4");
			// Reset redraws the bars at once from index -1, without waiting for any reply.
			btnNum = TNN860Cmd.EQSettingMode.USER_EQ_SETTING_ARG_RESET_TO860;

			display_flat_values();
		}
		else if( GlobalData.getCurrentEQ() == CurrentEQ.PS3 ) {
			Log.e(TAG, "sendMessageForBtnClicked 5");
			btnNum = 2;
		}
		
		
		// Flat and 3D override any earlier btnNum. They go out on a different
		// command/length pair from preset and reset.
		if (pBtn == flat_btn) {
			btnNum = TNN860Cmd.SettingMode.ARG_FLAT_TO860;
			Log.e(TAG, "flat");
		}
		else if (pBtn == s3d_btn) {
			Log.e(TAG, "sendMessageForBtnClicked 6");
			btnNum = TNN860Cmd.SettingMode.ARG_3D_SOUND_TO860;
		}

		// Preset, reset and the PS3 case go out as one-argument EQSETTING_MODE packets only when
		// btnNum is nonzero, so an unmatched button sends nothing; the touch handler checks the
		// connection before asking for flat or 3D.
		if( GlobalData.isBTConnected()
				&&  btnNum != 0 && pBtn != save_btn && pBtn != flat_btn  && pBtn != s3d_btn) {
			Log.e(TAG, "sendMessageForBtnClicked 7");
			int[] arg = { btnNum };

			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.EQSETTING_MODE, TNN860Cmd.EQSettingMode.USER_EQ_SETTING_HEADER_TO860, arg, 1);
		}
		else if (pBtn == flat_btn
				|| pBtn == s3d_btn) {
			Log.e(TAG, "flat, 3d message");
			int[] arg = { btnNum };
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
		}

		setTouchable(true);

		// A save with neither preset's on image shown returns without the progress bar. Every
		// other path shows it until a handled message hides it.
		if( pBtn == save_btn && !(preset1_btn_on.isShown()) && !(preset2_btn_on.isShown()) ) {
			Log.e(TAG, "------2");
			return ;
		}

		showProgressBar(true);

	}

	/**
	 * num 0 fills working slot 3 with the midpoint, 12/2 = 6. Any other num copies that table
	 * index. All bands are written, and nothing happens during a redisplay.
	 */
	void setTmpVal( int num ){
		Log.e("eq", "---- srtTmp");

		if( !GlobalData.getEqRedisplay() ) {

			if( num == 0 ){
				for(int i=0;i<GlobalData.MAX_BAND;i++){
					GlobalData.setPresetBandValue(3, i, MAX_USER_EQ_SEEKBAR_VALUE / 2);
				}
			}
			else {
				for(int i=0;i<GlobalData.MAX_BAND;i++){
					// Copies row num itself, so num 1 copies row 1, whereas display_preset_values
					// reads row num - 1.
					GlobalData.setPresetBandValue(3, i, GlobalData.getPresetBandValue(num, i));

				}
			}
		}

	}

	void enterFreqSetting() {
	}

	/**
	 * For 3D, this swaps the images and starts or stops the animation on all seven bars; for flat,
	 * it only swaps the images. Any other view is ignored.
	 */
	void buttonToggle(View pView, boolean pOn) {
		
		Log.e(TAG, "buttonToggle " + pView + " " + pOn);
		
		if (pView == s3d_btn) {
			if (pOn) {
				s3d_btn.setVisibility(View.INVISIBLE);
				s3d_btn_on.setVisibility(View.VISIBLE);
				
				startAnimation(freq1_seekbar);
				startAnimation(freq2_seekbar);
				startAnimation(freq3_seekbar);
				startAnimation(freq4_seekbar);
				startAnimation(freq5_seekbar);
				startAnimation(freq6_seekbar);
				startAnimation(freq7_seekbar);
				
			}
			else {
				s3d_btn.setVisibility(View.VISIBLE);
				s3d_btn_on.setVisibility(View.INVISIBLE);
				
				stopAnimation(freq1_seekbar);
				stopAnimation(freq2_seekbar);
				stopAnimation(freq3_seekbar);
				stopAnimation(freq4_seekbar);
				stopAnimation(freq5_seekbar);
				stopAnimation(freq6_seekbar);
				stopAnimation(freq7_seekbar);
			}
			
			// The bars stay disabled exactly while 3D is on, so they can't be dragged during the
			// animation.
			freq1_seekbar.setEnabled(!pOn);
			freq2_seekbar.setEnabled(!pOn);
			freq3_seekbar.setEnabled(!pOn);
			freq4_seekbar.setEnabled(!pOn);
			freq5_seekbar.setEnabled(!pOn);
			freq6_seekbar.setEnabled(!pOn);
			freq7_seekbar.setEnabled(!pOn);
		}
		
		else if (pView == flat_btn) {
			if (pOn) {
				flat_btn.setVisibility(View.INVISIBLE);
				flat_btn_on.setVisibility(View.VISIBLE);
			}
			else {
				flat_btn.setVisibility(View.VISIBLE);
				flat_btn_on.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same effect as touching the quit button.
	 */
	class QuitButtonClickAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			quitPlaySettingMode();
		}
	}

	/**
	 * Before leaving, the current bar values are sent with the ARG_USER_EQ_MODE_OUT_TO860
	 * sub-code. Then the screen returns to the previous display mode.
	 */
	void quitPlaySettingMode(){
		
		if (GlobalData.isBTConnected()) {
			int[] arg = { TNN860Cmd.MainMode.ModeChange.ARG_USER_EQ_MODE_OUT_TO860,
					get_seekBar_value(freq1_seekbar),
					get_seekBar_value(freq2_seekbar),
					get_seekBar_value(freq3_seekbar),
					get_seekBar_value(freq4_seekbar),
					get_seekBar_value(freq5_seekbar),
					get_seekBar_value(freq6_seekbar),
					get_seekBar_value(freq7_seekbar)};
			
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 8);
		}
		
		// Returns to the display mode that GlobalData recorded as the previous one.
		ChangeMode(GlobalData.getPrevDisplayMode());
	}
	
	/**
	 * Sends the same exit packet as quitPlaySettingMode, but always goes to MAIN_MODE.
	 */
	void saveAndGotoMainMode() {
			
		if (GlobalData.isBTConnected()) {
			int[] arg = { TNN860Cmd.MainMode.ModeChange.ARG_USER_EQ_MODE_OUT_TO860,
					get_seekBar_value(freq1_seekbar),
					get_seekBar_value(freq2_seekbar),
					get_seekBar_value(freq3_seekbar),
					get_seekBar_value(freq4_seekbar),
					get_seekBar_value(freq5_seekbar),
					get_seekBar_value(freq6_seekbar),
					get_seekBar_value(freq7_seekbar)};
		
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 8);
		}
		
		ChangeMode(GlobalData.display_mode.MAIN_MODE);
	}

	/**
	 * quitPlaySettingMode has already called ChangeMode by the time the base handler runs.
	 */
	@Override
	void BackKeyUp() {
		quitPlaySettingMode();
		
		super.BackKeyUp();
	}
	
	/**
	 * Finds the progress bar again on each call, so the inherited field points at this screen's
	 * view before the base method shows or hides it.
	 */
	@Override
	void showProgressBar(boolean option){
		progressbar = (ProgressBar)getCurView().findViewById(R.id.user_eqsetting_progressbar);
		super.showProgressBar(option);
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		
		switch (msg.what) {
		// Hides the progress bar, then loads the selected preset into row 3 and onto the bars.
		case MESSAGE_LOAD:
			Log.e("eq", " --- 1");
			showProgressBar(false);
			display_preset_values();
			break;

		case MESSAGE_PROGRESS_OFF:

			showProgressBar(false);
			break;
			
		case MESSAGE_CHANGE_BAND_VALUE:
			
			showProgressBar(false);
			
			// A missing key gives -1, which display_seekBar's range check rejects, so the bar does
			// not move.
			int db_value = msg.getData().getInt(KEY_DB_VALUE, -1);
		
			db_value += 0;
			int band = msg.getData().getInt(KEY_BAND, -1);

			// Normally shows the received value and stores it in row 3. During a redisplay it
			// shows the stored row 3 value instead, and the reply for band 7, the only band above
			// 6, ends the redisplay.
			if( !GlobalData.getEqRedisplay() ) {
				display_seekBar(band, db_value);

				GlobalData.setPresetBandValue(3, band - 1, db_value);
			}
			else {

				display_seekBar(band, GlobalData.getPresetBandValue(3, band - 1) );
				if( band > 6 ){
					GlobalData.setEqRedisplay( false );
				}
			}

			// Marks the reply as received, so waitReceiveBTMessage stops waiting.
			receiveBTMessage = true;

			break;

		case MESSAGE_UPDATE_BAND_FREQ:

			showProgressBar(false);
			Log.e("eq", " --- 3");
			break;
		
		// Shows the flat values and clears both presets, so display_preset_btns does not toggle
		// anything; 3D is turned off, and the flat image is turned on last.
		case MESSAGE_FLAT:

			Log.e(TAG, "message_flat");
			showProgressBar(false);

			display_flat_values();

			preset1_pressed = false;
			preset2_pressed = false;
			
			display_preset_btns();
			
			buttonToggle(s3d_btn, false);
			buttonToggle(flat_btn, true);

			break;
		
		// Clears both presets, turns flat off, and then turns 3D on, which disables the bars and
		// starts their animation.
		case MESSAGE_3D_ON:

			Log.e(TAG, "message_3d_on");
			
			showProgressBar(false);

			preset1_pressed = false;
			preset2_pressed = false;
			
			display_preset_btns();
			
			buttonToggle(flat_btn, false);
			buttonToggle(s3d_btn, true);
			
			break;
			
		// Only swaps the 3D image back, stops the animation and re-enables the bars.
		case MESSAGE_3D_OFF:
			
			buttonToggle(s3d_btn, false);
			break;
		
		default:
			break;
		}

		super.handleMessage(msg);
	}
}
