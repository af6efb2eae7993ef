/*
 * Shows and edits the days an alarm repeats on, kept as a bit mask read and written through
 * GlobalData.getAlarmDay and setAlarmDay. SetContent binds the layout, then draws the marks from
 * the mask twice: at once through flagSetting, and again through a queued MESSAGE_DISPLAY_DAY. A
 * tap on a day button flips that day's bit, or replaces the mask with ALARM_DAY_ONLYONE, then
 * redraws through displayDay, which finds each button's "on" mark through getOkFlag. The quit
 * button, the back button and the back key all switch to ALARM_TIME_SETTING_MODE and clear the
 * quit button reference.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds on Mode, whose inherited members (vol_icon, progressbar, getCurView, getHandler,
 * ChangeMode) this class assigns or calls.
 */
public class AlarmDaySetting extends Mode {

	/**
	 * Bundle key for the boolean that the per-day messages carry; a message without it reads as
	 * false.
	 */
	public static final String KEY_DISPLAY_OK = "ok";
	/**
	 * Message codes that handleMessage handles here: each per-day code sets one mark from
	 * KEY_DISPLAY_OK, and MESSAGE_DISPLAY_DAY redraws every mark from the stored mask.
	 */
	public static final int MESSAGE_DISPLAY_MONDAY = 692225;
	public static final int MESSAGE_DISPLAY_TUESDAY = 692226;
	public static final int MESSAGE_DISPLAY_WEDNESDAY = 692227;
	public static final int MESSAGE_DISPLAY_THURSDAY = 692228;
	public static final int MESSAGE_DISPLAY_FRIDAY = 692229;
	public static final int MESSAGE_DISPLAY_SATURDAY = 692230;
	public static final int MESSAGE_DISPLAY_SUNDAY = 692231;
	public static final int MESSAGE_DISPLAY_ONLYONE = 692232;
	public static final int MESSAGE_DISPLAY_DAY = 692233;
	LinearLayout main_bg;
	ImageView quit_btn;
	ImageView back_btn;
	/**
	 * Touch targets, told apart by reference in getOkFlag and in the touch listener.
	 */
	ImageView monday_btn;
	ImageView tuesday_btn;
	ImageView wednesday_btn;
	ImageView thursday_btn;
	ImageView friday_btn;
	ImageView saturday_btn;
	ImageView sunday_btn;
	ImageView onlyone_btn;
	/**
	 * Marks shown when a day is selected; their visibility also serves as the selected state that
	 * taps read.
	 */
	ImageView monday_btn_on;
	ImageView tuesday_btn_on;
	ImageView wednesday_btn_on;
	ImageView thursday_btn_on;
	ImageView friday_btn_on;
	ImageView saturday_btn_on;
	ImageView sunday_btn_on;
	ImageView onlyone_btn_on;
	/**
	 * Marks shown when a day is not selected; displayDay sets them only when drawing the only-one
	 * button.
	 */
	ImageView monday_btn_off;
	ImageView tuesday_btn_off;
	ImageView wednesday_btn_off;
	ImageView thursday_btn_off;
	ImageView friday_btn_off;
	ImageView saturday_btn_off;
	ImageView sunday_btn_off;
	ImageView onlyone_btn_off;

	/**
	 * Passes every argument to Mode unchanged; the view fields stay null until SetContent binds
	 * them.
	 */
	AlarmDaySetting(Activity act, GlobalData.display_mode mode, int life) {
		super(act, mode, life);

	}

