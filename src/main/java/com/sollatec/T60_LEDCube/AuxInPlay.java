package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * AUX input screen. The speaker plays its AUX input, so there is nothing to play here: it shows the
 * current EQ and opens the EQ and colour screens. Like RadioPlay it is a Mode, not a Play.
 */
public class AuxInPlay extends Mode {
	/** Sent by TNN860Cmd when the EQ or 3D sound changes. */
	public static final int MESSAGE_DISPLAY_USER_EQ = 0x30001;

	ImageView quit_btn, eq_btn;
	TextView eq_status_label;

	AuxInPlay(Activity act, GlobalData.display_mode mode, int resId) {
		super(act, mode, resId);
	}

	@Override
	void SetContent() {
		super.SetContent();
		GlobalData.setEnableFlag(4);
		getCurActivity().setContentView(getCurView());

		vol_icon = (ImageView) getCurView().findViewById(R.id.aux_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.aux_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.aux_vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.aux_vol_label);
		setVolumeResource();

		color_btn = (ImageView) getCurView().findViewById(R.id.aux_color_btn);
		color_btn.setOnClickListener(new ColorBtnOnClickAction());

		ButtonClickAction buttonClickAction = new ButtonClickAction();
		quit_btn = (ImageView) getCurView().findViewById(R.id.aux_quit_btn);
		quit_btn.setOnClickListener(buttonClickAction);
		eq_btn = (ImageView) getCurView().findViewById(R.id.aux_eq_icon);
		eq_btn.setOnClickListener(buttonClickAction);
		eq_status_label = (TextView) getCurView().findViewById(R.id.aux_eq_status);

		// EQ changes sent while another screen was showing went to that screen, so draw it now.
		display_current_EQ();
	}

	void display_current_EQ() {
		// There is no default, so an EQ other than these five leaves the label as it was.
		switch (GlobalData.getCurrentEQ()) {
		case FLAT: eq_status_label.setText(GlobalData.USER_EQ_FLAT); break;
		case PS1: eq_status_label.setText(GlobalData.USER_EQ_PRESET1); break;
		case PS2: eq_status_label.setText(GlobalData.USER_EQ_PRESET2); break;
		case PS3: eq_status_label.setText(GlobalData.USER_EQ_PRESET3); break;
		case S3D: eq_status_label.setText(GlobalData.USER_EQ_S3D); break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MESSAGE_DISPLAY_USER_EQ)
			display_current_EQ();
		// The EQ message also goes on to super.
		super.handleMessage(msg);
	}

	@Override
	void BackKeyUp() {
		// Back leaves to the main menu, as quit does.
		ChangeMode(GlobalData.display_mode.MAIN_MODE);
		super.BackKeyUp();
	}

	/**
	 * Quit goes back to the main menu. EQ, as on the other source screens: when connected the
	 * speaker is asked for its EQ and its answer opens the EQ screen; offline the EQ screen opens here.
	 */
	class ButtonClickAction implements View.OnClickListener {
		public void onClick(View v) {
			if (v == quit_btn) {
				ChangeMode(GlobalData.display_mode.MAIN_MODE);
			} else if (GlobalData.isBTConnected()) {
				// A one-value SETTING_MODE request; the count 1 passed below matches the length of
				// arg.
				int[] arg = {TNN860Cmd.SettingMode.ARG_USER_EQ_TO860};
				GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
				GlobalData.setPressedEQ(true);
			} else {
				ChangeMode(GlobalData.display_mode.USER_EQ_SETTING_MODE);
			}
		}
	}
}
