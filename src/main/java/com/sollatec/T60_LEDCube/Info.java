/*
 * Builds the information screen each time it is entered: SetContent sets the layout, binds the
 * volume widgets and colour button shared through Mode, and fills the label from one of two format
 * strings chosen by the Bluetooth state. Both the quit button and the back key return to
 * TIME_SETTING_MODE.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Information screen, opened from TimeSetting: app name and version, and the speaker's version
 * when connected, in the texts of GlobalData.INFO_FORMAT and ALLINFO_FORMAT.
 */
public class Info extends Mode {
	Info(Activity act, GlobalData.display_mode mode, int resId) {
		super(act, mode, resId);
	}

	@Override
	void SetContent() {
		super.SetContent();
		getCurActivity().setContentView(getCurView());

		// The volume and colour widgets go into fields inherited from Mode, looked up by this
		// layout's own ids.
		vol_icon = (ImageView) getCurView().findViewById(R.id.info_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.info_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.info_vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.info_vol_label);
		setVolumeResource();

		color_btn = (ImageView) getCurView().findViewById(R.id.info_color_btn);
		color_btn.setOnClickListener(new ColorBtnOnClickAction());
		getCurView().findViewById(R.id.info_quit_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
			}
		});

		// Built on every entry, so the text follows the connection state.
		String app_name = getCurActivity().getString(R.string.app_name);
		TextView info_label = (TextView) getCurView().findViewById(R.id.info_label);
		// Connected, five arguments are passed, the head unit version third; otherwise four, so
		// each format string must consume its arguments in that order.
		if (GlobalData.isBTConnected())
			info_label.setText(String.format(GlobalData.ALLINFO_FORMAT, app_name, GlobalData.TNN_VERSION,
					GlobalData.getHeadUnitVersion(), app_name, GlobalData.dev_name));
		else
			info_label.setText(String.format(GlobalData.INFO_FORMAT, app_name, GlobalData.TNN_VERSION,
					app_name, GlobalData.dev_name));
	}

	@Override
	void BackKeyUp() {
		ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
		super.BackKeyUp();
	}
}
