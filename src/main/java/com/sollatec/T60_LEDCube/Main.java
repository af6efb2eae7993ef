/*
 * Builds and drives the main screen. SetContent shows the layout, binds the buttons to one shared
 * touch listener and paints the state indicators from GlobalData. A button release, when Bluetooth
 * is connected and the power rules allow it, becomes a one-argument command sent through the
 * Bluetooth command service; a failed send starts a one-second retry timer. Handler messages store
 * the device's reported state in GlobalData and redraw the matching indicators. SetContent must
 * run before any touch or handler message, because every redraw uses the views it looks up.
 */
package com.sollatec.T60_LEDCube;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatec.T60_LEDCube.GlobalData.display_mode;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen object for the main display mode. Mode supplies the activity, view and handler, plus
 * shared widgets such as the volume controls, color button and progress bar, which are assigned
 * here without being declared.
 */
public class Main extends Mode
{
	private final static String TAG = "Main";
	/**
	 * Guards the extra debug logs in the touch and message handlers.
	 */
	private static final boolean D = true;
	
	
	/************* message 정의 *************/
	static public final int MESSAGE_USB_DISABLE = 0x10013;
	/**
	 * Public handler message codes; handleMessage below has one case for each code it reacts to.
	 */
	static public final int MESSAGE_POWER_ON = 0x10014;
	static public final int MESSAGE_SLEEP_ON = 0x10015;
	static public final int MESSAGE_TIMER_ON = 0x10016;
	static public final int MESSAGE_DISPLAY_ON   = 0x10017;
	
	static public final int MESSAGE_TEST = 0x10018;
	static public final int MESSAGE_GET_LAYOUT_SIZE = 0x10019;
	static public final int MESSAGE_DISPLAY_SLEEP_LABEL = 0x1001A;
	static public final int MESSAGE_ALARM_ON = 0x1001B;
	
	/**
	 * These four map to the enable-flag values used by setEnableFlag: A2DP 1, USB 2, radio 3, AUX
	 * 4.
	 */
	static public final int MESSAGE_ENABLE_FLAG_A2DP = 0x1001C;
	static public final int MESSAGE_ENABLE_FLAG_USB  = 0x1001D;
	static public final int MESSAGE_ENABLE_FLAG_RADIO= 0x1001E;
	static public final int MESSAGE_ENABLE_FLAG_AUX  = 0x1001F;
	static public final int MESSAGE_CHECK_CPU_VERSION = 0x10020;
		
	

	
	/************* key 정의 *************/
	public static final String KEY_USB_DISABLE = "usb_disable";
	public static final String KEY_DISPLAY_SLEEP_LABEL = "sleep_time";
	
	
	/************* view 정의 *************/

	LinearLayout main_bg;
	/**
	 * Each source has a plain image and an _on image. setEnableFlag(int) shows the _on image of
	 * the active source, and both images carry the same touch listener, so touching either one
	 * selects that source.
	 */
	ImageView radio_btn;
	ImageView radio_btn_on;
	ImageView usb_btn;
	ImageView usb_btn_on;
	ImageView aux_btn;
	ImageView aux_btn_on;
	ImageView a2dp_btn;
	ImageView a2dp_btn_on;	
	ImageView setting_btn;
	
	ImageView bt_Setting_btn;
	
	RelativeLayout a2dp_btn_layout;
	
	ImageView sleep_onoff_btn;
	ImageView sleep_onoff_btn_on;
	ImageView alarm_onoff_btn;
	ImageView alarm_enable_flag;
	
	TextView alarm_label;
	

	/**
	 * Small indicator icons for the active source; setEnableFlag() toggles them in step with the
	 * _on buttons.
	 */
	ImageView a2dp_enable_flag;
	ImageView usb_enable_flag;
	ImageView radio_enable_flag;
	ImageView aux_enable_flag;
	
	ImageView power_onoff_btn;
	ImageView power_enable_flag;
	/**
	 * timer_enable_flag follows the alarm flag in setTimerFlag, while sleep_enable_flag follows
	 * sleep_time in displaySleepTime.
	 */
	ImageView timer_enable_flag;
	ImageView sleep_enable_flag;
    TextView sleep_label;
    
	
	/************* variable 정의 *************/
	TNNBTDeviceConnect mTNNBTDeviceConnect;
	/**
	 * The sleep button cycles this through 0, 15, 30, 45, 60, 90 and 120 minutes. displaySleepTime
	 * shows the label only when the value is above zero.
	 */
	int sleep_time = 0;//값이 0은 sleep_flag_on이 false가 아니라, 메시지 받기전까지는 slee_time값을 알 수 없어서 0의 값을 임시로 사용한다.

	Timer back_key_long_pressed_timer;


