/*
 * Runs the alarm time screen, which shows the alarm hour and minute from GlobalData as two-digit
 * labels and steps them while an arrow is held. A press on an arrow stores that button in
 * GlobalData and starts a background thread. Every 200 ms the thread calls changeTime, which wraps
 * and saves the new value, then posts a message so handleMessage redraws the labels. Release,
 * cancel or a touch outside stops the thread. Other touch listeners open the alarm day, volume and
 * source screens on release, and quit or the back key return to time-setting mode and drop view
 * references.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlarmTimeSetting extends Mode{

	/**
	 * Codes for handleMessage. HOUR and MIN each redraw one label and return; TIME redraws both
	 * and then also passes the message to the parent handler.
	 */
	public static final int MESSAGE_DISPLAY_HOUR = 688129;
	public static final int MESSAGE_DISPLAY_MIN = 688130;
	public static final int MESSAGE_DISPLAY_TIME = 688131;
	public static final String KEY_DISPLAY_HOUR = "hour";	
	public static final String KEY_DISPLAY_MIN = "min";	
	private static final int MAIN_LAYOUT_WIDTH = 468;	
	private static final int MAIN_LAYOUT_HEIGHT = 252;
	/**
	 * Last values drawn by displayHour and displayMin; only in-range values are ever stored here.
	 */
	private int mHour = 0;
	private int mMin = 0;
	LinearLayout main_bg;
	/**
	 * Repeat thread for the arrow currently held; it is replaced on each press.
	 */
	buttonThread mthread;
	ImageView quit_btn;
	ImageView back_btn;	
	ImageView back_btn_on;	
	ImageButton next_btn;
	AbsoluteLayout bg_layout;
	ImageButton day_btn;
	RelativeLayout main_layout;
	ImageButton hour_up_btn;
	ImageButton hour_down_btn;
	ImageButton min_up_btn;
	ImageButton min_down_btn;
	TextView hour_label;
	TextView min_label;
	
	TextView alarm_hour_label;
	TextView alarm_min_label;
	ImageButton alarm_hour_up_btn;
	ImageButton alarm_hour_down_btn;
	ImageButton alarm_min_up_btn;
	ImageButton alarm_min_down_btn;
	
	AlarmTimeSetting(Activity act, GlobalData.display_mode mode, int resId){
		super(act, mode, resId);
	}
	
	/**
	 * The alarm hour and minute labels are found before displayHour and displayMin run, since both
	 * write to them. The arrows take touch listeners rather than click listeners, so a press keeps
	 * repeating while held.
	 */
	void SetContent()
	{
		super.SetContent();
		
		getCurActivity().setContentView(getCurView());
		
		main_bg = (LinearLayout)getCurView().findViewById(R.id.alarm_time_main_bg);
		vol_icon = (ImageView)getCurView().findViewById(R.id.alarm_time_vol_icon);
		vol_down_btn = (ImageView)getCurView().findViewById(R.id.alarm_time_vol_down_btn);
        vol_up_btn = (ImageView)getCurView().findViewById(R.id.alarm_time_vol_up_btn);
        vol_label = (TextView)getCurView().findViewById(R.id.alarm_time_vol_label);
        setVolumeResource();
		quit_btn = (ImageView)getCurView().findViewById(R.id.alarm_time_quit_btn);
		QuitButtonClickAction quitBtnClickAction = new QuitButtonClickAction();
		quit_btn.setOnClickListener(quitBtnClickAction);
		BottomTouchListenerClass bottomTouchListenerClass = new BottomTouchListenerClass();
		back_btn = (ImageButton)getCurView().findViewById(R.id.alarm_time_back_btn);
		back_btn.setOnTouchListener(bottomTouchListenerClass);
		next_btn = (ImageButton)getCurView().findViewById(R.id.alarm_time_next_btn);
		next_btn.setOnTouchListener(bottomTouchListenerClass);
		
		main_layout = (RelativeLayout)getCurView().findViewById(R.id.alarm_time_background);
		int tmp_width = GlobalData.getBg_layout_width();
		int tmp_height = GlobalData.getBg_layout_height();
		Boolean debugFlag = (tmp_width > tmp_height);
		bg_layout = new AbsoluteLayout(getCurActivity());
		FrameLayout.LayoutParams bg_layout_params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT , FrameLayout.LayoutParams.FILL_PARENT);
		main_layout.addView(bg_layout, bg_layout_params);
		
		alarm_hour_label = (TextView)getCurView().findViewById(R.id.alarm_hour_label);
		alarm_min_label = (TextView)getCurView().findViewById(R.id.alarm_min_label);
		
		displayHour(GlobalData.getAlarmHour());
		displayMin(GlobalData.getAlarmMinute());
		
		ArrowButtonOnClickListener timeSetListener = new ArrowButtonOnClickListener();
		TouchListenerClass touchListener = new TouchListenerClass();
      	alarm_hour_up_btn = (ImageButton)getCurView().findViewById(R.id.alarm_hour_up_btn);
      	alarm_hour_down_btn = (ImageButton)getCurView().findViewById(R.id.alarm_hour_down_btn);
      	alarm_min_up_btn = (ImageButton)getCurView().findViewById(R.id.alarm_min_up_btn);
      	alarm_min_down_btn = (ImageButton)getCurView().findViewById(R.id.alarm_min_down_btn);
		
      	alarm_hour_up_btn.setOnTouchListener(touchListener);
      	alarm_hour_down_btn.setOnTouchListener(touchListener);
      	alarm_min_up_btn.setOnTouchListener(touchListener);
      	alarm_min_down_btn.setOnTouchListener(touchListener);
      	
      	DayTouchListenerClass dayTouchListenerClass = new DayTouchListenerClass();
      	day_btn = (ImageButton)getCurView().findViewById(R.id.alarm_time_day_btn);
      	day_btn.setOnTouchListener(dayTouchListenerClass);
		progressbar = (ProgressBar)getCurView().findViewById(R.id.alarm_time_progressbar);
		
		// Queues a redraw through handleMessage, which also reaches the parent's handler.
		this.getHandler().sendMessage(this.getHandler().obtainMessage(MESSAGE_DISPLAY_TIME));
		
	}	
	
	/**
	 * Drops view references so they can be collected. After this, changeTime finds no matching
	 * button and leaves the time unchanged.
	 */
	void contentRelease(){
		quit_btn = null;
		back_btn = null;
		back_btn_on = null;
		next_btn = null;
		main_layout = null;
		bg_layout = null;
		hour_up_btn = null;
		hour_down_btn = null;
		min_up_btn = null;
		min_down_btn = null;
		day_btn = null;
		hour_label = null;
		min_label = null;
		
		alarm_hour_label = null;
		alarm_min_label = null;
		alarm_hour_up_btn = null;
		alarm_hour_down_btn = null;
		alarm_min_up_btn = null;
		alarm_min_down_btn = null;
		System.gc();
	}
	private TextView addTextView(AbsoluteLayout parentlayout, int w, int h, int x, int y){
		TextView tv = null;
		tv = (TextView)addView(parentlayout, new TextView(getCurActivity()), w, h, x, y);
		return tv;
	}
	private ImageButton addImageButton(AbsoluteLayout parentlayout, int w, int h, int x, int y){
		ImageButton ib = null;
		ib = (ImageButton)addView(parentlayout, new ImageButton(getCurActivity()), w, h, x, y);
		return ib;
	}
	View addView(AbsoluteLayout parentlayout, View view, int w, int h, int x, int y){
        AbsoluteLayout.LayoutParams lp = null;
		Boolean bSuccess = false;
        int w_dp, h_dp, x_dp, y_dp;
        
        if(parentlayout != null && view != null && w >= 0 && h >=0 && x >= 0 && y >= 0){
        	w_dp = w * GlobalData.getBg_layout_width() / MAIN_LAYOUT_WIDTH;
        	h_dp = h * GlobalData.getBg_layout_height() / MAIN_LAYOUT_HEIGHT;
        	x_dp = x * GlobalData.getBg_layout_width() / MAIN_LAYOUT_WIDTH;
        	y_dp = y * GlobalData.getBg_layout_height() / MAIN_LAYOUT_HEIGHT;
        	lp = new AbsoluteLayout.LayoutParams(w_dp, h_dp, x_dp, y_dp);
        	parentlayout.addView(view, lp);
	    	bSuccess = true;
        }
        if(bSuccess == false){
        	view = null;
        }
		return view;
	}
	
	/**
	 * Same target as the quit button: the mode change comes first, then the parent's back
	 * handling, then the release.
	 */
	void BackKeyUp()
	{
		this.ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
		super.BackKeyUp();
		contentRelease();
	}

	
	public void handleMessage(Message msg){
		switch(msg.what) {
			case MESSAGE_DISPLAY_HOUR:
				displayHour(GlobalData.getAlarmHour());
				return;
			case MESSAGE_DISPLAY_MIN:
				displayMin(GlobalData.getAlarmMinute());
				return;
			case MESSAGE_DISPLAY_TIME:
				displayHour(GlobalData.getAlarmHour());
				displayMin(GlobalData.getAlarmMinute());
				break;
		}
		super.handleMessage(msg);
	}

	
	/**
	 * Runs on the repeat thread. It picks the step from the button stored by the touch listener,
	 * not from a parameter, and writes the result back to GlobalData. Redrawing is left to the
	 * message the thread sends next.
	 */
	void changeTime()
	{
		int hour = 0;
		int min = 0;
		ImageButton btn = GlobalData.getTimeSettingBtn();
		// The null check stops a null stored button from matching fields that contentRelease has
		// set to null.
		if((btn == alarm_hour_up_btn) && (btn != null)){
			hour = GlobalData.getAlarmHour();
			hour++;
			// Hours wrap: 23 up gives 24, which resets to 0; 0 down gives -1, which becomes 23
			// below.
			if(hour >= 24) hour = 0;
			GlobalData.setAlarmHour(hour);
		}
		else if((btn == alarm_hour_down_btn) && (btn != null)){
			hour = GlobalData.getAlarmHour();
			hour--;
			if(hour < 0) hour = 23;
			GlobalData.setAlarmHour(hour);
		}
		else if((btn == alarm_min_up_btn) && (btn != null)){
			min = GlobalData.getAlarmMinute();
			min++;
			// Minutes wrap the same way: 59 up becomes 0, and 0 down becomes 59.
			if(min >= 60) min = 0;
			GlobalData.setAlarmMinute(min);
		}
		else if((btn == alarm_min_down_btn) && (btn != null)){
			min = GlobalData.getAlarmMinute();
			min--;
			if(min < 0) min = 59;
			GlobalData.setAlarmMinute(min);
		}

	}	
	
	/**
	 * Out-of-range values are ignored, leaving mHour and the label as they were; 7 is drawn as
	 * "07".
	 */
	void displayHour(int hour)
	{
		if(hour >= 0 && hour < 24){
			mHour = hour;
			alarm_hour_label.setText(String.format("%02d", hour));
		}
	}
	
	/**
	 * Same rule for minutes: values outside 0 to 59 are dropped, and 5 shows as "05".
	 */
	void displayMin(int min)
	{
		if(min >= 0 && min < 60){
			mMin = min;
			alarm_min_label.setText(String.format("%02d", min));
		}
	}

 /**
  * A daemon thread, so it does not keep the process alive on its own.
  */
 class buttonThread extends Thread{
		volatile boolean bRun;
		public buttonThread(){
			super();
			this.setDaemon(true);
			bRun = true;
		}
		/**
		 * Sleeps before each step, so the first change comes 200 ms after the press. A release
		 * during that sleep still lets one step run before bRun is checked. So a quick tap gives
		 * one step, and a one-second hold gives about five.
		 */
		public void run(){
			while(bRun){
				try{
					// An interrupted sleep is ignored, and the step runs anyway.
					Thread.sleep(200);
				}catch(Exception e){
					
				}
				changeTime();
				// changeTime only updates GlobalData; this message makes handleMessage redraw both
				// labels.
				getHandler().sendMessage(getHandler().obtainMessage(MESSAGE_DISPLAY_TIME));
			}
		}
		public void onTerminate(){
			// Only read by the loop; volatile, so the loop sees it, but it may finish one more
			// step after this call.
			bRun = false;
		}
	}
 
 /**
  * Quit returns to the time-setting screen and then drops view references.
  */
 class QuitButtonClickAction implements View.OnClickListener{
	QuitButtonClickAction(){}
	public void onClick(View v) {
		ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
		contentRelease();
    }
 }
 /**
  * Drives the repeat thread: a press stores the button and starts a thread, and a release stops
  * it.
  */
 class TouchListenerClass implements View.OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton btn = (ImageButton)v;
			boolean ret = true;
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
				{
                    v.setPressed(false);
					mthread.onTerminate();
				}
                break;
				case MotionEvent.ACTION_DOWN: 
				{
					v.setPressed(true);
					// Stored before the thread starts, because changeTime reads the button from
					// GlobalData.
					GlobalData.setTimeSettingBtn(btn);
					// A thread still running for another held arrow is stopped first.
					if (mthread != null)
						mthread.onTerminate();
					mthread = new buttonThread();
					mthread.start();
				}
					
                break;
				// A cancelled gesture or a touch outside the view also stops the thread.
				case MotionEvent.ACTION_CANCEL: 
				case MotionEvent.ACTION_OUTSIDE: {
					mthread.onTerminate();
				}
					// falls through: the event is reported as not handled
				default:
					ret = false;
					break;
				// Returns true and leaves the thread running, so a finger sliding off the arrow
				// keeps stepping until the gesture ends.
				case MotionEvent.ACTION_MOVE: {
				}
                break;
			}
			return ret;
		}
	}
 class ArrowButtonOnClickListener implements View.OnClickListener{
	public void onClick(View v) {
		ImageButton btn = (ImageButton)v;
		if(btn == hour_up_btn)
		{
			int hour = mHour;
			hour++;
			if(hour >= 24) hour = 0;
			GlobalData.setAlarmHour(hour);
			displayHour(hour);	
		}
		if(btn == hour_down_btn)
		{
			int hour = mHour;
			hour--;
			if(hour < 0) hour = 23;
			GlobalData.setAlarmHour(hour);
			displayHour(hour);
		}
		if(btn == min_up_btn)
		{
			int min = mMin;
			min++;
			if(min >= 60) min = 0;
			GlobalData.setAlarmMinute(min);
			displayMin(min);
			
		}
		if(btn == min_down_btn)
		{
			int min = mMin;
			min--;
			if(min < 0) min = 59;
			GlobalData.setAlarmMinute(min);
			displayMin(min);
		}
	}
}
 
 /**
  * Navigates only on release: back opens the alarm volume screen, and next opens the alarm source
  * screen. Returning true on ACTION_DOWN is what lets the view receive the later ACTION_UP.
  */
 class BottomTouchListenerClass implements View.OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton btn = (ImageButton)v;
			boolean ret = true;
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
				{
					v.setPressed(false);
					Log.e("TAG", "ssss : " + v);
					if(btn == back_btn)
					{
						ChangeMode(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);						
					}
					else if(btn == next_btn)
					{
						ChangeMode(GlobalData.display_mode.ALARM_SRC_SETTING_MODE);
					}
				}
                break;
				case MotionEvent.ACTION_DOWN: 
				{
					v.setPressed(true);
					
					
				}
                break;
				case MotionEvent.ACTION_MOVE: {
		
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
  * Opens the alarm day screen on release. It consumes down and move events for the same reason as
  * the bottom buttons.
  */
 class DayTouchListenerClass implements View.OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
				{
					v.setPressed(false);
					ChangeMode(GlobalData.display_mode.ALARM_DAY_SETTING_MODE);
				}
                break;
				case MotionEvent.ACTION_DOWN: 
				{
					v.setPressed(true);
				}
                break;
				case MotionEvent.ACTION_MOVE: {
		
				}
                break;
				default:
					ret = false;
					break;
			}
			return ret;
		}
	}
 
	
}
