package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Third page of the alarm pages (time, source, volume): the alarm volume, 0 to the speaker's
 * maximum. Next goes to the time page, back to the source page, and the colour button opens the
 * alarm colour page, which comes back here. Leaving the alarm pages from here sends the whole alarm
 * to the speaker.
 */
public class AlarmVolSetting extends Mode {
	public static final int MESSAGE_DISPLAY_ALARM_VOLUME = 0xAC001;

	ImageView quit_btn;
	ImageButton back_btn;
	ImageButton next_btn;
	ImageView alarm_color_btn;
	ImageButton alarm_volume_up_btn;
	ImageButton alarm_volume_down_btn;
	TextView alarm_volume_label;
	ArrowThread arrowThread;

	AlarmVolSetting(Activity act, GlobalData.display_mode mode, int resId) {
		super(act, mode, resId);
	}

	@Override
	void SetContent() {
		super.SetContent();
		getCurActivity().setContentView(getCurView());

		vol_icon = (ImageView) getCurView().findViewById(R.id.alarm_vol_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.alarm_vol_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.alarm_vol_vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.alarm_vol_vol_label);
		setVolumeResource();

		ButtonClickAction buttonClickAction = new ButtonClickAction();
		quit_btn = (ImageView) getCurView().findViewById(R.id.alarm_vol_quit_btn);
		quit_btn.setOnClickListener(buttonClickAction);
		back_btn = (ImageButton) getCurView().findViewById(R.id.alarm_vol_back_btn);
		back_btn.setOnClickListener(buttonClickAction);
		next_btn = (ImageButton) getCurView().findViewById(R.id.alarm_vol_next_btn);
		next_btn.setOnClickListener(buttonClickAction);
		alarm_color_btn = (ImageView) getCurView().findViewById(R.id.alarm_vol_color_btn);
		alarm_color_btn.setOnClickListener(buttonClickAction);

		ArrowTouchAction arrowTouchAction = new ArrowTouchAction();
		alarm_volume_up_btn = (ImageButton) getCurView().findViewById(R.id.alarm_volume_up_btn);
		alarm_volume_up_btn.setOnTouchListener(arrowTouchAction);
		alarm_volume_down_btn = (ImageButton) getCurView().findViewById(R.id.alarm_volume_down_btn);
		alarm_volume_down_btn.setOnTouchListener(arrowTouchAction);
		alarm_volume_label = (TextView) getCurView().findViewById(R.id.alarm_volume_label);
		displayAlarmVolume();
	}

	void displayAlarmVolume() {
		alarm_volume_label.setText(String.format("%02d", GlobalData.getAlarmVolume()));
	}

	/**
	 * Runs on the arrow thread: one step in the direction of the arrow held, kept within 0 and the
	 * speaker's maximum volume.
	 */
	void changeVolume() {
		// The arrow is the one stored on ACTION_DOWN, and anything but the up arrow steps down. At
		// the maximum an up step stays at the maximum; at 0 a down step stays at 0.
		int vol = GlobalData.getAlarmVolume() + (GlobalData.getTimeSettingBtn() == alarm_volume_up_btn ? 1 : -1);
		GlobalData.setAlarmVolume(Math.max(0, Math.min(vol, GlobalData.getMaxVolume())));
	}

	/**
	 * When connected, the alarm edited on all alarm pages goes to the speaker, in the order
	 * TNN860Cmd.rcvProcessForAlarmSetting reads it; then back to the time setting screen.
	 */
	void quitAlarmSetting() {
		if (GlobalData.isBTConnected()) {
			// Twelve values, as the count 12 passed below says. The two on/off flags go as 1 for
			// on and 2 for off, not as 1 and 0.
			int[] arg = { GlobalData.getAlarmHour(), GlobalData.getAlarmMinute(), GlobalData.getAlarmDay(),
					GlobalData.getAlarmSrc(), GlobalData.getAlarmVolume(), GlobalData.isSettingAlarmOn() ? 1 : 2,
					GlobalData.getAlarmColorRed(), GlobalData.getAlarmColorGreen(), GlobalData.getAlarmColorBlue(),
					GlobalData.getAlarmLightOn() ? 1 : 2, GlobalData.getAlarmColorBright(), GlobalData.getAlarmColorMode() };
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.ALARMSETTING_MODE, TNN860Cmd.AlarmSettingMode.ALARM_TIME_HEADER_TO860, arg, 12);
		}
		ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MESSAGE_DISPLAY_ALARM_VOLUME)
			displayAlarmVolume();
		// The redraw message still goes on to super, like every other message here.
		super.handleMessage(msg);
	}

	@Override
	void BackKeyUp() {
		// quitAlarmSetting has already changed the screen by the time super.BackKeyUp runs.
		quitAlarmSetting();
		super.BackKeyUp();
	}

	class ButtonClickAction implements View.OnClickListener {
		public void onClick(View v) {
			if (v == quit_btn)
				quitAlarmSetting();
			else if (v == back_btn)
				ChangeMode(GlobalData.display_mode.ALARM_SRC_SETTING_MODE);
			else if (v == next_btn)
				ChangeMode(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
			else if (v == alarm_color_btn)
				ChangeMode(GlobalData.display_mode.ALARM_COLOR_SETTING_MODE);
		}
	}

	/**
	 * Holding an arrow steps the volume every 200 ms until it is released; a short tap makes one
	 * step, as on AlarmTimeSetting.
	 */
	class ArrowTouchAction implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				GlobalData.setTimeSettingBtn((ImageButton) v);
				// Each press gets a new thread; the previous one was told to stop on ACTION_UP or
				// ACTION_CANCEL.
				arrowThread = new ArrowThread();
				arrowThread.start();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				if (arrowThread != null)
					arrowThread.onTerminate();
				break;
			}
			// Consuming ACTION_DOWN is what lets this view receive the ACTION_UP or ACTION_CANCEL
			// that stops the thread.
			return true;
		}
	}

	/** Labels may only change on the handler thread, so each step ends in a redraw message. */
	class ArrowThread extends Thread {
		volatile boolean bRun = true;

		ArrowThread() {
			// As a daemon, the thread does not keep the process alive if the screen goes while an
			// arrow is held.
			setDaemon(true);
		}

		public void run() {
			while (bRun) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				// bRun is checked only before the sleep, so a release during the sleep still gives
				// this step. A tap gives one step; a 450 ms hold gives three, at 200, 400 and 600
				// ms.
				changeVolume();
				getHandler().sendMessage(getHandler().obtainMessage(MESSAGE_DISPLAY_ALARM_VOLUME));
			}
		}

		void onTerminate() {
			bRun = false;
		}
	}
}
