/*
 * Runs the alarm colour screen, where the user picks an RGB colour by touching a colour-wheel
 * bitmap or by dragging three seek bars, and also picks a brightness level from 0 to 5 and a
 * colour mode from 0 to 2. The fields rr, gg and bb hold the current channels and are shared by
 * the touch, seek-bar and exit handlers; the touch and seek-bar paths also store them in
 * GlobalData at once. SetContent must run first: it binds every view, wires the listeners and then
 * loads the stored colour through changeColor, which refreshes the seek bars, labels, swatch and
 * the brightness and mode indicators. The quit and back buttons and the back key store the colour
 * and switch to the alarm volume mode.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The volume widgets, setVolumeResource, ChangeMode, BackKeyUp, getCurView, getCurActivity and the
 * default handleMessage are not declared here and come from Mode.
 */
public class AlarmColorSetting extends Mode 
{
    /**
     * Stores the current channels, switches to the alarm volume mode and only then calls
     * contentRelease, which drops this screen's views and bitmap.
     */
    class QuitButtonClickAction implements View.OnClickListener
    {

		@Override
		public void onClick(View v) 
		{
			GlobalData.setAlarmColorRed(rr);
			GlobalData.setAlarmColorGreen(gg);
			GlobalData.setAlarmColorBlue(bb);
			ChangeMode(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);
			contentRelease();
			
		}	
    }
    /**
     * Flips the random button's selected state and shows the matching on or off image, so one of
     * the two is visible; nothing is written to GlobalData here.
     */
    class RandomButtonClickAction implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			random_btn.setSelected(!random_btn.isSelected());
			if(random_btn.isSelected())
			{
				random_on.setVisibility(View.VISIBLE);
				random_off.setVisibility(View.INVISIBLE);
			}
			else
			{
				random_on.setVisibility(View.INVISIBLE);
				random_off.setVisibility(View.VISIBLE);
			}
			
		}   	
    }
    class ColorTouchAction implements View.OnTouchListener
    {

		@Override
		public boolean onTouch(View v, 
		MotionEvent event) 
		{
			Log.e("color","touch");
			// Touch coordinates are in the view's own pixels, which may differ from the bitmap's
			// size.
			int touchedX = (int) event.getX();
			int touchedY = (int) event.getY();
			boolean touch = true;
			int blue, green, red;	
			// map the touched view coordinates onto the bitmap's pixels
			int hh = color_selector_bm.getHeight();
			int ww = color_selector_bm.getWidth();
			int hh2 = color_selector.getHeight();
			int ww2 = color_selector.getWidth();
			// Integer scaling truncates; for a bitmap 400 wide shown 800 wide, a touch at x 300
			// gives 300 * 400 / 800 = 150, and a drag left of the view gives a negative value that
			// the range check rejects.
			int modifedX = touchedX * ww / ww2;
			int modifedY = touchedY * hh / hh2;
			// A pure black pixel is taken as a touch outside the colour wheel, so the labels, seek
			// bars, stored colour and the rr, gg and bb fields are left untouched.
			if (color_selector_bm != null && modifedX < ww && modifedY < hh && modifedX >= 0 && modifedY >= 0) 
			{

				final int color = color_selector_bm.getPixel(modifedX, modifedY);
				// getPixel returns a packed ARGB int; for 0xFF3366CC this gives blue 204, green
				// 102 and red 51, and the alpha byte is ignored.
				blue = color & 0xFF;
				green = (color & 0xFF00) >> 8;
				red = (color & 0xFF0000) >> 16;
				if (red ==0 && green ==0 && blue == 0) 
				{
					Log.e("color","outside!!!");
				} 
				else 
				{
					bb = blue;
					gg = green;
					rr = red;
					Log.e("a2dp", "r " + rr + " g " + gg + " b " + bb);
					color_red_seek_bar.setProgress(rr);
					color_green_seek_bar.setProgress(gg);
					color_blue_seek_bar.setProgress(bb);
					// The swatch gets the full pixel, alpha included, while the channels above
					// drop it.
					selected_color.setBackgroundColor(color);
					r_label.setText("R:" + rr);
					g_label.setText("G:" + gg);
					b_label.setText("B:" + bb);
					GlobalData.setAlarmColorRed(rr);
					GlobalData.setAlarmColorGreen(gg);
					GlobalData.setAlarmColorBlue(bb);
				}
			}
			else
			{
				// Returning false reports the event as not consumed; returning true for in-range
				// touches lets moves in the same gesture keep updating the colour.
				touch = false;
				Log.e("a2dp","color null");
			
			}
			return touch;
		}   	
    }
    /**
     * Same as the quit button except that contentRelease is not called, so the views stay bound.
     */
    class BackOnclickAction implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			GlobalData.setAlarmColorRed(rr);
			GlobalData.setAlarmColorGreen(gg);
			GlobalData.setAlarmColorBlue(bb);
			ChangeMode(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);
			
		}   	
    }
    /**
     * Tells the mode buttons apart by identity against color_mode_btn and stores index 0, 1 or 2;
     * a view not in the array leaves the mode as it was but still refreshes the indicators.
     */
    class ModeOnclickAction implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			if(v == color_mode_btn[0])
			{
				GlobalData.setAlarmColorMode(0);
			}
			else if(v == color_mode_btn[1])
			{
				GlobalData.setAlarmColorMode(1);
			}
			else if(v == color_mode_btn[2])
			{
				GlobalData.setAlarmColorMode(2);
			}
			setBrightAndMode();
			
		}   	
    }
    /**
     * Same identity match over the six brightness buttons, storing levels 0 to 5 before redrawing
     * the indicators.
     */
    class BrightOnclickAction implements View.OnClickListener
    {

		@Override
		public void onClick(View v) 
		{
			if(v == color_num_btn[0])
			{
				GlobalData.setAlarmColorBright(0);
			}
			else if(v == color_num_btn[1])
			{
				GlobalData.setAlarmColorBright(1);
			}
			else if(v == color_num_btn[2])
			{
				GlobalData.setAlarmColorBright(2);
			}
			else if(v == color_num_btn[3])
			{
				GlobalData.setAlarmColorBright(3);
			}
			else if(v == color_num_btn[4])
			{
				GlobalData.setAlarmColorBright(4);
			}
			else if(v == color_num_btn[5])
			{
				GlobalData.setAlarmColorBright(5);
			}
			setBrightAndMode();
			
		}   	
    }
	private static final String TAG = "AlarmColorSetting";
    /**
     * Decoded in SetContent and sampled by the touch handler; contentRelease sets it back to null.
     */
    Bitmap color_selector_bm = null;
    
	ImageView quit_btn;
    ImageView random_btn;
    ImageView random_on;
    ImageView random_off;
    TextView r_label;
    TextView g_label;
    TextView b_label;
    ImageView color_selector;
    ImageView selected_color;
    ImageView back_btn;
    
    /**
     * The btn, on and off arrays are parallel: index i in each belongs to the same level, and
     * setBrightAndMode shows on[i] and hides off[i] only for the stored index.
     */
    ImageView[] color_num_btn = new ImageView[6];
    ImageView[] color_num_on = new ImageView[6];
    ImageView[] color_num_off = new ImageView[6];
    
    ImageView[] color_mode_btn = new ImageView[3];
    ImageView[] color_mode_on = new ImageView[3];
    ImageView[] color_mode_off = new ImageView[3];
    
    SeekBar color_red_seek_bar;
    SeekBar color_green_seek_bar;
    SeekBar color_blue_seek_bar;
    /**
     * Current channel values, each 0 to 255, matching the seek bar range.
     */
    int rr;
    int gg;
    int bb;
    
    /**
     * handleMessage reads a packed colour int from the message bundle under R_COLOR_VALUE.
     */
    public static final String R_COLOR_VALUE = "color_val";
    public static final String G_COLOR_VALUE = "color_val";
    public static final String B_COLOR_VALUE = "color_val";
    
    /**
     * Message what code that handleMessage turns into a changeColor call.
     */
    public static final int MESSAGE_COLOR_CHANGE = 1;
	AlarmColorSetting(Activity act, GlobalData.display_mode mode, int resId)
	{
		super(act,mode,resId);
	}
	
	void SetContent()
	{
		super.SetContent();
		getCurActivity().setContentView(getCurView());
		// The volume widgets are bound before setVolumeResource, which runs right after they are
		// found.
		vol_icon = (ImageView)getCurView().findViewById(R.id.alarm_color_vol_icon);
		vol_down_btn = (ImageView)getCurView().findViewById(R.id.alarm_color_vol_down_btn);
		vol_up_btn = (ImageView)getCurView().findViewById(R.id.alarm_color_vol_up_btn);
		vol_label = (TextView)getCurView().findViewById(R.id.alarm_color_vol_label);
		setVolumeResource();
		quit_btn = (ImageView)getCurView().findViewById(R.id.alarm_color_quit_btn);
		QuitButtonClickAction quitBtnClickAction = new QuitButtonClickAction();
		quit_btn.setOnClickListener(quitBtnClickAction);
		RandomButtonClickAction randomBtnClickAction = new RandomButtonClickAction();
        random_btn = (ImageView)getCurView().findViewById(R.id.color_random);
        random_on = (ImageView)getCurView().findViewById(R.id.color_random_on);
        random_off = (ImageView)getCurView().findViewById(R.id.color_random_off);
        r_label = (TextView)getCurView().findViewById(R.id.alarm_color_r_label);
        g_label = (TextView)getCurView().findViewById(R.id.alarm_color_g_label);
        b_label = (TextView)getCurView().findViewById(R.id.alarm_color_b_label);
        color_selector = (ImageView)getCurView().findViewById(R.id.alarm_color_selector);
        ColorTouchAction colorTouchAction = new ColorTouchAction ();
        color_selector.setOnTouchListener(colorTouchAction);
        // The same decoded bitmap is both shown and sampled, so the touch handler reads the pixels
        // of the image on screen.
        color_selector_bm = BitmapFactory.decodeResource(getCurActivity().getResources(), R.drawable.color);
        color_selector.setImageBitmap(color_selector_bm);
        color_selector.setVisibility(View.VISIBLE);
        
        color_red_seek_bar = (SeekBar)getCurView().findViewById(R.id.alarm_color_red_seek_bar);
        color_green_seek_bar = (SeekBar)getCurView().findViewById(R.id.alarm_color_green_seek_bar);
        color_blue_seek_bar = (SeekBar)getCurView().findViewById(R.id.alarm_color_blue_seek_bar);
        
        // A maximum of 255 makes each progress value one channel byte with no scaling.
        color_red_seek_bar.setMax(255);
        color_green_seek_bar.setMax(255);
        color_blue_seek_bar.setMax(255);
        
        
        // Only onStopTrackingTouch acts, so the channel, labels, swatch and stored colour change
        // once when the finger lifts, not during the drag.
        color_blue_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        { 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
		    { 
		    	bb = seekBar.getProgress();
		    	Log.e("color","bb : " + bb);
		    	colorCeck();
				
		    }
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
            {
			
            } 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
            }
        });
        
        // Red handler, same pattern as blue.
        color_red_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        { 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
		    { 
		    	rr = seekBar.getProgress();
		    	Log.e("color","rr : " + rr);
		    	colorCeck();
				
		    }
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
            {
			
            } 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
            }
        });
        
        // Green handler, same pattern as blue.
        color_green_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        { 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
		    { 
		    	gg = seekBar.getProgress();
		    	Log.e("color","gg : " + gg);
		    	colorCeck();
				
		    }
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
            {
			
            } 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
            }
        });
        
        selected_color = (ImageView)getCurView().findViewById(R.id.selected_color);
        
        BrightOnclickAction brightOnclickAction = new BrightOnclickAction();
        color_num_btn[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_0_btn);
        color_num_btn[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_1_btn);
        color_num_btn[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_2_btn);
        color_num_btn[3] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_3_btn);
        color_num_btn[4] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_4_btn);
        color_num_btn[5] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_5_btn);
        int i;
        // All six brightness buttons share one listener, which tells them apart by view identity.
        for(i = 0; i < 6;i++)
        {
        	color_num_btn[i].setOnClickListener(brightOnclickAction);
        }
        color_num_on[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_0_on);
        color_num_on[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_1_on);
        color_num_on[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_2_on);
        color_num_on[3] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_3_on);
        color_num_on[4] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_4_on);
        color_num_on[5] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_5_on);
        
        color_num_off[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_0_off);
        color_num_off[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_1_off);
        color_num_off[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_2_off);
        color_num_off[3] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_3_off);
        color_num_off[4] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_4_off);
        color_num_off[5] = (ImageView)getCurView().findViewById(R.id.alarm_color_bright_5_off);
        
        ModeOnclickAction modeOnclickAction = new ModeOnclickAction();
        // Array positions 0, 1 and 2 match the mode values ModeOnclickAction stores.
        color_mode_btn[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_narmal);
        color_mode_btn[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_smooth);
        color_mode_btn[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_random);
        for(i = 0; i < 3;i++)
        {
        	color_mode_btn[i].setOnClickListener(modeOnclickAction);
        }
        color_mode_on[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_narmal_on);
        color_mode_on[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_smooth_on);
        color_mode_on[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_random_on);
        
        color_mode_off[0] = (ImageView)getCurView().findViewById(R.id.alarm_color_narmal_off);
        color_mode_off[1] = (ImageView)getCurView().findViewById(R.id.alarm_color_smooth_off);
        color_mode_off[2] = (ImageView)getCurView().findViewById(R.id.alarm_color_random_off);
        BackOnclickAction backOnclickAction = new BackOnclickAction();
        back_btn = (ImageView)getCurView().findViewById(R.id.alarm_color_back);
        back_btn.setOnClickListener(backOnclickAction);
        
        // These locals hide the fields; changeColor sets the fields from the packed value. Stored
        // 255, 128, 0 packs to 0xFFFF8000, and the 255 alpha keeps the swatch opaque.
        int rr = GlobalData.getAlarmColorRed();
		int gg = GlobalData.getAlarmColorGreen();
		int bb = GlobalData.getAlarmColorBlue();
		int color = (255<<24) | (rr << 16) | (gg << 8) | bb ;
        
		// Runs last because it touches the seek bars, labels, swatch and indicator arrays, all
		// bound above.
		changeColor(color);
	}
	
	/**
	 * Drops the screen's view and bitmap references and asks for a garbage collection; SetContent
	 * must run again before any handler that uses these fields.
	 */
	void contentRelease()
	{
		quit_btn = null;
    	color_selector = null;
		selected_color = null;
		color_selector_bm = null;
		System.gc();
	}
	/**
	 * Unpacks a packed ARGB colour into the fields and refreshes seek bars, labels, swatch and
	 * indicators; unlike colorCeck it does not write the colour to GlobalData.
	 */
	public void changeColor(int color)
	{
		bb = color & 0xFF;
        gg = (color & 0xFF00) >> 8;
        rr = (color & 0xFF0000) >> 16;
        Log.e(TAG, "R-" + rr + " G-" + gg + " B-" + bb);
        
        color_red_seek_bar.setProgress(rr);
       	color_green_seek_bar.setProgress(gg);
       	color_blue_seek_bar.setProgress(bb);
        
       	r_label.setText("R:" + rr);
       	g_label.setText("G:" + gg);
       	b_label.setText("B:" + bb);
       		
       	selected_color.setBackgroundColor(color);
   		setBrightAndMode();
	}
	/**
	 * Hides every on image and shows every off image, then flips only the stored entries; the
	 * stored values index the arrays directly, so brightness must be 0 to 5 and mode 0 to 2.
	 */
	public void setBrightAndMode()
	{
		int i;
		for(i = 0; i < 6; i++)
		{
			color_num_on[i].setVisibility(View.INVISIBLE);
			color_num_off[i].setVisibility(View.VISIBLE);
		}
		int tmp = GlobalData.getAlarmColorBright();
		color_num_on[tmp].setVisibility(View.VISIBLE);
		color_num_off[tmp].setVisibility(View.INVISIBLE);
		
		for(i = 0; i < 3; i++)
		{
			color_mode_on[i].setVisibility(View.INVISIBLE);
			color_mode_off[i].setVisibility(View.VISIBLE);
		}
		tmp = GlobalData.getAlarmColorMode();
		color_mode_on[tmp].setVisibility(View.VISIBLE);
		color_mode_off[tmp].setVisibility(View.INVISIBLE);
	}
	/**
	 * Colour-change messages update this screen; every other what code goes to Mode.
	 */
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case MESSAGE_COLOR_CHANGE:
				Log.e(TAG, "MESSAGE_COLOR_CHANGE" + msg.getData().getIntArray(R_COLOR_VALUE));
				changeColor(msg.getData().getInt(R_COLOR_VALUE));
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
	/**
	 * Called after a seek bar is released: refreshes labels and swatch from the fields and stores
	 * them in GlobalData.
	 */
	public void colorCeck()
	{	
        r_label.setText("R:" + rr);
        g_label.setText("G:" + gg);
        b_label.setText("B:" + bb);
        
    	// Alpha is forced to 0xff so the swatch stays opaque; rr 255, gg 0, bb 0 gives 0xFFFF0000.
    	final int color = 0xff000000 | (rr << 16) | (gg << 8) | bb;
    	Log.e("color","color " + color);
    	selected_color.setBackgroundColor(color);
    	GlobalData.setAlarmColorRed(rr);
    	GlobalData.setAlarmColorGreen(gg);
    	GlobalData.setAlarmColorBlue(bb);
    	Log.e(TAG, "r " + rr + " g " + gg + " b " + bb);
	}
    /**
     * Stores the colour and switches mode before calling Mode's BackKeyUp, and releases the views
     * last, after the colour has been saved.
     */
    void BackKeyUp()
    {
    	GlobalData.setAlarmColorRed(rr);
    	GlobalData.setAlarmColorGreen(gg);
    	GlobalData.setAlarmColorBlue(bb);
    	ChangeMode(GlobalData.display_mode.ALARM_VOL_SETTING_MODE);
    	super.BackKeyUp();
    	contentRelease();
    }

}
