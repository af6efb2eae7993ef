/*
 * Shows and edits a mode value (1 to 3) and an hour count held in GlobalData, on a screen built
 * from pairs of plain and "_on" image views. SetContent binds the views, wires the touch listeners
 * and draws the current state once. A release on a mode button or arrow writes the new value to
 * GlobalData through changeAPD, then saveCurrentSetting reads it back and sends it over Bluetooth.
 * displayAPD redraws from GlobalData when SetContent runs or when MESSAGE_DISPLAY_APD arrives.
 * Quit, back and MESSAGE_APD_MODE all switch to TIME_SETTING_MODE.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class APD extends Mode
{
	/**
	 * Each control has a plain view and an "_on" view; the "_on" one is made visible to show the
	 * selected mode or a pressed arrow.
	 */
	ImageView apd_psd_mode_btn, apd_psd_mode_btn_on, apd_stb_mode_btn,
	apd_stb_mode_btn_on, apd_off_mode_btn, apd_off_mode_btn_on, quit_btn, apd_left_arrow, apd_left_arrow_on, apd_right_arrow, apd_right_arrow_on;
	LinearLayout main_bg;
	TextView apd_time_label;
	/**
	 * Both codes are read in handleMessage; any other code goes straight to the base Mode handler.
	 */
	public static final int MESSAGE_DISPLAY_APD = 0xAB002;
	public static final int MESSAGE_APD_MODE = 0xAB003;
	
	
	APD(Activity act, GlobalData.display_mode mode, int sound_res_id)
	{
		super(act, mode, sound_res_id);
	}
	
	@Override
	void SetContent()
	{
		// The base call must run first, because every lookup below goes through getCurView().
		super.SetContent();
		getCurActivity().setContentView(getCurView());
		
		main_bg = (LinearLayout) getCurView().findViewById(R.id.apd_main_bg);
		main_bg.setBackgroundResource(R.drawable.background_apd);
		// These volume fields come from Mode and must be bound before setVolumeResource() uses
		// them.
		vol_icon = (ImageView) getCurView().findViewById(R.id.apd_vol_icon);
		vol_down_btn = (ImageView) getCurView().findViewById(R.id.apd_vol_down_btn);
		vol_up_btn = (ImageView) getCurView().findViewById(R.id.apd_vol_up_btn);
		vol_label = (TextView) getCurView().findViewById(R.id.apd_vol_label);
		setVolumeResource();
		quit_btn = (ImageView) getCurView().findViewById(R.id.apd_quit_btn);
		QuitButtOnTouchAction quitBtnClickAction = new QuitButtOnTouchAction();
		quit_btn.setOnTouchListener(quitBtnClickAction);
		color_btn = (ImageView) getCurView().findViewById(R.id.apd_color_btn);
		ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
		color_btn.setOnClickListener(colorBtnOnClickAction);
		TouchListenerClass touchListener = new TouchListenerClass();
		apd_psd_mode_btn = (ImageView) getCurView().findViewById(R.id.apd_psd_mode_btn);
		apd_psd_mode_btn_on = (ImageView) getCurView().findViewById(R.id.apd_psd_mode_btn_on);
		apd_stb_mode_btn = (ImageView) getCurView().findViewById(R.id.apd_stb_mode_btn);
		apd_stb_mode_btn_on = (ImageView) getCurView().findViewById(R.id.apd_stb_mode_btn_on);
		apd_off_mode_btn = (ImageView) getCurView().findViewById(R.id.apd_off_mode_btn);
		apd_off_mode_btn_on = (ImageView) getCurView().findViewById(R.id.apd_off_mode_btn_on);
		apd_left_arrow = (ImageView) getCurView().findViewById(R.id.apd_left_arrow);
		apd_left_arrow_on = (ImageView) getCurView().findViewById(R.id.apd_left_arrow_on);
		apd_right_arrow = (ImageView) getCurView().findViewById(R.id.apd_right_arrow);
		apd_right_arrow_on = (ImageView) getCurView().findViewById(R.id.apd_right_arrow_on);
		apd_time_label = (TextView) getCurView().findViewById(R.id.apd_time_label); 
		
		// Plain and "_on" views share one listener, so a touch counts the same whichever of the
		// pair is showing.
		apd_psd_mode_btn.setOnTouchListener(touchListener);
		apd_psd_mode_btn_on.setOnTouchListener(touchListener);
	    apd_stb_mode_btn.setOnTouchListener(touchListener);
		apd_stb_mode_btn_on.setOnTouchListener(touchListener);
		apd_off_mode_btn.setOnTouchListener(touchListener);
		apd_off_mode_btn_on.setOnTouchListener(touchListener);
		apd_left_arrow.setOnTouchListener(touchListener);
		apd_left_arrow_on.setOnTouchListener(touchListener);
		apd_right_arrow.setOnTouchListener(touchListener);
		apd_right_arrow_on.setOnTouchListener(touchListener);
		
		// Draws the stored mode and hours as soon as the screen opens.
		displayAPD();

	
	}
	
	@Override
	void contentRelease()
	{
		// Drops the view references so the old layout can be collected once the mode changes.
		main_bg = null;
		quit_btn = null;
		apd_psd_mode_btn = null;
		apd_psd_mode_btn_on = null;
		apd_stb_mode_btn = null;
		apd_stb_mode_btn_on = null;
		apd_off_mode_btn = null;
		apd_off_mode_btn_on = null;
		apd_left_arrow = null;
		apd_left_arrow_on = null;
		apd_right_arrow = null;
		apd_right_arrow_on = null;
		System.gc();
	}
	
	@Override
	void BackKeyUp()
	{
		// Views are released before the switch, and the base back handling runs last.
		contentRelease();
		ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
		super.BackKeyUp();
		
	}
	
    @Override
    public void handleMessage(Message msg)
    {
    	switch(msg.what)
    	{
    	case MESSAGE_DISPLAY_APD:
    		Log.e("apd", "display");
    		displayAPD();
    		break;
    	case MESSAGE_APD_MODE:
    		// There is no break here, so after the mode change this message also falls into the
    		// default branch and reaches super.handleMessage.
    		ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
    	default:
    		super.handleMessage(msg);
    		break;
    	}
    }
    /**
     * Reads the values back from GlobalData, so it must run after changeAPD has stored the new
     * ones. For example, a stored time of 1 is sent as 2, while GlobalData keeps 1.
     */
    private void saveCurrentSetting()
    {
    	if (GlobalData.isBTConnected())
    	{
    		// The order is mode first, then hours. Swapping them changes what the APD command
    		// carries.
    		int[] arg ={GlobalData.getAPDSetting(),GlobalData.getAPDTime()}; 
    		// the time sent is never below 2 hours
    		if(arg[1] < 2)
    			arg[1] = 2;
    		
    		// Sends the mode and the hour count, in that order, as a two-value APD command. It is
    		// only sent while Bluetooth is connected, so changes made while disconnected stay
    		// local.
    		GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE,
    				TNN860Cmd.MainMode.APD_mode_to.HEADER_TO860, arg, 2);
    	}
    }
	/**
	 * Hides all three mode indicators and then shows at most one: 1 is off, 2 is stb, 3 is psd,
	 * and any other value shows none. A time of 8 gives the label "8 Hours".
	 */
	void displayAPD()
	{
		int mode = GlobalData.getAPDSetting();
		apd_psd_mode_btn_on.setVisibility(View.INVISIBLE);
		apd_stb_mode_btn_on.setVisibility(View.INVISIBLE);
		apd_off_mode_btn_on.setVisibility(View.INVISIBLE);
		
		switch (mode)
		{
		case 1:
			apd_off_mode_btn_on.setVisibility(View.VISIBLE);
			break;
		case 2:
			apd_stb_mode_btn_on.setVisibility(View.VISIBLE);
			break;
		case 3:
			apd_psd_mode_btn_on.setVisibility(View.VISIBLE);
			break;
		}
		apd_time_label.setText(GlobalData.getAPDTime() + " Hours");
	}
	
	/**
	 * Only updates GlobalData and does not redraw; the hour limits are left to setAPDTimeDown/Up.
	 * A view that matches no branch changes nothing.
	 */
	void changeAPD(View btn)
	{
		if (btn == apd_psd_mode_btn_on || btn == apd_psd_mode_btn)
		{
			GlobalData.setAPDSetting(3);
		}
		else if (btn == apd_stb_mode_btn_on || btn == apd_stb_mode_btn)
		{
			GlobalData.setAPDSetting(2);
		}
		else if (btn == apd_off_mode_btn_on || btn == apd_off_mode_btn)
		{
			GlobalData.setAPDSetting(1);
		}
		else if (btn == apd_left_arrow || btn == apd_left_arrow_on)
		{
			GlobalData.setAPDTimeDown();
		}
		else if (btn == apd_right_arrow || btn == apd_right_arrow_on)
		{
			GlobalData.setAPDTimeUp();
		}
	}
	
	class QuitButtOnTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The listener returns true for every event, so it keeps receiving the gesture and the
			// mode changes only on release.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
				break;
			}
			return true;
		}
	}
	
	/**
	 * Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener.
	 * ACTION_UP stores and sends the change, and ACTION_CANCEL or ACTION_OUTSIDE only restore the
	 * icon and return false.
	 */
	class TouchListenerClass implements View.OnTouchListener
	{	
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean selected = false;
			final View btn = v;
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				changeIcon(btn, true);
				selected = true;
				break;
			case MotionEvent.ACTION_UP:
				changeAPD(btn);
				saveCurrentSetting();
				changeIcon(btn, false);
				selected = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				changeIcon(btn, false);
				break;
			case MotionEvent.ACTION_MOVE:
				selected = true;
				break;
			}
			return selected;
		}
		
		void changeIcon(View btn, boolean selected)
		{
			// Only the plain arrow views are matched, so mode buttons and touches that begin on an
			// "_on" view leave the icons unchanged. Events stay with the view where the touch
			// began, so releasing a plain arrow restores it even though it was hidden while
			// pressed.
			if (btn == apd_left_arrow)
			{
				if (selected)
				{
					apd_left_arrow.setVisibility(View.INVISIBLE);
					apd_left_arrow_on.setVisibility(View.VISIBLE);
				}
				else
				{
					apd_left_arrow.setVisibility(View.VISIBLE);
					apd_left_arrow_on.setVisibility(View.INVISIBLE);
				}
			}
			else if (btn == apd_right_arrow)
			{
				if (selected)
				{
					apd_right_arrow.setVisibility(View.INVISIBLE);
					apd_right_arrow_on.setVisibility(View.VISIBLE);
				}
				else
				{
					apd_right_arrow.setVisibility(View.VISIBLE);
					apd_right_arrow_on.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	}

}