	@Override
	void SetContent() {
		// Base setup runs first, then the current view becomes the activity's content; every
		// lookup below searches that view.
		super.SetContent();
		getCurActivity().setContentView(getCurView());

		main_bg = (LinearLayout) getCurView().findViewById(
				R.id.alarm_day_main_bg);
		// These volume fields are inherited; they are assigned before setVolumeResource is called,
		// and that order is kept.
		vol_icon = (ImageView) getCurView()
				.findViewById(R.id.alarm_day_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_vol_up_btn);
		vol_label = (TextView) getCurView()
				.findViewById(R.id.alarm_day_vol_label);
		setVolumeResource();
		// One listener instance serves both the quit and back buttons, so both leave the screen
		// the same way.
		QuitButtonClickAction quitBtnClickAction = new QuitButtonClickAction();
		quit_btn = (ImageView) getCurView()
				.findViewById(R.id.alarm_day_quit_btn);
		quit_btn.setOnClickListener(quitBtnClickAction);

		back_btn = (ImageView) getCurView()
				.findViewById(R.id.alarm_day_back_btn);
		back_btn.setOnClickListener(quitBtnClickAction);

		monday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_monday_btn);
		tuesday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_tuesday_btn);
		wednesday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_wednesday_btn);
		thursday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_thursday_btn);
		friday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_friday_btn);
		saturday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_saturday_btn);
		sunday_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_sunday_btn);
		onlyone_btn = (ImageView) getCurView().findViewById(
				R.id.alarm_day_only_one_btn);
		// One touch listener serves all eight day buttons.
		DayButtonOnTouchListener day_btn_ontouch = new DayButtonOnTouchListener();
		monday_btn.setOnTouchListener(day_btn_ontouch);
		tuesday_btn.setOnTouchListener(day_btn_ontouch);
		wednesday_btn.setOnTouchListener(day_btn_ontouch);
		thursday_btn.setOnTouchListener(day_btn_ontouch);
		friday_btn.setOnTouchListener(day_btn_ontouch);
		saturday_btn.setOnTouchListener(day_btn_ontouch);
		sunday_btn.setOnTouchListener(day_btn_ontouch);
		onlyone_btn.setOnTouchListener(day_btn_ontouch);

		// The on and off marks must be bound before flagSetting runs or any tap arrives, because
		// displayDay changes them without null checks.
		monday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_monday_on);
		tuesday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_tuesday_on);
		wednesday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_wednesday_on);
		thursday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_thursday_on);
		friday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_friday_on);
		saturday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_saturday_on);
		sunday_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_sunday_on);
		onlyone_btn_on = (ImageView) getCurView().findViewById(
				R.id.alarm_day_only_one_on);
		monday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_monday_off);
		tuesday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_tuesday_off);
		wednesday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_wednesday_off);
		thursday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_thursday_off);
		friday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_friday_off);
		saturday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_saturday_off);
		sunday_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_sunday_off);
		onlyone_btn_off = (ImageView) getCurView().findViewById(
				R.id.alarm_day_only_one_off);
		progressbar = (ProgressBar) getCurView().findViewById(
				R.id.alarm_day_progressbar);

		// Draws the marks at once; the queued message then redraws them when the handler reaches
		// it, using the only-one test in handleMessage.
		flagSetting();
		getHandler().sendMessage(getHandler().obtainMessage(MESSAGE_DISPLAY_DAY));
	}

	@Override
	void contentRelease() {
		// Only the quit button reference is cleared; System.gc is a request the runtime may
		// ignore.
		quit_btn = null;
		System.gc();
	}

	/**
	 * Mirrors the stored mask onto the on/off marks. Here "only one" is taken only when the mask
	 * equals exactly ALARM_DAY_ONLYONE, so any weekday bit alongside it falls through to the
	 * per-day branch.
	 */
	private void flagSetting() {
		Log.e("alarmDay", "flagSetting : " + GlobalData.getAlarmDay());
		if (GlobalData.getAlarmDay() == GlobalData.ALARM_DAY_ONLYONE) {
			Log.e("alarmDay", ("onlyOne" + GlobalData.getAlarmDay()));
			displayDay(onlyone_btn, true);
		} else {
			Log.e("alarmDay", ("notOnlyOne 1 :" + GlobalData.getAlarmDay()));
			displayDay(onlyone_btn, false);
			displayDay(monday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_MONDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 2 :" + GlobalData.getAlarmDay()));
			displayDay(tuesday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_TUESDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 3 :" + GlobalData.getAlarmDay()));
			displayDay(wednesday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_WEDNESDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 4 :" + GlobalData.getAlarmDay()));
			displayDay(thursday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_THURSDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 5 :" + GlobalData.getAlarmDay()));
			displayDay(friday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_FRIDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 6 :" + GlobalData.getAlarmDay()));
			displayDay(saturday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_SATURDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 7 :" + GlobalData.getAlarmDay()));
			displayDay(sunday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_SUNDAY) != 0);
			Log.e("alarmDay", ("notOnlyOne 8 :" + GlobalData.getAlarmDay()));
		}
		Log.e("alarmDay", "flagSetting2 : " + GlobalData.getAlarmDay());
	}

	@Override
	void BackKeyUp() {
		// The mode changes first, then the base back-key handling runs, then the release.
		ChangeMode(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
		super.BackKeyUp();
		contentRelease();
	}

	/**
	 * Per-day codes set one mark from the boolean under KEY_DISPLAY_OK and leave the stored mask
	 * unchanged. Codes not listed go to Mode's handleMessage.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			super.handleMessage(msg);
			break;
		case MESSAGE_DISPLAY_ONLYONE:
			displayDay(onlyone_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_MONDAY:
			displayDay(monday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_THURSDAY:
			displayDay(thursday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_TUESDAY:
			displayDay(tuesday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_WEDNESDAY:
			displayDay(wednesday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_FRIDAY:
			displayDay(friday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_SATURDAY:
			displayDay(saturday_btn,
					msg.getData().getBoolean(KEY_DISPLAY_OK, false));
			break;
		case MESSAGE_DISPLAY_SUNDAY:
			displayDay(sunday_btn, msg.getData().getBoolean(KEY_DISPLAY_OK,
					false));
			break;
		case MESSAGE_DISPLAY_DAY:
			Log.e("alarmDay", "MESSAGE_DISPLAY_DAY");
			// Unlike flagSetting, this tests ALARM_DAY_ONLYONE alone, so "only one" wins even if
			// weekday bits are also set.
			if ((GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_ONLYONE) != 0) {
				Log.e("alarmDay", "MESSAGE_DISPLAY_DAY - onlyOne");
				displayDay(onlyone_btn, true);
			} else {
				Log.e("alarmDay", "MESSAGE_DISPLAY_DAY - notOnlyOne");
				displayDay(onlyone_btn, false);
				displayDay(monday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_MONDAY) != 0);
				displayDay(tuesday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_TUESDAY) != 0);
				displayDay(wednesday_btn,
						(GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_WEDNESDAY) != 0);
				displayDay(thursday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_THURSDAY) != 0);
				displayDay(friday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_FRIDAY) != 0);
				displayDay(saturday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_SATURDAY) != 0);
				displayDay(sunday_btn, (GlobalData.getAlarmDay() & GlobalData.ALARM_DAY_SUNDAY) != 0);
			}
			break;
		}
	}

	/**
	 * Sets btn's on mark to match ok, using the mark that getOkFlag finds. A null btn, or a view
	 * that getOkFlag does not know, does nothing.
	 */
	void displayDay(ImageView btn, boolean ok) {
		Log.e("alarmDay", "displayDay" + GlobalData.getAlarmDay());
		if (btn != null) {
			ImageView ok_flag = getOkFlag(btn);

			if (ok_flag != null) {
				ok_flag.setVisibility((ok ? View.VISIBLE : View.INVISIBLE));
				// Choosing "only one" clears every weekday mark on screen, matching the mask set
				// to exactly ALARM_DAY_ONLYONE in the touch handler.
				if (btn == onlyone_btn) {
					Log.e("alarmDay", ("displayDay - onlyOne"));
					// This block runs whatever ok is, so the only-one mark always ends visible
					// here, even when ok is false. flagSetting and MESSAGE_DISPLAY_DAY follow such
					// a call with seven weekday calls, and each of those hides it again.
					monday_btn_on.setVisibility(View.INVISIBLE);
					tuesday_btn_on.setVisibility(View.INVISIBLE);
					wednesday_btn_on.setVisibility(View.INVISIBLE);
					thursday_btn_on.setVisibility(View.INVISIBLE);
					friday_btn_on.setVisibility(View.INVISIBLE);
					saturday_btn_on.setVisibility(View.INVISIBLE);
					sunday_btn_on.setVisibility(View.INVISIBLE);

					onlyone_btn_on.setVisibility(View.VISIBLE);

					monday_btn_off.setVisibility(View.VISIBLE);
					tuesday_btn_off.setVisibility(View.VISIBLE);
					wednesday_btn_off.setVisibility(View.VISIBLE);
					thursday_btn_off.setVisibility(View.VISIBLE);
					friday_btn_off.setVisibility(View.VISIBLE);
					saturday_btn_off.setVisibility(View.VISIBLE);
					sunday_btn_off.setVisibility(View.VISIBLE);

					onlyone_btn_off.setVisibility(View.INVISIBLE);
				} else {
					// Any weekday shown or hidden turns the only-one mark off, matching the
					// ALARM_DAY_ONLYONE bit cleared on weekday taps.
					onlyone_btn_on.setVisibility(View.INVISIBLE);

					onlyone_btn_off.setVisibility(View.VISIBLE);
					Log.e("alarmDay", ("displayDay - notOnlyOne"));
				}
			}
		}
	}

	/**
	 * Matches btn by reference against the eight buttons and returns the mark of the last match.
	 * Returns null for any other view, and callers treat null as "do nothing".
	 */
	private ImageView getOkFlag(ImageView btn) {
		ImageView ok_flag = null;
		if (btn == monday_btn) {
			ok_flag = monday_btn_on;
		}
		if (btn == tuesday_btn) {
			ok_flag = tuesday_btn_on;
		}
		if (btn == wednesday_btn) {
			ok_flag = wednesday_btn_on;
		}
		if (btn == thursday_btn) {
			ok_flag = thursday_btn_on;
		}
		if (btn == friday_btn) {
			ok_flag = friday_btn_on;
		}
		if (btn == saturday_btn) {
			ok_flag = saturday_btn_on;
		}
		if (btn == sunday_btn) {
			ok_flag = sunday_btn_on;
		}
		if (btn == onlyone_btn) {
			ok_flag = onlyone_btn_on;
		}
		return ok_flag;
	}

	/**
	 * Switches to ALARM_TIME_SETTING_MODE and then releases; unlike BackKeyUp, it skips the base
	 * back-key handling.
	 */
	class QuitButtonClickAction implements android.view.View.OnClickListener {

		public void onClick(View v) {
			ChangeMode(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
			contentRelease();
		}

	}

	/**
	 * Acts only on ACTION_UP; it returns true for every event, so this view keeps receiving the
	 * rest of the gesture.
	 */
	class DayButtonOnTouchListener implements android.view.View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			ImageView btn = (ImageView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);

				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// The selected state of a weekday comes from the visibility of its mark, not from
				// the mask, so the screen and the mask must agree before the tap.
				ImageView ok_flag = getOkFlag(btn);
				if (ok_flag != null) {
					int day_mask;
					// Example: the mask holds TUESDAY and ONLYONE and the Monday mark is hidden.
					// ONLYONE is cleared; the mark is INVISIBLE, so MONDAY is set, giving
					// TUESDAY|MONDAY. displayDay then gets true and shows Monday while hiding the
					// only-one mark.
					if (btn == monday_btn) {
						Log.e("alarmDay", "btn_mon");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						// A hidden mark means the tap selects the day and sets its bit; a visible
						// mark means the tap deselects it and clears the bit.
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_MONDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_MONDAY);
						}
						// The mask is saved before the redraw. The visibility test is read again,
						// still unchanged, so displayDay gets the same answer as the branch taken.
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					// Tuesday through Sunday repeat the Monday steps, each with its own bit.
					if (btn == tuesday_btn) {
						Log.e("alarmDay", "btn_tue");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_TUESDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_TUESDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					if (btn == wednesday_btn) {
						Log.e("alarmDay", "btn_wed");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_WEDNESDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_WEDNESDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					if (btn == thursday_btn) {
						Log.e("alarmDay", "btn_thu");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_THURSDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_THURSDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					if (btn == friday_btn) {
						Log.e("alarmDay", "btn_fri");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_FRIDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_FRIDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					if (btn == saturday_btn) {
						Log.e("alarmDay", "btn_sat");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_SATURDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_SATURDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					if (btn == sunday_btn) {
						Log.e("alarmDay", "btn_sun");
						day_mask = GlobalData.getAlarmDay();
						day_mask &= ~(GlobalData.ALARM_DAY_ONLYONE); // remove only one
						if (ok_flag.getVisibility() == View.INVISIBLE) {
							day_mask |= GlobalData.ALARM_DAY_SUNDAY;
						} else {
							day_mask &= ~(GlobalData.ALARM_DAY_SUNDAY);
						}
						GlobalData.setAlarmDay(day_mask);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
					// Replaces the mask with exactly ALARM_DAY_ONLYONE, dropping every weekday
					// bit. Whatever the mark showed before the tap, displayDay's only-one block
					// ends with that mark visible and all weekday marks hidden.
					if (btn == onlyone_btn) {
						GlobalData.setAlarmDay(GlobalData.ALARM_DAY_ONLYONE);
						displayDay(btn,
								(ok_flag.getVisibility() == View.INVISIBLE));
					}
				}
			}
			return true;
		}

	}
}