	/**
	 * Only passes its arguments to Mode; no view fields are set until SetContent runs.
	 */
	Main(Activity act, display_mode cur_mode,int rsc) {
		super(act, cur_mode, rsc);
	}

	
	/**
	 * Lookup order matters here. Each helper called below writes to views that must already be
	 * found: setEnableFlag writes alarm_label and alarm_enable_flag, and displaySleepTime needs
	 * sleep_label and sleep_enable_flag.
	 */
	void SetContent() {
		super.SetContent();
		// Makes the mode's view the activity content before the lookups below search it.
		getCurActivity().setContentView(getCurView());

	      
		main_bg = (LinearLayout) getCurView().findViewById(R.id.main_bg);
		main_bg.setBackgroundResource(R.drawable.background);
		

		
		vol_icon = (ImageView) getCurView().findViewById(R.id.vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.vol_label);
		// The volume widgets come from Mode, and setVolumeResource needs them bound first.
		setVolumeResource();
	      
              		
	    // One listener instance serves the source, setting, power and sleep buttons and the alarm
	    // button. It tells them apart by comparing the touched view with these fields.
	    TouchListenerClass tl = new TouchListenerClass();
	    
	    radio_btn = (ImageView)getCurView().findViewById(R.id.radio_btn);
	    radio_btn.setOnTouchListener(tl);
	    
	    radio_btn_on = (ImageView)getCurView().findViewById(R.id.radio_btn_on);
	    radio_btn_on.setOnTouchListener(tl);
	    
	    usb_btn = (ImageView)getCurView().findViewById(R.id.usb_btn);
	    usb_btn.setOnTouchListener(tl);
	    
	    usb_btn_on = (ImageView)getCurView().findViewById(R.id.usb_btn_on);
	    usb_btn_on.setOnTouchListener(tl);
	    
	    aux_btn = (ImageView)getCurView().findViewById(R.id.aux_btn);
	    aux_btn.setOnTouchListener(tl);
	    
	    aux_btn_on = (ImageView)getCurView().findViewById(R.id.aux_btn_on);
	    aux_btn_on.setOnTouchListener(tl);
	    
	    a2dp_btn = (ImageView)getCurView().findViewById(R.id.a2dp_btn);
	    a2dp_btn.setOnTouchListener(tl);
	    
	    a2dp_btn_on = (ImageView)getCurView().findViewById(R.id.a2dp_btn_on);
	    a2dp_btn_on.setOnTouchListener(tl);
	      	    
	    setting_btn = (ImageView)getCurView().findViewById(R.id.setting_btn);
	    setting_btn.setOnTouchListener(tl);
	    
	    
	    power_onoff_btn = (ImageView)getCurView().findViewById(R.id.power_onoff_btn);
	    power_onoff_btn.setOnTouchListener(tl);
	      
        // The color button alone gets a click listener instead of the shared touch listener.
        color_btn = (ImageView)getCurView().findViewById(R.id.color_btn);
        ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
        color_btn.setOnClickListener(colorBtnOnClickAction);
	    
	    sleep_onoff_btn = (ImageView)getCurView().findViewById(R.id.sleep_onoff_btn);
	    sleep_onoff_btn.setOnTouchListener(tl);
	    sleep_onoff_btn_on = (ImageView)getCurView().findViewById(R.id.sleep_onoff_btn_on);
	    sleep_onoff_btn_on.setOnTouchListener(tl);
	    
	    alarm_label = (TextView)getCurView().findViewById(R.id.alarm_time_label);
	    
	    alarm_onoff_btn = (ImageView)getCurView().findViewById(R.id.alarm_btn);
	    // alarm_enable_flag is the _on image of the alarm button, shown while GlobalData reports
	    // the alarm on.
	    alarm_enable_flag = (ImageView)getCurView().findViewById(R.id.alarm_btn_on);
	    alarm_onoff_btn.setOnTouchListener(tl);
	      
	    a2dp_enable_flag = (ImageView)getCurView().findViewById(R.id.main_a2dp_enable);
	    usb_enable_flag = (ImageView)getCurView().findViewById(R.id.main_usb_enable);
	    radio_enable_flag = (ImageView)getCurView().findViewById(R.id.main_radio_enable);
	    aux_enable_flag = (ImageView)getCurView().findViewById(R.id.main_aux_enable);
	    // Runs once the four flag views and the alarm views are found. It also reads the power
	    // state, so with power off every source indicator stays hidden.
	    setEnableFlag();
	      
	    power_enable_flag = (ImageView)getCurView().findViewById(R.id.main_power_enable);
	    timer_enable_flag = (ImageView)getCurView().findViewById(R.id.main_timer_enable);
	    sleep_enable_flag = (ImageView)getCurView().findViewById(R.id.main_sleep_enable);
	    setTimerFlag();
	    
	    
	    sleep_label = (TextView)getCurView().findViewById(R.id.main_sleep_label);
	    // Stays hidden until displaySleepTime finds a sleep time above zero.
	    sleep_label.setVisibility(View.INVISIBLE);

	    
	    
	    requestPermissionDenial();	    
	    
		displaySleepTime();//sleep time 값을 labeling
		// Sets all eight segment flags in GlobalData to off and not blinking.
		init_segs();//seg를 off시켜준다.
		// Only records the disabled state in GlobalData; no view is changed by this call.
		disable_btn(usb_btn, GlobalData.isUsb_btn_disabled());
		// With power off, this also resets the stored enable flag to 0.
		display_power_onoff_btn_pressed();//onoff버튼의 상태에 따라서 주요버튼들의 visibility를 설정한다.

        progressbar = (ProgressBar) getCurView().findViewById(R.id.progressbar);
        
        // post queues both messages on the UI thread, so they are handled after the layout work
        // that follows setContentView.
        aux_btn.post(new Runnable(){
        	@Override
        	public void run() {
        		mHandler.sendMessage(mHandler.obtainMessage(T60LEDCubeActivity.MESSAGE_GET_FRAMEBAR_HEIGHT));
        		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_LAYOUT_SIZE));
        	}});
        
        bt_Setting_btn = (ImageView)getCurView().findViewById(R.id.bt_Setting_btn);
        BTSettingButtonTouchAction btSetBtnClickAction = new BTSettingButtonTouchAction();
        bt_Setting_btn.setOnTouchListener(btSetBtnClickAction);
    		
        GlobalData.loadLastSongInfo();
	}
	


    /**
     * Drops the view references when this screen is left, so the old layout can be collected, then
     * asks for a garbage collection. Methods that touch these views must not run again until
     * SetContent binds them anew.
     */
    void contentRelease() 
    {
		Log.e(TAG, "contentRelease");
    	
    	main_bg = null;
    	vol_icon = null;
    	vol_down_btn = null;
    	vol_up_btn = null;
    	vol_label = null;
    	radio_btn = null;
    	radio_btn_on = null;
    	usb_btn = null;
    	usb_btn_on = null;
    	aux_btn = null;
    	aux_btn_on = null;
    	a2dp_btn = null;
    	a2dp_btn_on = null;
    	
    	setting_btn = null;
    	
    	power_onoff_btn = null;
    	color_btn = null;
    	sleep_onoff_btn = null;
    	sleep_onoff_btn_on = null;
    			
    	
    	alarm_onoff_btn = null;
      
    	power_enable_flag = null;
    	timer_enable_flag = null;
    	sleep_enable_flag = null;
    	
		bt_Setting_btn = null;
    		    		    	    	    	
    	System.gc();
    }
    
    //alarm icon display
    private void setTimerFlag(){
    	// Uses the alarm flag, not the separate timer flag that setTimerOn changes.
    	if(GlobalData.isAlarmOn()) timer_enable_flag.setVisibility(View.VISIBLE);
    	else timer_enable_flag.setVisibility(View.INVISIBLE);
    }
    
    
    /**
     * Redraws both indicator sets from the flag stored in GlobalData. It hides the four small
     * icons, shows the one for flag 1 to 4 when power is on, then lets setEnableFlag(int) do the
     * same for the _on buttons. For example, flag 3 with power on shows radio_enable_flag and
     * radio_btn_on, while flag 0 or any value outside 1 to 4 leaves all hidden.
     */
    private void setEnableFlag(){
    	a2dp_enable_flag.setVisibility(View.INVISIBLE);
    	usb_enable_flag.setVisibility(View.INVISIBLE);
    	radio_enable_flag.setVisibility(View.INVISIBLE);
    	aux_enable_flag.setVisibility(View.INVISIBLE);
    	
    	// With power off the empty branch keeps every icon hidden.
    	if(!GlobalData.isPowerOn()){
    	}else{
    		switch(GlobalData.getEnableFlag()){
    		case 1:
    			a2dp_enable_flag.setVisibility(View.VISIBLE);
    			break;
    		case 2:
    			usb_enable_flag.setVisibility(View.VISIBLE);
    			break;
    		case 3:
    			radio_enable_flag.setVisibility(View.VISIBLE);
    			break;
    		case 4:
    			aux_enable_flag.setVisibility(View.VISIBLE);
    			break;
    		default:
    			break;
    		}
    	}
    	
    	setEnableFlag(GlobalData.getEnableFlag());
    	
    }
    
    
    /**
     * Hides all four _on buttons, shows the one matching enableFlag when power is on, then
     * refreshes the alarm label and icon. The argument, not GlobalData, picks the button, so a
     * caller that needs the flag kept stores it in GlobalData first.
     */
    private void setEnableFlag(int enableFlag){
		Log.e(TAG, "setEnableFlag");
    	a2dp_btn_on.setVisibility(View.INVISIBLE);
    	usb_btn_on.setVisibility(View.INVISIBLE);
    	aux_btn_on.setVisibility(View.INVISIBLE);
    	radio_btn_on.setVisibility(View.INVISIBLE);
    	
    	if(!GlobalData.isPowerOn()){
    	}else{
    		switch(enableFlag){
    		case 1:
    			a2dp_btn_on.setVisibility(View.VISIBLE);
    			break;
    		case 2:
    			usb_btn_on.setVisibility(View.VISIBLE);
    			break;
    		case 3:
    			radio_btn_on.setVisibility(View.VISIBLE);
    			break;
    		case 4:
    			aux_btn_on.setVisibility(View.VISIBLE);
    			break;
    		default:
    			break;
    		}
    	}
    	
    	//알람 설정
        int hh = GlobalData.getAlarmHour();
        int mm = GlobalData.getAlarmMinute();
        // Each part is padded to two digits; for example, hour 7 and minute 5 give 07:05.
        String str = String.format("%02d", hh) + ":";
        str += String.format("%02d", mm);
        alarm_label.setText(str);
        
	    if(GlobalData.isAlarmOn()) alarm_enable_flag.setVisibility(View.VISIBLE);
	    else alarm_enable_flag.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Called on resume to repaint the source indicators from GlobalData.
     */
    void onResumAction() {
        
        AudioManager amanager = (AudioManager)getCurActivity().getSystemService(
            Context.AUDIO_SERVICE);
        
		setEnableFlag();
		
		if (amanager.isBluetoothA2dpOn())
		{
		} 
    }
    
    /**
     * Builds one off, non-blinking Seg and hands it to all eight segment setters.
     */
    private void init_segs()
    {
    	GlobalData.Seg flag = new GlobalData.Seg();
		flag.on = false;
		flag.blink = false;
		GlobalData.setAF_flag(flag);
		GlobalData.setPTY_flag(flag);
		GlobalData.setTA_flag(flag);
		GlobalData.setTP_flag(flag);
		GlobalData.setEON_flag(flag);
		GlobalData.setREG_flag(flag);
		GlobalData.setST_flag(flag);
		GlobalData.setAMS_flag(flag);
    }
   
   /**
    * State shared between retry_sendMessage and its timer task. The task reads msg_hdr and msg_arg
    * each time it fires, and retry counts the attempts of the current timer.
    */
   private int msg_hdr;
   private int msg_arg;
   /**
    * The running retry timer, kept so that a new retry can cancel it; null when no retry runs.
    */
   private Timer retry_send_timer = null;
   private int retry = 0;
   
    /**
     * Resends a command once per second after a failed send, with the screen made untouchable
     * until it ends. It stops after a successful send or once retry passes 5, so at most six
     * attempts; it then posts MESSAGE_TOUCHABLE to restore touch and MESSAGE_SHOW_PROGRESSBAR to
     * hide the progress bar.
     */
    void retry_sendMessage(int hdr, int arg) {
    	// Touch stays off until the task posts MESSAGE_TOUCHABLE, so presses made during the
    	// retries are ignored.
    	GlobalData.setTouchable(getCurActivity(), false);
    	
    	// These are fields, not captured locals, so the most recent call decides what is sent; the
    	// previous timer is cancelled below.
    	msg_hdr = hdr;
    	msg_arg = arg;
    	
		final Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run(){
				// The argument array is rebuilt on each tick from the current field values.
				int[] arg = {msg_arg};
				boolean ret = GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, msg_hdr, arg, 1);
				retry++;
				// For example, five failed sends leave retry at 5 and the timer keeps going. The
				// sixth attempt makes it 6, which ends the retries whatever the result.
				if(ret || retry > 5){
					timer.cancel(); // its own timer only: a later call may have started another
					if(retry_send_timer == timer)
						retry_send_timer = null;
					retry = 0;
					
					Message msg = getHandler().obtainMessage(MESSAGE_TOUCHABLE);                    				
					Bundle dt = new Bundle();
					dt.putBoolean(KEY_TOUCHABLE, true);
					msg.setData(dt);
					getHandler().sendMessage(msg);
					msg = getHandler().obtainMessage(MESSAGE_SHOW_PROGRESSBAR);
					dt = new Bundle();
					dt.putBoolean(KEY_SHOW_PROGRESS, false);
					msg.setData(dt);
					getHandler().sendMessage(msg);
				}
				
			}
		};
		
		// Cancelling first keeps a single retry timer alive. The cancelled task never reaches its
		// cleanup, so only the new task restores touch and hides the bar.
		if(retry_send_timer != null){
			retry_send_timer.cancel();
			retry_send_timer = null;
		}
		// Reset after cancelling, so the new timer gets its full six attempts.
		retry = 0;
		retry_send_timer = timer;
		// The first retry comes one second after the failed send, then one every second.
		retry_send_timer.schedule(task, 1000, 1000);        	
    }
    
    // true when BT is connected: the command was sent or queued for retry
    boolean sendMessageForModeChange(int msg) {
    	boolean ret = true;
    	if(GlobalData.isBTConnected()) {
    		int arg[] = {msg};
    		boolean sent = GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 1);
    		// A failed first send passes the same header and argument to the retry timer.
    		if(sent == false)
    			retry_sendMessage(TNN860Cmd.MainMode.ModeChange.HEADER_TO860, msg);
    	}
    	else {
    		// Without a connection nothing is sent or queued, and the caller does not show the
    		// progress bar.
    		ret = false;
    	}
    	
    	return ret;
    }
    
        
    /**
     * Same contract as sendMessageForModeChange, but with command header
     * TOUCHED_POSITION_HEADER_TO860 for button presses (power, alarm).
     */
    boolean sendMessageForBtnTouched(int msg) {
    	boolean ret = true;
    	if(GlobalData.isBTConnected()) {
    		int arg[] = {msg};
    		boolean sent = GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.TOUCHED_POSITION_HEADER_TO860, arg, 1);
    		if(sent == false)
    			retry_sendMessage(TNN860Cmd.MainMode.TOUCHED_POSITION_HEADER_TO860, msg);
    	}
    	else {
    		ret = false;
    	}
    	
    	return ret;
    }   
    
    
    /**
     * Same contract as sendMessageForModeChange, but with command header SLEEP_TIME_HEADER_TO860;
     * the argument is the sleep time in minutes.
     */
    boolean sendMessageForSleepTime(int msg) {
    	boolean ret = true;
    	if(GlobalData.isBTConnected()) {
    		int arg[] = {msg};
    		boolean sent = GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.SLEEP_TIME_HEADER_TO860, arg, 1);
    		if(sent == false)
    			retry_sendMessage(TNN860Cmd.MainMode.SLEEP_TIME_HEADER_TO860, msg);
    	}
    	else {
    		ret = false;
    	}
    	
    	return ret;  	
    	
    }
        
    
    /**
     * Gives a pressed look on ACTION_DOWN and acts on ACTION_UP, but only when the finger lifts
     * inside the view. The rules are checked in order: with no Bluetooth link the connect prompt
     * opens; with power off every button except power and color is refused; otherwise the touched
     * view picks the command.
     */
    class TouchListenerClass implements View.OnTouchListener
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
    		boolean ret = true;
    		View btn = v;

    		switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			if(btn == color_btn) v.setPressed(true);
    			else startAnimation(btn);
    			break;
    		case MotionEvent.ACTION_UP:
    			
    			// Stores the background layout size in GlobalData on every release, before any
    			// button check.
    			GlobalData.setBg_layout_height(main_bg.getHeight());
    			GlobalData.setBg_layout_width(main_bg.getWidth());
    			
    			Log.e(TAG, "w-"+main_bg.getWidth()+ " h-" + main_bg.getHeight());
    	    	
    			if(btn == color_btn) v.setPressed(false);
    			else stopAnimation(btn);
    			
    	        // The bounds use the view's own coordinates, as getX and getY do, so a release
    	        // that slid off the button does nothing.
    	        Rect bound = new Rect(0, 0, btn.getWidth(), btn.getHeight()); 
    	    	
    	        if(bound.contains((int)event.getX(), (int)event.getY())) {
    	        	if(!GlobalData.isBTConnected()){
    	        		display_connect_device();
    	        	}else{
    	        		if(!GlobalData.isPowerOn()){
    	        			if(btn != power_onoff_btn && btn != color_btn) {
    	        				display_toast("Please Power On");
    	        				// break leaves the switch, so ret stays true and the event counts
    	        				// as handled.
    	        				break;
    	        			}
    	        		}
    	        		
    	              	if(btn == radio_btn || btn == radio_btn_on) {
    	            		
    	            		if(GlobalData.isBTConnected()) {
    	            			// The bar appears only if the command went out or was queued for
    	            			// retry. It is hidden later by showProgressBar(false), called from
    	            			// handleMessage or after the retry task posts its message.
    	            			if(sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_RADIO_MODE_TO860)) showProgressBar(true);
    	            		}
    	            		else {
    	            			ChangeMode(display_mode.RADIO_MODE);
    	            		}
    	            	}
        				else if(btn == usb_btn || btn == usb_btn_on) {        			
    	            		if(GlobalData.isBTConnected()) {
    	            			// A disabled USB button refuses the press with a toast and returns
    	            			// false.
    	            			if(!GlobalData.isUsb_btn_disabled()) {
    	            				if(sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_USB_MODE_TO860)){
    	            					showProgressBar(true);
    	            				}
    	            			}
    	            			else {
    	            				display_toast("Please connect a USB device");
    	            				ret = false;
    	            			}
    	            		}
    	            		else {
    	            			if(!GlobalData.isUsb_btn_disabled()) {
    	            				ChangeMode(display_mode.USB_MODE);
    	            			}
    	            			else {
    	            				ret = false;
    	            			}
    	            		}
    	            	}
    	            	else if(btn == aux_btn || btn == aux_btn_on) {
    	            		
    	            		if(GlobalData.isBTConnected()) {
    	            			if(sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_AUX_MODE_TO860)) {
    	            				showProgressBar(true);
    	            			}
    	            		}
    	            		else{
    	            			ChangeMode(display_mode.AUX_MODE);
    	            		}
    					}
    					else if(btn == a2dp_btn|| btn == a2dp_btn_on) {
    	            		
    	            		if(GlobalData.isBTConnected()) {
    	            			sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_A2DP_MODE_TO860);
    	            			showProgressBar(true);
    	            		}        	            		
    	            		else{
    	            				ChangeMode(display_mode.A2DP_MODE);    	            			
    	            		}        	            		
    	            	}
    	            	else if(btn == setting_btn) {
    	            		
    	            		// Switches to the time setting mode locally; nothing is sent to the
    	            		// device.
    	            		ChangeMode(display_mode.TIME_SETTING_MODE);
    	            	}
    	            	else if(btn == power_onoff_btn) {
    	            		if(GlobalData.isBTConnected()) {
    	            			// Marks a power change in progress, so showProgressBar keeps the
    	            			// bar up until MESSAGE_POWER_ON clears the mark. Clearing the
    	            			// first-touch mark lets that later hide go through.
    	            			if(sendMessageForBtnTouched(TNN860Cmd.MainMode.TOUCHED_POSITION_ARG_POWER_TO860)) {
        	            			GlobalData.setStartingPowerOn(true);
        	            			GlobalData.setFirstTouchAfterConnection(false);
        	            			showProgressBar(true);
    	            			}
    	            		}
    	            		else {
        	            		if(GlobalData.isPowerOn() == true){        	            			
        	            			GlobalData.setPowerOn(false);
        	            		}
        	            		else{
        	            			GlobalData.setPowerOn(true);
        	            		}
    	            		}
    	            	}
    	              	else if(btn == sleep_onoff_btn || btn == sleep_onoff_btn_on) {
    	            		// Steps to the next value in the cycle 0, 15, 30, 45, 60, 90, 120 and
    	            		// back to 0. For example, 45 becomes 60, and 120 turns sleep off. A
    	            		// value outside the cycle is kept unchanged.
    	            		int time = sleep_time;
    	            		if(time == 0) time = 15;
    	            		else if(time == 15) time = 30;
    	            		else if(time == 30) time = 45;
    	            		else if(time == 45) time = 60;
    	            		else if(time == 60) time = 90;
    	            		else if(time == 90) time = 120;
    	            		else if(time == 120) time = 0;
    	            		
    	            		// When connected, sleep_time is left as it is here;
    	            		// MESSAGE_DISPLAY_SLEEP_LABEL later copies in the value held by
    	            		// GlobalData.
    	            		if(GlobalData.isBTConnected()) {
    	            			if(sendMessageForSleepTime(time)) {
    	            				if(D) Log.e("main", "sendMessageForSleepTime");
    	            			}
    	            		}
    	            		else {
    	            			sleep_time = time;
    	            			displaySleepTime();
    	            		}
        	            }
    	            	
    	            	else if(btn == alarm_onoff_btn) {
    	            		if(GlobalData.isBTConnected()) {
    	            			if(sendMessageForBtnTouched(TNN860Cmd.MainMode.TOUCHED_POSITION_ARG_ALARM_TO860)) {
    	            				if(D) Log.e("main", "alarm button_action_up");
    	            			}
    	            		}
    	            		else {
    	            			
    	            			if(GlobalData.isTimerOn()) {
    	            				GlobalData.setTimerOn(false);
    	            			}
    	            			else {
    	            				GlobalData.setTimerOn(true);
    	            			}
        	            		display_alarm_onoff_btn_pressed();
    	            		}
        	            }
    	              	else if(btn == color_btn){
    	              		v.setPressed(false);
    	              		if(GlobalData.isBTConnected())
    	              			sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_COLOR_MODE_TO860);        		
    					}    		 				
    	        	}
    	        }
    			break;
    		// A move keeps the pressed look; the bounds check on release decides whether anything
    		// happens.
    		case MotionEvent.ACTION_MOVE:
    			break;
    		// Cancel or outside ends the pressed animation and, by falling into default, reports
    		// the event as not handled.
    		case MotionEvent.ACTION_CANCEL:
    		case MotionEvent.ACTION_OUTSIDE:
    			stopAnimation(btn);
    			// fall through
    		default:
    			ret = false;
    			break;
    		}

			return ret;
		}
	}

    /**
     * With power on, this shows the power icon and sets the power-start mark; with power off, it
     * stores enable flag 0 so that no source indicator shows. Called from SetContent with power
     * on, the mark stays set until MESSAGE_POWER_ON clears it, and hide requests before then are
     * ignored.
     */
    void display_power_onoff_btn_pressed() {
    	if(GlobalData.isPowerOn() == true){
    		power_enable_flag.setVisibility(View.VISIBLE);
    		GlobalData.setStartingPowerOn(true);
    	}
    	else{    		
    		GlobalData.setEnableFlag(0);
    		setEnableFlag(0);
    		power_enable_flag.setVisibility(View.INVISIBLE);
    	}
    	
    	setEnableFlag();
    }
    
    /**
     * The small sleep icon and the sleep button's _on image both follow GlobalData's sleep flag.
     */
    void display_sleep_onoff_btn_pressed() {
    	if(GlobalData.isSleepOn()) {
    		sleep_enable_flag.setVisibility(View.VISIBLE);
    		sleep_onoff_btn_on.setVisibility(View.VISIBLE);
    	}
    	else{ 
    		sleep_enable_flag.setVisibility(View.INVISIBLE);
    		sleep_onoff_btn_on.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Redraws the alarm time label and alarm icon from GlobalData. Both alarm button taps and the
     * MESSAGE_ALARM_ON and MESSAGE_TIMER_ON messages use it.
     */
    void display_alarm_onoff_btn_pressed() {
        int hh = GlobalData.getAlarmHour();
        int mm = GlobalData.getAlarmMinute();
        String str = String.format("%02d", hh) + ":";
        str += String.format("%02d", mm);
        alarm_label.setText(str);

	    if(GlobalData.isAlarmOn()) alarm_enable_flag.setVisibility(View.VISIBLE);
	    else alarm_enable_flag.setVisibility(View.INVISIBLE);
    	
    	if(GlobalData.isAlarmOn()) {
    		alarm_enable_flag.setVisibility(View.VISIBLE);
    	}
    	else {
    		alarm_enable_flag.setVisibility(View.INVISIBLE);    		
    	}
    }    
    
    /**
     * A request to show always goes through. A request to hide goes through only when neither a
     * power change nor the first touch after connecting is in progress. For example, after a power
     * press the MESSAGE_DISPLAY_ON hide is dropped, while MESSAGE_POWER_ON clears the power mark
     * first and then hides.
     */
    void showProgressBar(boolean show) {
    	
    	//power on/off 버튼으로 시작된 경우 : ChangeModeActivity.MESSAGE_POWER_ON 으로 끝남
    	if(show || GlobalData.isStartingPowerOn() == false) {
    		//최초 접속후 첫 클릭시 접속 하느라 나오는 progressbar와 구분을 위해 
    		if(show || GlobalData.isFirstTouchAfterConnection() == false) {
    			// Looked up again if still null, so the Mode call below has a bar to act on.
    			if(progressbar == null){
    				progressbar = (ProgressBar) getCurView().findViewById(R.id.progressbar);    				
    			}
    			super.showProgressBar(show);
    		}
    	}
    }
    
    /**
     * Only the USB button can report disabled; every other button gives false.
     */
    boolean is_btn_disabled(ImageButton btn){
    	boolean disable = false;
    	if(btn == usb_btn){
    		if(GlobalData.isUsb_btn_disabled())
    			disable = true;
    	}
    	
    	return disable;
    }
    
    /**
     * Stores the USB disabled state in GlobalData only; other buttons are ignored and no view
     * changes.
     */
    void disable_btn(ImageView btn, boolean disable){
    	if(btn == usb_btn){
    		if(disable){
    			GlobalData.setUsb_btn_disabled(true);
    		}else{
    			GlobalData.setUsb_btn_disabled(false);
    		}
    	}
    }
    
    /************** Handler 함수 부분 *********************/
    public void handleMessage(Message msg)
    {
    	// Each case updates GlobalData or repaints from it. Afterwards every message, handled here
    	// or not, also goes to Mode's handleMessage.
    	switch (msg.what) {
    	
    		case A2DPPlay.MESSAGE_NEXT_TRACK :
    			if(D) Log.e("a2dp", "get message --- 3-1/" + msg);
		    	break;
		    		
		    case MESSAGE_USB_DISABLE :
		    	{
		    		android.util.Log.e("main", "USB_DISABLE:");
		    		GlobalData.setUsb_btn_disabled(msg.getData().getBoolean(KEY_USB_DISABLE));
		      		// The USB state is applied to the screen only while this mode is the one
		      		// displayed.
		      		if(GlobalData.getCurrentDisplayMode() == getCurDisplayMode() ) {
		      			disable_btn(usb_btn, GlobalData.isUsb_btn_disabled());
		      		}
		    	}
	    		break;
	    		
	    	case MESSAGE_POWER_ON :
	    	{
	    		// Runs on the UI thread through the power button's queue. The power mark must be
	    		// cleared before showProgressBar(false), or the hide would be ignored.
	    		power_onoff_btn.post(new Runnable() { 
					 @Override 
					 public void run() { 
						display_power_onoff_btn_pressed();
						GlobalData.setStartingPowerOn(false);
						showProgressBar(false);
					 } 
				});
	    	}
	    	break;
	    	case MESSAGE_SLEEP_ON :
	    		display_sleep_onoff_btn_pressed();
	    		break;
	    	case MESSAGE_ALARM_ON :
	    	case MESSAGE_TIMER_ON :
	    		display_alarm_onoff_btn_pressed();
	    		break;
	
		    	case MESSAGE_DISPLAY_ON :
		    	{
		    		if(D) Log.e("main", "-------------------");
		    		// Hides the bar unless a power change is in progress; in that case the hide
		    		// waits for MESSAGE_POWER_ON.
		    		if(!GlobalData.isStartingPowerOn())
		    			showProgressBar(false);
		    	}
		    		break;
			    case MESSAGE_TEST :
			    	
			    	break;
			    case MESSAGE_DISPLAY_SLEEP_LABEL :
			    	// Copies the device's value into sleep_time, so the next sleep press continues
			    	// the cycle from it.
			    	sleep_time = GlobalData.getSleep_time();
			    	displaySleepTime();
			    	break;
			    case MESSAGE_ENABLE_FLAG_A2DP :
			    	// The flag is stored before the repaint, so later setEnableFlag() calls, such
			    	// as the one on resume, keep it.
			    	GlobalData.setEnableFlag(1);
			    	setEnableFlag(1);
			    	break;
			    case MESSAGE_ENABLE_FLAG_USB :
			    	GlobalData.setEnableFlag(2);
			    	setEnableFlag(2);
			    	break;
			    case MESSAGE_ENABLE_FLAG_RADIO :
			    	GlobalData.setEnableFlag(3);
			    	setEnableFlag(3);
			    	break;
			    case MESSAGE_ENABLE_FLAG_AUX :
			    	GlobalData.setEnableFlag(4);
			    	setEnableFlag(4);
			    	break;
			    case MESSAGE_CHECK_CPU_VERSION :
			    	checkCPUVersion();
			    	break;
	    	default :
		     	 break;
		    }
		
			super.handleMessage(msg);
	    }
    
    /**
     * Builds a version number as major plus minor/100, so major 1 and minor 5 give 1.05, and logs
     * it when it is lower than default_cpu_version.
     */
    void checkCPUVersion() {
		float tmpRcvFloat = GlobalData.getCPUVersionMa() + (float)GlobalData.getCPUVersionMi()/(float)100;
		if( GlobalData.default_cpu_version > tmpRcvFloat ) {
			int major = (int)(GlobalData.default_cpu_version);
			int minor =  (int)((GlobalData.default_cpu_version*100) % 100);
			
			Log.e(TAG, "cur f/w ver : " + tmpRcvFloat);
		}
	}
    
    void BackKeyDown() {
    	super.BackKeyDown();
    }
   
    void BackKeyUp() {
		// Sends MESSAGE_FINISH_APP before the base class handles the key release.
		getHandler().sendMessage(getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_FINISH_APP));
        
    	super.BackKeyUp();
    }
    
    
    /**
     * Sends SLEEP_TIME_HEADER_TO860 of CMD.TIMER_SETTING, unlike the mode commands that use
     * CMD.MAIN_MODE. A negative time or no connection returns false without sending.
     */
    boolean sendSleepMessage(int time_min){ 
    	boolean retval = false;
    	
    	if(time_min >= 0) {
    		if(GlobalData.isBTConnected()) {
    			int arg[] = {time_min};
    			// retval is the send result itself; unlike the MAIN_MODE helpers, a failed send is
    			// not retried.
    			retval = GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TIMER_SETTING, TNN860Cmd.TimerSettingMode.SLEEP_TIME_HEADER_TO860, arg, 1);
    		}
    	}
    	
    	return retval;
    }
    
    /**
     * Any positive sleep_time shows the icon and a label with the minute count, so 45 shows 45;
     * zero or below hides both.
     */
    void displaySleepTime(){
    	if(sleep_time > 0 ){
    		sleep_enable_flag.setVisibility(View.VISIBLE);
    		sleep_label.setText(String.format("%d", sleep_time));
    		sleep_label.setVisibility(View.VISIBLE);
    	}else{
    		sleep_enable_flag.setVisibility(View.INVISIBLE);
    		sleep_label.setVisibility(View.INVISIBLE);
    	}
    }
    /**
     * Request code sent with the permission request, for matching the result in the activity's
     * callback.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
    /**
     * Asks for read and write storage together when either one is missing.
     */
    private void requestPermissionDenial() {

    	// storage permissions
 		if ( (ContextCompat.checkSelfPermission(mCurActivity,
 				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) ||
 				(ContextCompat.checkSelfPermission(mCurActivity,
 	 				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
 				) {
 			// Request only when no explanation is to be shown for either permission
 			if (!ActivityCompat.shouldShowRequestPermissionRationale(mCurActivity,
 					Manifest.permission.READ_EXTERNAL_STORAGE) &&
 					!ActivityCompat.shouldShowRequestPermissionRationale(mCurActivity,
 							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
 				ActivityCompat.requestPermissions(mCurActivity,
 						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
 						Manifest.permission.WRITE_EXTERNAL_STORAGE},
 						MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
 			}
 		}
    }

    // opens the system Bluetooth settings
    class BTSettingButtonTouchAction implements View.OnTouchListener
    {
    	/**
    	 * Gives a pressed look on down. On release it opens the system Bluetooth settings wherever
    	 * the finger lifts, with no bounds check, and every event is consumed.
    	 */
    	@Override
    	public boolean onTouch(View v, MotionEvent event)
    	{
    		switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			v.setPressed(true);
    			break;
    		case MotionEvent.ACTION_UP:
    			v.setPressed(false);
    			Intent intentBluetooth = new Intent();
    			intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
    			mCurActivity.startActivity(intentBluetooth);
    			break;
    		default:
    			break;
    		}
    		return true;
    	}
    }
}
