/*
 * Runs the alarm source screen, where the user picks USB, radio or AUX as the alarm source. The
 * choice is stored through GlobalData and shown by swapping a paired on image and off image for
 * each source. SetContent builds the screen and draws the stored source twice: once directly, and
 * once through a handler message. A click on a source stores it and redraws at once. The back and
 * next buttons step to neighbouring alarm screens, while quit and the back key return to
 * time-setting mode.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AlarmSrcSetting extends Mode{
	/**
	 * Message codes for handleMessage. The three button codes select that source's images, NONE
	 * takes the displaySrcBtn(null) branch, and SOURCE redraws from the value stored in
	 * GlobalData.
	 */
	public static final int MESSAGE_DISPLAY_USB_BTN = 696321;
	public static final int MESSAGE_DISPLAY_RADIO_BTN = 696322;
	public static final int MESSAGE_DISPLAY_AUX_BTN = 696323;
	public static final int MESSAGE_DISPLAY_NONE = 696324;
	public static final int MESSAGE_DISPLAY_SOURCE = 696325;
	
	LinearLayout main_bg;
	ImageView quit_btn;
	ImageButton back_btn;	
	ImageButton next_btn;
	ImageView usb_btn;
	ImageView radio_btn;
	ImageView aux_btn;
	
	/**
	 * Each source has an off image and an on image; displaySrcBtn keeps exactly one image of each
	 * pair visible, so the two sets must stay in step.
	 */
	ImageView usb_btn_off;
	ImageView radio_btn_off;
	ImageView aux_btn_off;
	ImageView usb_btn_on;
	ImageView radio_btn_on;
	ImageView aux_btn_on;
	
	AlarmSrcSetting(Activity act, GlobalData.display_mode mode, int resId){
		super(act, mode, resId);
	}
	
	/**
	 * Order matters here. The view is set before any lookup, and the volume views are found before
	 * setVolumeResource uses them. The on/off images are found before flagsetting toggles them, or
	 * displaySrcBtn would dereference null fields.
	 */
	void SetContent(){
		super.SetContent();
		getCurActivity().setContentView(getCurView());
		
		main_bg = (LinearLayout)getCurView().findViewById(R.id.alarm_src_main_bg);
		vol_icon = (ImageView)getCurView().findViewById(R.id.alarm_src_vol_icon);
		vol_down_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_vol_down_btn);
        vol_up_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_vol_up_btn);
        vol_label = (TextView)getCurView().findViewById(R.id.alarm_src_vol_label);
        setVolumeResource();
		quit_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_quit_btn);
		QuitButtonClickAction quitBtnClickAction = new QuitButtonClickAction();
		quit_btn.setOnClickListener(quitBtnClickAction);
		BottomButtonClickAction bottomButtonClickAction = new BottomButtonClickAction();
		back_btn = (ImageButton)getCurView().findViewById(R.id.alarm_src_back_btn);
		back_btn.setOnClickListener(bottomButtonClickAction);
		next_btn = (ImageButton)getCurView().findViewById(R.id.alarm_src_next_btn);
		next_btn.setOnClickListener(bottomButtonClickAction);
		usb_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_usb_btn);
		radio_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_radio_btn);
		aux_btn = (ImageView)getCurView().findViewById(R.id.alarm_src_aux_btn);
		SrcButtonClickAction srcButtonClickAction = new SrcButtonClickAction();
		usb_btn.setOnClickListener(srcButtonClickAction);
		radio_btn.setOnClickListener(srcButtonClickAction);
		aux_btn.setOnClickListener(srcButtonClickAction);
		
		usb_btn_on = (ImageView)getCurView().findViewById(R.id.alarm_src_usb_on);
		radio_btn_on = (ImageView)getCurView().findViewById(R.id.alarm_src_radio_on);
		aux_btn_on = (ImageView)getCurView().findViewById(R.id.alarm_src_aux_on);
		
		usb_btn_off = (ImageView)getCurView().findViewById(R.id.alarm_src_usb_off);
		radio_btn_off = (ImageView)getCurView().findViewById(R.id.alarm_src_radio_off);
		aux_btn_off = (ImageView)getCurView().findViewById(R.id.alarm_src_aux_off);
		
		flagsetting();
		progressbar = (ProgressBar)getCurView().findViewById(R.id.alarm_src_progressbar);
		// Queues a second redraw from GlobalData through handleMessage, after the layout is in
		// place.
		this.getHandler().sendMessage(this.getHandler().obtainMessage(MESSAGE_DISPLAY_SOURCE));
	}
	void contentRelease(){
		System.gc();
	}
	
	/**
	 * Shows the stored source as selected. Any stored value outside 1 to 3 is rewritten to
	 * ALARM_SRC_FM, so radio becomes the default.
	 */
	private void flagsetting()
	{
		int tmpSrc = GlobalData.getAlarmSrc();
		
		switch(tmpSrc)
		{
			case GlobalData.ALARM_SRC_USB:
				displaySrcBtn(usb_btn);
				break;
			case GlobalData.ALARM_SRC_FM:
				displaySrcBtn(radio_btn);
				break;
			case GlobalData.ALARM_SRC_AUX:
				displaySrcBtn(aux_btn);
				break;
			default:
				// Writing FM back means later reads, including the SOURCE message, find a valid
				// source.
				GlobalData.setAlarmSrc(GlobalData.ALARM_SRC_FM);
				displaySrcBtn(radio_btn);
				break;
				
		}
	}
	
	/**
	 * Leaves for the time-setting screen before the parent's back handling runs, then drops
	 * references; this is the same target as the quit button.
	 */
	void BackKeyUp()
	{
		this.ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
		super.BackKeyUp();
		contentRelease();
	}	
	
	/**
	 * The three button codes and NONE return early and skip the parent's handler; SOURCE and any
	 * unknown code fall through to super.handleMessage. For example, a stored AUX value shows
	 * aux_btn_on and hides aux_btn_off.
	 */
	public void handleMessage(Message msg){
		switch(msg.what) {
			case MESSAGE_DISPLAY_USB_BTN:
				displaySrcBtn(usb_btn);
				return;
			case MESSAGE_DISPLAY_RADIO_BTN:
				displaySrcBtn(radio_btn);
				return;
			case MESSAGE_DISPLAY_AUX_BTN:
				displaySrcBtn(aux_btn);
				return;
				
			case MESSAGE_DISPLAY_NONE:
				displaySrcBtn(null);
				return;
			case MESSAGE_DISPLAY_SOURCE:
				if(GlobalData.getAlarmSrc() == GlobalData.ALARM_SRC_USB){
					displaySrcBtn(usb_btn);
				}else if(GlobalData.getAlarmSrc() == GlobalData.ALARM_SRC_FM){
					displaySrcBtn(radio_btn);
				}else if(GlobalData.getAlarmSrc() == GlobalData.ALARM_SRC_AUX){
					displaySrcBtn(aux_btn);
				}
				else{
					displaySrcBtn(null);
				}
				break;
		}
		super.handleMessage(msg);
	}
	
	/**
	 * Compares by reference with the fields, so only those exact views select a pair. Null or any
	 * other view takes the last branch, which shows USB as selected with the same images as the
	 * USB branch.
	 */
	private void displaySrcBtn(ImageView btn)
	{
		if(btn==usb_btn)
		{
			usb_btn_on.setVisibility(View.VISIBLE);
			radio_btn_on.setVisibility(View.INVISIBLE);
			aux_btn_on.setVisibility(View.INVISIBLE);
			usb_btn_off.setVisibility(View.INVISIBLE);
			radio_btn_off.setVisibility(View.VISIBLE);
			aux_btn_off.setVisibility(View.VISIBLE);
			
		}
		else if(btn==radio_btn)
		{
			usb_btn_on.setVisibility(View.INVISIBLE);
			radio_btn_on.setVisibility(View.VISIBLE);
			aux_btn_on.setVisibility(View.INVISIBLE);
			usb_btn_off.setVisibility(View.VISIBLE);
			radio_btn_off.setVisibility(View.INVISIBLE);
			aux_btn_off.setVisibility(View.VISIBLE);
		}
		else if(btn==aux_btn)
		{
			usb_btn_on.setVisibility(View.INVISIBLE);
			radio_btn_on.setVisibility(View.INVISIBLE);
			aux_btn_on.setVisibility(View.VISIBLE);
			usb_btn_off.setVisibility(View.VISIBLE);
			radio_btn_off.setVisibility(View.VISIBLE);
			aux_btn_off.setVisibility(View.INVISIBLE);
		}
		else
		{
			usb_btn_on.setVisibility(View.VISIBLE);
			radio_btn_on.setVisibility(View.INVISIBLE);
			aux_btn_on.setVisibility(View.INVISIBLE);
			usb_btn_off.setVisibility(View.INVISIBLE);
			radio_btn_off.setVisibility(View.VISIBLE);
			aux_btn_off.setVisibility(View.VISIBLE);
		}
	}
	
	
	class QuitButtonClickAction implements View.OnClickListener{
		QuitButtonClickAction(){}
		public void onClick(View v) {
			ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);
			contentRelease();
		}
	}
	
	/**
	 * Back goes to the alarm time screen and next goes to the alarm volume screen; the cast
	 * expects this listener to be attached only to ImageButtons.
	 */
	class BottomButtonClickAction implements View.OnClickListener{
		public void onClick(View v) {
			ImageButton btn = (ImageButton)v;
			if(btn == back_btn)
			{
				ChangeMode(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
			}
			else if(btn == next_btn)
			{
				ChangeMode(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);
			}
		}
	}
	
	/**
	 * Stores the new source before redrawing, so a later SOURCE message draws the same choice.
	 * Separate ifs give the same result as else-ifs, since a view matches at most one field.
	 */
	class SrcButtonClickAction implements View.OnClickListener{
		public void onClick(View v) {
			ImageView btn = (ImageView)v;
			if(btn == usb_btn)
			{
				GlobalData.setAlarmSrc(GlobalData.ALARM_SRC_USB);
				
				displaySrcBtn(btn);
			}
			if(btn == radio_btn)
			{
				GlobalData.setAlarmSrc(GlobalData.ALARM_SRC_FM);
				
				displaySrcBtn(btn);
			}
			if(btn == aux_btn)
			{
				GlobalData.setAlarmSrc(GlobalData.ALARM_SRC_AUX);
				
				displaySrcBtn(btn);
			}
		}
	}
}
