/*
 * Runs the radio screen. It finds the radio layout's views, shows the band icon, frequency, unit,
 * stereo/mono flag and six preset labels, and turns touches into actions. Most actions take one of
 * two paths, chosen by GlobalData.isBTConnected(). When connected, a one-element argument array
 * goes out as a TNN860Cmd command, and the labels change only when matching messages reach
 * handleMessage. When not connected, the screen edits its own labels. The frequency label text is
 * the shared state: arrows, preset taps and messages write it, dragging it onto a preset stores
 * it, and freqCheckPreset compares it with the preset texts. SetContent must run before anything
 * else, because every other method uses the views it assigns.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on Mode. The fields used here but not declared here come from it: mHandler, vol_icon,
 * flag_blink_timer, flag_blink_on and progressbar.
 */
public class RadioPlay extends Mode {
	private static final String 	TAG = "Radio";
	
	/**
	 * The stereo/mono flag view. ST_seg wraps it together with the value from
	 * GlobalData.getST_flag(), and display_segs and the blink ticks refresh it.
	 */
	private TextView ST_flag;
	private Seg ST_seg;

	private ImageButton left_arrow;
	private ImageButton right_arrow;
	private ImageView quit_btn;
	private ImageView current_band_label;
	
	private TextView current_freq_label;
	private TextView current_freq_unit_label;
	private ImageView presetButton1btn;
	private ImageView presetButton2btn;
	private ImageView presetButton3btn;
	private ImageView presetButton4btn;
	private ImageView presetButton5btn;
	private ImageView presetButton6btn;
	private TextView presetButton1;
	private TextView presetButton2;
	private TextView presetButton3;
	private TextView presetButton4;
	private TextView presetButton5;
	private TextView presetButton6;
	private RelativeLayout swipe_left;
	private RelativeLayout swipe_right;
	private RelativeLayout swipe_right2;
	private ImageView mono_btn;
	
	/**
	 * A full-size overlay on main_layout that draws the frequency text under the finger while it
	 * is dragged from current_freq_label.
	 */
	private FreqMoveView freqMoveView;
	private RelativeLayout main_layout;
	private RelativeLayout radio_background_layout;
	/**
	 * Screen rectangles of the six preset labels. They stay null until the runnable posted by
	 * getPresetButtonsRect has run, and display_preset_selected hit-tests drag points against
	 * them.
	 */
	private Rect preset1_rect;
	private Rect preset2_rect;
	private Rect preset3_rect;
	private Rect preset4_rect;
	private Rect preset5_rect;
	private Rect preset6_rect;
	
	public static final String FM1_STRING = "FM1";
	public static final String FM2_STRING = "FM2";
	public static final String FM3_STRING = "FM3";
	public static final String AM1_STRING = "AM1";
	public static final String AM2_STRING = "AM2";
	
	/**
	 * getBandIndex maps this name to an index into curFreq and curPreset. setPresetButton and
	 * display_current_band only ever write FM1, FM2 or FM3 into it.
	 */
	String current_band_str = FM1_STRING;
	/**
	 * curFreq holds one frequency per band index. curPreset holds, for each band index, six preset
	 * frequencies.
	 */
	float[] curFreq;
	float[][] curPreset;
	/**
	 * The wrap bounds for offline stepping in raiseFrequency. SetContent sets them once, to 87.5
	 * and 108.0.
	 */
	float maxFreq;
	float minFreq;
	private TextView seek_label;
	private RelativeLayout PTYNameLabel_layout;
	private TextView PTYNameLabel;

	// Handler message
	public final static int MESSAGE_DISPLAY_SEGS = 589825;
	public final static int MESSAGE_DISPLAY_FREQ = 589826;
	public final static int MESSAGE_DISPLAY_BAND = 589827;
	public final static int MESSAGE_DISPLAY_FREQ_UNIT = 589828;
	public final static int MESSAGE_DISPLAY_EQ_STATUS = 589829;
	public final static int MESSAGE_DISPLAY_PTYNAME = 589830;
	public final static int MESSAGE_DISPLAY_TUNNER_SEARCH = 589831;
	public final static int MESSAGE_DISPLAY_PRESET_BUTTON	= 589832;
	public final static int MESSAGE_SHOW_PROGRESSBAR = 589833;
	/**
	 * Sent by flag_blink_timer once a second, so each tick reaches display_segs_blink on the
	 * handler.
	 */
	public final static int MESSAGE_DISPLAY_SEGS_BLINK = 589840;
	/**
	 * Sent once a second by PTYNameLabelBlinkTimer while the PTY name is set to blink.
	 */
	public final static int MESSAGE_BLINK_PTYNAMELABLE_LAYOUT = 589841;
	public final static int MESSAGE_DISPLAY_USER_EQ = 589842;
	public final static int MESSAGE_DISPLAY_SEEK_LABEL = 589843;
	public final static int MESSAGE_DISPLAY_ST_MONO = 589844;
	private final static int MESSAGE_DISPLAY_TOUCHED_POSITION = 720897;
	
	/**
	 * Bundle keys that handleMessage reads from incoming messages, each paired with the matching
	 * MESSAGE_ code.
	 */
	public static final String KEY_DISPLAY_BAND = "band";
	public static final String KEY_DISPLAY_FREQ = "freq";
	public static final String KEY_DISPLAY_FREQ_UNIT = "freq_unit";
	public static final String KEY_DISPLAY_PRESET_BUTTON = "preset_button";
	public static final String KEY_DISPLAY_PRESET_BUTTON_NUM = "preset_button_number";
	public static final String KEY_DISPLAY_PTYNAME = "PTY_name";
	public static final String KEY_DISPLAY_PTYNAME_BLINK = "PTY_name_blink";
	public static final String KEY_DISPLAY_SEEK_LABEL = "seek_label";
	public static final String KEY_DISPLAY_TUNNER_SEARCH = "tunner_search";
	public static final String KEY_SHOW_PROGRESSBAR = "progress_bar";
	
	/**
	 * Non-null only while the PTY name layout is blinking. display_PTYName creates it and cancels
	 * it.
	 */
	private Timer PTYNameLabelBlinkTimer = null;
	
	/**
	 * Band indexes into curFreq and curPreset. NUM_BAND and NUM_PRESET size those arrays.
	 */
	private static final int FM1_BAND = 0;
	private static final int FM2_BAND = 1;
	private static final int FM3_BAND = 2;
	private static final int AM1_BAND = 3;
	private static final int AM2_BAND = 4;
	private static final int NUM_BAND = 5;
	private static final int NUM_PRESET = 6;
	
	RadioPlay(Activity act,GlobalData.display_mode mode,int resId) {
		super(act, mode, resId);
	}

	/**
	 * Steps run in this order: first the view lookups and listeners, then the defaults and labels
	 * that write into those views. The first segment display is posted last so that it runs after
	 * this method returns.
	 */
	@Override
	void SetContent() {
		super.SetContent();
		
		Log.e(TAG,"SetContent");
		GlobalData.setEnableFlag(3);
		
		getCurActivity().setContentView(getCurView());
		
		loadResourcesForRadioMode();
		loadSegs();
		
		// Start frequencies for each band: 87.5 for the three FM slots and 148.5 for the two AM
		// slots.
		curFreq = new float[NUM_BAND];
		
		curFreq[FM1_BAND] = 87.5f;
		curFreq[FM2_BAND] = 87.5f;
		curFreq[FM3_BAND] = 87.5f;
		curFreq[AM1_BAND] = 148.5f;
		curFreq[AM2_BAND] = 148.5f;
		
		curPreset = new float[NUM_BAND][];

		for (int i = 0; i < NUM_BAND; i++)
		{
			curPreset[i] = new float[NUM_PRESET];
		}
		
		
		minFreq = 87.5f;
		maxFreq = 108.0f;
		
		// When connected, the label shows the last frequency kept in GlobalData. Otherwise it
		// shows FM1's start, formatted with a dot whatever the phone's locale: 87.5f becomes
		// "87.5". That string is also stored, so display_current_freq(null) can put it back later.
		if(GlobalData.isBTConnected()){
			current_freq_label.setText(GlobalData.getCurrentFreq());
		}else {
			current_freq_label.setText(String.format(Locale.US, "%.1f",this.curFreq[FM1_BAND]));
			
			GlobalData.setCurrentFreq(String.format(Locale.US, "%.1f",this.curFreq[FM1_BAND]));
		}
		
		// Each preset slot of a band starts at that band's start frequency, for example
		// curPreset[AM1_BAND][0..5] = 148.5. Only changeCurrentPresets reads these.
		for(int i = 0 ; i < NUM_BAND ; i++)
			for(int j = 0 ; j < NUM_PRESET ; j ++)
				curPreset[i][j] = curFreq[i];


		
		// Shows the frequency and unit labels and hides the seek label.
		displaySeekLabel(false);
		
		// Initialize frequently used VIEW objects...
		vol_icon = (ImageView)this.getCurView().findViewById(R.id.radio_vol_icon);
		vol_down_btn = (ImageView)this.getCurView().findViewById(R.id.radio_vol_down_btn);
		vol_up_btn = (ImageView)this.getCurView().findViewById(R.id.radio_vol_up_btn);
		vol_label = (TextView)this.getCurView().findViewById(R.id.radio_vol_label);
		color_btn = (ImageView)this.getCurView().findViewById(R.id.radio_color_btn);
		
		ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
		this.color_btn.setOnClickListener(colorBtnOnClickAction);
		
		setVolumeResource();
		
		getPresetButtonsRect();

		// View.post runs this on the UI thread once ST_flag is attached. The message then reaches
		// handleMessage, which calls display_segs, and that also starts the one-second blink
		// timer.
		ST_flag.post(new Runnable() {
		 
		    @Override
		    public void run() {
		    	mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISPLAY_SEGS));
		    }
		 
		});
		
		setPresetButton();
		
		
	}
	
	/**
	 * Fills the six preset labels from GlobalData.getRadioPreset(1..6). It sets the band icon and
	 * current_band_str only for FM1, FM2 or FM3. Any other value, or null, leaves both as they
	 * were.
	 */
	public void setPresetButton(){
		
		String presetString = GlobalData.getRadioPreset(1);
		presetButton1.setText(presetString);
		
		presetString = GlobalData.getRadioPreset(2);
		presetButton2.setText(presetString);
		
		presetString = GlobalData.getRadioPreset(3);
		presetButton3.setText(presetString);
		
		presetString = GlobalData.getRadioPreset(4);
		presetButton4.setText(presetString);
		
		presetString = GlobalData.getRadioPreset(5);
		presetButton5.setText(presetString);
		
		presetString = GlobalData.getRadioPreset(6);
		presetButton6.setText(presetString);
		
		
		Log.e(TAG, "GlobalData.getCurrentBandLabel() : "+ GlobalData.getCurrentBandLabel());
		String band = GlobalData.getCurrentBandLabel();

		if(band != null){
			if(band.equals(FM1_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm1_on);
				current_band_str = band;
			}else if(band.equals(FM2_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm2_on);
				current_band_str = band;
			}else if(band.equals(FM3_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm3_on);
				current_band_str = band;
			}
		}

	}
	
	
	/**
	 * Switches to the main screen before handing the key to Mode.
	 */
	void BackKeyUp(){
		ChangeMode(GlobalData.display_mode.MAIN_MODE);
		super.BackKeyUp();
	}
	
	/**
	 * Before entering SETTING_MODE, the current display mode is recorded with
	 * setSettingDisplayMode. For MAIN_MODE nothing extra is done before the switch.
	 */
	protected void ChangeMode(GlobalData.display_mode newMode){

		if(newMode == GlobalData.display_mode.SETTING_MODE){
			GlobalData.setSettingDisplayMode(GlobalData.getCurrentDisplayMode());
		}else if(newMode == GlobalData.display_mode.MAIN_MODE){
		}

		super.ChangeMode(newMode);
	}
	
	void  loadResourcesForRadioMode(){
		
		quit_btn = (ImageView)this.getCurView().findViewById(R.id.radio_quit_btn);
		
		QuitButtOnTouchAction quitBtnClickAction = new QuitButtOnTouchAction();
		this.quit_btn.setOnTouchListener(quitBtnClickAction);
		
		current_band_label = (ImageView)this.getCurView().findViewById(R.id.radio_band);
		// The tap only sends the band command. The icon changes later, when display_current_band
		// receives a band name.
		current_band_label.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBand();
			}
		});
		
		current_freq_label = (TextView)this.getCurView().findViewById(R.id.radio_freq);
		// Dragging the frequency text onto a preset label stores that frequency in the preset.
		current_freq_label.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret_value = false;
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret_value = true;
					
					// Worked example: label at left 100, top 200, height 50, touch at (30, 10).
					// Then x = 130 and y = 200 + 10 + 50 = 260. The overlay text is drawn one
					// label height below the finger. The hit test gets y minus that height, which
					// is 210, the finger's own point.
					Rect r = getPos(current_freq_label);
					float x = r.left + event.getX();
					float y = r.top + event.getY() + r.height();
					freqMoveView.setText(current_freq_label.getText().toString(), current_freq_label, x, y);
					freqMoveView.setVisibility(View.VISIBLE);
					
					display_preset_selected((int) x, (int) (y - r.height()));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// DOWN must return true, or Android stops sending the MOVE and UP events of
					// this gesture to the label.
					ret_value = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// On release or cancel the overlay is hidden, and dropedFreq stores the
					// frequency into any preset that the last MOVE marked.
					ret_value = true;
					
					freqMoveView.setVisibility(View.INVISIBLE);
					dropedFreq();
				}		
				
				return ret_value;
			}
		});
		
		current_freq_unit_label = (TextView)this.getCurView().findViewById(R.id.radio_freq_unit);
		// Returning false leaves the unit label's touches unconsumed.
		current_freq_unit_label.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		left_arrow = (ImageButton)this.getCurView().findViewById(R.id.radio_left_arrow);
		right_arrow = (ImageButton)this.getCurView().findViewById(R.id.radio_right_arrow);
		
		// A single listener serves both arrows and tells them apart by object identity.
		ArrowButtonTouchAction arrowBtnTouchAction = new ArrowButtonTouchAction();
		this.left_arrow.setOnTouchListener(arrowBtnTouchAction);
		this.right_arrow.setOnTouchListener(arrowBtnTouchAction);
		
		presetButton1 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn1);
		presetButton2 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn2);
		presetButton3 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn3);
		presetButton4 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn4);
		presetButton5 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn5);
		presetButton6 = (TextView)this.getCurView().findViewById(R.id.radio_preset_btn6);
		
		presetButton1btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn1_btn);
		presetButton2btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn2_btn);
		presetButton3btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn3_btn);
		presetButton4btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn4_btn);
		presetButton5btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn5_btn);
		presetButton6btn = (ImageView)this.getCurView().findViewById(R.id.radio_preset_btn6_btn);
		
		// A single listener serves all six preset labels. It finds the preset number by comparing
		// view identity in getPresetButtonNumber.
		PresetButtonOnTouchListener presetButtonOnTouchListener = new PresetButtonOnTouchListener();
		
		presetButton1.setOnTouchListener(presetButtonOnTouchListener);
		presetButton2.setOnTouchListener(presetButtonOnTouchListener);
		presetButton3.setOnTouchListener(presetButtonOnTouchListener);
		presetButton4.setOnTouchListener(presetButtonOnTouchListener);
		presetButton5.setOnTouchListener(presetButtonOnTouchListener);
		presetButton6.setOnTouchListener(presetButtonOnTouchListener);
		
		
		swipe_right =  (RelativeLayout)this.getCurView().findViewById(R.id.radio_swipe_right);
		swipe_right2 =  (RelativeLayout)this.getCurView().findViewById(R.id.radio_swipe_right_2);
		swipe_left =  (RelativeLayout)this.getCurView().findViewById(R.id.radio_swipe_left);
		
		// Each swipe area gets its own listener, so the down position, swipe flag and search timer
		// are kept per area.
		swipe_right.setOnTouchListener(new BackgroundOnTouchListener());
		swipe_right2.setOnTouchListener(new BackgroundOnTouchListener());
		swipe_left.setOnTouchListener(new BackgroundOnTouchListener());
		

		this.mono_btn =(ImageView)this.getCurView().findViewById(R.id.radio_st_btn);
		// Only when connected does a tap send the stereo/mono touch position. The button's icon
		// changes later, through MESSAGE_DISPLAY_ST_MONO.
		this.mono_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(GlobalData.isBTConnected()){
					sendMessageForTouchedPosition(TNN860Cmd.TunerSettingMode.TOUCHED_POSITION_ST_ARG_TO860);
				}
			}
		});
		main_layout = (RelativeLayout)this.getCurView().findViewById(R.id.radio_move_layout);
		
		// The overlay fills main_layout and stays invisible until a drag makes it visible.
		freqMoveView = new FreqMoveView(getCurActivity());
		freqMoveView.setVisibility(View.INVISIBLE);
		main_layout.addView(freqMoveView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		
		radio_background_layout = (RelativeLayout)this.getCurView().findViewById(R.id.radio_background_layout);
		radio_background_layout.setBackgroundResource(R.drawable.background_radio);
		
		
		// Runs after layout. setWidth with the width just measured fixes each label at that size,
		// so later setText calls with longer or shorter preset text do not resize the labels.
		presetButton1.post(new Runnable() {
			public void run() {
				presetButton1.setWidth(presetButton1.getWidth());
				
		 
				presetButton2.setWidth(presetButton2.getWidth());
				presetButton3.setWidth(presetButton3.getWidth());
				presetButton4.setWidth(presetButton4.getWidth());
				presetButton5.setWidth(presetButton5.getWidth());
				presetButton6.setWidth(presetButton6.getWidth());
			}
		});
		
		
		seek_label = (TextView)this.getCurView().findViewById(R.id.radio_seek_label);
		seek_label.setVisibility(View.INVISIBLE);
		
		PTYNameLabel_layout = (RelativeLayout)this.getCurView().findViewById(R.id.radio_pty_name_layout);
		PTYNameLabel = (TextView)this.getCurView().findViewById(R.id.radio_pty_name);
	}
	
	/**
	 * Draws a copy of the frequency text that follows the finger. paint is created only by the
	 * single-argument constructor, which is the one loadResourcesForRadioMode uses.
	 */
	class FreqMoveView extends View {
		private float userX = 0;
		private float userY = 0;
		String text = null;
		Paint paint;
		static final int TOUCH_TOLERANCE = 4;
		
		float text_width, text_height;
		
		public FreqMoveView(Context context) {
			super(context);
			paint = new Paint();
		}
		
		public FreqMoveView(Context context, AttributeSet attrs){
			super(context, attrs);
		}
		
		public FreqMoveView(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
		}
		
		/**
		 * Copies the label's text, size, typeface and default color into paint, so the dragged
		 * copy looks like the label. The start point is clamped to zero or more, and the view
		 * redraws.
		 */
		public void setText(String text, TextView view, float start_x, float start_y) {
			this.text = text;
			
			userX = start_x;
			userY = start_y;
			if (userX < 0) userX = 0;
			if (userY < 0) userY = 0;
			
			text_width = view.getWidth();
			text_height = view.getHeight();
			
			Log.e("RadioPlay", String.format("#################### x=%d, y = %d, w= %d, h = %d, barh=%d",(int)userX, (int)userY, (int)text_width, (int)text_height, GlobalData.getFrameBarHeight()));
			
			paint.setTextSize(view.getTextSize());
			paint.setTypeface(view.getTypeface());
			paint.setAntiAlias(true);
			paint.setColor(view.getTextColors().getDefaultColor());
			
			invalidate();
		}
		
		/**
		 * x centers the text on userX, kept within [0, width - text_width]. Example: userX 20,
		 * text_width 120, width 800 gives x = -40, so x = 0. y is capped at the background height
		 * plus the frame bar height plus this view's height minus text_height. drawText treats y
		 * as the baseline.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (text != null) {
				float x = userX - text_width / 2;
				
				if (x < 0) x = 0;
				if (x > getWidth() - text_width) x = getWidth() - text_width;
				
				float y = userY - text_height / 2;
				
				float height = radio_background_layout.getHeight();
				
				height += GlobalData.getFrameBarHeight() + getHeight() - text_height;
				
				if (y > height) {
					y = height;
				}
					
				canvas.drawText(text, x, y, paint);
			}
		}
		
		/**
		 * Consumes every event. MOVE updates the point and redraws. UP or CANCEL replaces the text
		 * with a space and hides the view.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			 float x = event.getX();
			 float y = event.getY();
			 
			 
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:

				 break;

			 case MotionEvent.ACTION_MOVE:
				 
				 processNavi(x, y);
				 invalidate();
				 break;

			 case MotionEvent.ACTION_UP:
			 case MotionEvent.ACTION_CANCEL:

				 text = " ";
				 invalidate();
				 setVisibility(INVISIBLE);
				 break;
			 }
			 
			 return true;
		}
		
		/**
		 * Clamps the point to [0, width] by [0, height] of this view.
		 */
		private void processNavi(float x, float y) {
			userX = x;
			userY = y;
			
			if (userY < 0) userY = 0;
			if (userX < 0) userX = 0;
			if (userX > this.getWidth()) userX = this.getWidth();
			if (userY > this.getHeight()) userY = this.getHeight();
		}
	}

	

	void setButtonAlpha(View v, boolean fore){
		LightingColorFilter filter = new LightingColorFilter(0x80ffff, 0x6000);
	}
	
	/**
	 * Press turns the label white. Release turns it grey and then acts. When not connected, the
	 * label's number becomes the frequency. When connected, the preset number is sent.
	 * freqCheckPreset recolors the labels afterwards.
	 */
	class PresetButtonOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			TextView btn = (TextView)v;
			boolean ret_value = true;
			int[] arg;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e(TAG, "____down");
				
				btn.setTextColor(0xFFFFFFFF);
				
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				Log.e(TAG, "____up");
				v.setPressed(false);
				
				btn.setTextColor(0xFF9D9C9C);
				
				if(!GlobalData.isBTConnected()){

					if(!btn.getText().equals(" ")){
						
						String btn_string = btn.getText().toString();
						
						// The last three characters are dropped and the rest is parsed. For
						// example, "98.1 MHz" becomes "98.1 ", which parseFloat trims and reads as
						// 98.1, shown as "98.1". A label whose text does not fit this shape makes
						// parseFloat throw.
						String freq = String.format(Locale.US, "%.1f",Float.parseFloat(btn_string.substring(0, btn_string.length()-3)));

						current_freq_label.setText(freq);
					}
						
				}else{
					// Send command via Bluetooth
					arg = new int[1];
					// getPresetButtonNumber returns 0 for any view other than the six labels, and
					// 0 is never sent.
					arg[0] = getPresetButtonNumber(btn);
					// Only a known preset button
					if(arg[0] > 0)
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TUNNER_MODE, TNN860Cmd.TunerMode.Values.HEADER_TO860, arg, 1);
				}
				
				
				
				// When connected, the label still holds the old frequency at this point. The
				// highlight is set again when MESSAGE_DISPLAY_FREQ arrives.
				freqCheckPreset();
				break;
			default:
				break;
			}
			
			return ret_value;
		}
	}
	
	/**
	 * Does the same release work as PresetButtonOnTouchListener, without the press colors or the
	 * freqCheckPreset call.
	 */
	class PresetButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView btn = (TextView)v;

			
			if(!GlobalData.isBTConnected()){

				if(!btn.getText().equals(" ")){
					
					String btn_string = btn.getText().toString();
					
					String freq = String.format(Locale.US, "%.1f",Float.parseFloat(btn_string.substring(0, btn_string.length()-3)));

					current_freq_label.setText(freq);
				}
					
			}else{
				// Send command via Bluetooth
				int[] arg = new int[1];
				arg[0] = getPresetButtonNumber(btn);
				// Only a known preset button
				if(arg[0] > 0)
					GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TUNNER_MODE, TNN860Cmd.TunerMode.Values.HEADER_TO860, arg, 1);
			}
		}
		
	}
	
	/**
	 * Resets all six labels to grey, then builds the frequency and unit as one string, for example
	 * "98.1" + " " + "MHz" = "98.1 MHz". The first label whose text equals it exactly turns gold.
	 * Because the checks are an else-if chain, when two presets hold the same text only the
	 * lower-numbered one is highlighted.
	 */
	void freqCheckPreset(){
		Log.e(TAG, "freqCheckPreset");
		presetButton1.setTextColor(0xFF9D9C9C);
		presetButton2.setTextColor(0xFF9D9C9C);
		presetButton3.setTextColor(0xFF9D9C9C);
		presetButton4.setTextColor(0xFF9D9C9C);
		presetButton5.setTextColor(0xFF9D9C9C);
		presetButton6.setTextColor(0xFF9D9C9C);
		
		Log.e(TAG, "cur : "+ current_freq_label.getText());
		String cur = current_freq_label.getText()+" "+current_freq_unit_label.getText();
		Log.e(TAG, "cur 2 : " + cur);
		
		Log.e(TAG, "1 : "+ presetButton1.getText());
		Log.e(TAG, "2 : "+ presetButton2.getText());
		Log.e(TAG, "3 : "+ presetButton3.getText());
		Log.e(TAG, "4 : "+ presetButton4.getText());
		Log.e(TAG, "5 : "+ presetButton5.getText());
		Log.e(TAG, "6 : "+ presetButton6.getText());
		
		
		if (presetButton1.getText().equals(cur))
		{
			presetButton1.setTextColor(0xFFF0CF93);
		}
		else if (presetButton2.getText().equals(cur))
		{
			presetButton2.setTextColor(0xFFF0CF93);
		}
		else if (presetButton3.getText().equals(cur))
		{
			presetButton3.setTextColor(0xFFF0CF93);
		}
		else if (presetButton4.getText().equals(cur))
		{
			presetButton4.setTextColor(0xFFF0CF93);
		}
		else if (presetButton5.getText().equals(cur))
		{
			presetButton5.setTextColor(0xFFF0CF93);
		}
		else if (presetButton6.getText().equals(cur))
		{
			presetButton6.setTextColor(0xFFF0CF93);
		}
	}
	
	/**
	 * Maps a label to its ARG_PRESETn_TO860 value by reference, and returns 0 for anything else.
	 */
	int getPresetButtonNumber(TextView btn)
	{
		return (btn == presetButton1 ? TNN860Cmd.TunerMode.Values.ARG_PRESET1_TO860 : (btn == presetButton2 ? TNN860Cmd.TunerMode.Values.ARG_PRESET2_TO860 : (btn == presetButton3 ? TNN860Cmd.TunerMode.Values.ARG_PRESET3_TO860 : (btn == presetButton4 ? TNN860Cmd.TunerMode.Values.ARG_PRESET4_TO860 : (btn == presetButton5 ? TNN860Cmd.TunerMode.Values.ARG_PRESET5_TO860 : (btn == presetButton6 ? TNN860Cmd.TunerMode.Values.ARG_PRESET6_TO860 : 0x00))))));
	}

	/**
	 * Shows the pressed state on DOWN and goes back to the main screen on UP. Unlike BackKeyUp, it
	 * does not call into Mode's back handling.
	 */
	class QuitButtOnTouchAction implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				ChangeMode(GlobalData.display_mode.MAIN_MODE);
				break;
			}
			return true;
		}
	}

	/**
	 * On release, the left arrow steps down and the right arrow steps up. Only DOWN and UP return
	 * true.
	 */
	class ArrowButtonTouchAction implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton btn = (ImageButton)v;
			boolean ret_value = false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ret_value = true;
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				ret_value = true;
				v.setPressed(false);
				
				if (btn == left_arrow) {
					raiseFrequency(false);
				} else if (btn == right_arrow) {
					raiseFrequency(true);
				}
					
				break;
			}
			return ret_value;
		}
		
	}

	

	
	/**
	 * Offline stepping is 0.1 and wraps at the ends: above maxFreq it goes to minFreq, below
	 * minFreq it goes to maxFreq. For example, 108.0 stepped up gives 108.1, which becomes 87.5.
	 * When connected, the step command is sent to the device instead. The label must hold a
	 * parsable number, or parseFloat throws, so the app writes it with a dot (Locale.US) as the
	 * device does, whatever the phone's locale.
	 */
	void raiseFrequency(boolean isUp) {
		if(!GlobalData.isBTConnected()){
			float freq = Float.parseFloat(current_freq_label.getText().toString());
			
			if (isUp) {
				freq += 0.1f;
				if (freq > maxFreq) freq = minFreq;
			} else {
				freq -= 0.1f;
				if (freq < minFreq) freq = maxFreq;
			}
			
			// This writes curFreq, but the next step reads the label text, not curFreq.
			curFreq[getBandIndex()] = freq;
			
			String freqStr = String.format(Locale.US, "%.1f",freq);
			current_freq_label.setText(freqStr);
		} else{
			if(isUp) {
				
				sendMessage(TNN860Cmd.TunerMode.Values.ARG_NEXT_TO860);
			} else {
				
				sendMessage(TNN860Cmd.TunerMode.Values.ARG_BACK_TO860);
			}
		} 
	}
	
	
	/**
	 * Tells taps from swipes: any MOVE between DOWN and UP counts as a swipe. A tap calls
	 * muteAction. A swipe needs more than 40 px of horizontal travel in the direction that matches
	 * its area. Example on swipe_right: down at (100, 100), up at (160, 130) gives diff_x 60 and
	 * diff_y 30, so it searches up. Up at (160, 170) gives diff_y 70 downward, so nothing happens.
	 */
	class BackgroundOnTouchListener implements View.OnTouchListener {
		private static final int SWIPE_MIN_DISTANCE = 40;
		long prev_time;
		float prev_x, prev_y;
		boolean swipe = false;
		Timer timer = null;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				prev_x = event.getX();
				prev_y = event.getY();
				
				prev_time = System.currentTimeMillis();
				
				swipe = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!swipe) {
					muteAction();
				} else {
					float diff_x = event.getX() - prev_x;
					float diff_y = event.getY() - prev_y;
					
					if (Math.abs(diff_x) > SWIPE_MIN_DISTANCE) {
						if (diff_x > 0 && (v == swipe_right || v == swipe_right2)) {
							// right
						 if (Math.abs(diff_y) > SWIPE_MIN_DISTANCE) {
								if (diff_y > 0) {
									// no functionality
								} else {
									Log.e(TAG, "right up");
									tunerSearch(true);
								}
							} else {
								Log.e(TAG, "right");
								tunerSearch(true);
							}
						} else if (diff_x < 0 && v == swipe_left) {
							// left 
							if (Math.abs(diff_y) > SWIPE_MIN_DISTANCE) {
								if (diff_y > 0) {
									Log.e(TAG, "left down");
									tunerSearch(false);
								} else {
									// no functionality
								}
							} else {
								Log.e(TAG, "left");
								tunerSearch(false);
							}
						}
					}
				}
				break;	
			case MotionEvent.ACTION_MOVE:
				swipe = true;
				break;
			}
			return true;
		}

		/**
		 * When connected, this sends a search command. When not connected, it hides the left arrow
		 * and schedules a task that restores it after 3000 ms. The task sends
		 * MESSAGE_DISPLAY_TUNNER_SEARCH through mHandler, so the view changes on the handler
		 * thread and not on the Timer thread. Any pending timer is cancelled first, so a new swipe
		 * restarts the 3 seconds.
		 */
		void tunerSearch(boolean isRight) {
			if (isRight) {
				//Right
				if(GlobalData.isBTConnected()){
					sendMessage(TNN860Cmd.TunerMode.Values.ARG_SEARCH_UP_TO860);
				}else {
					
					displayTunerSearchLabel("PTY");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage(MESSAGE_DISPLAY_TUNNER_SEARCH);
							Bundle data = new Bundle();
							data.putString(KEY_DISPLAY_TUNNER_SEARCH, " ");
							msg.setData(data);
							
							mHandler.sendMessage(msg);
							timer = null;
						}
					};
					
					timer = new Timer();
					timer.schedule(task, 3000);
				}
			} else {
				//Left
				if(GlobalData.isBTConnected()){
					sendMessage(TNN860Cmd.TunerMode.Values.ARG_SEARCH_DOWN_TO860);
				}else {
					displayTunerSearchLabel("TA");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage(MESSAGE_DISPLAY_TUNNER_SEARCH);
							Bundle data = new Bundle();
							data.putString(KEY_DISPLAY_TUNNER_SEARCH, " ");
							msg.setData(data);
							
							mHandler.sendMessage(msg);
							timer = null;
						}
					};
					
					timer = new Timer();
					timer.schedule(task, 3000);
				}

			}
		}
	}
	
	/**
	 * Only a single space shows the left arrow, and any other text hides it. str must not be null,
	 * because equals is called on it.
	 */
	void displayTunerSearchLabel(String str) {
		if (str.equals(" ")) {
			left_arrow.setVisibility(View.VISIBLE);
		} else {
			left_arrow.setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * Sends the band command through sendMessage. The band shown changes only after
	 * display_current_band runs.
	 */
	void changeBand() {	
		
		sendMessage(TNN860Cmd.TunerMode.Values.ARG_BAND_TO860);
	}
	
	/**
	 * Writes the current band's six curPreset values into the labels as "%.1f <unit>", for example
	 * 87.5 with "MHz" gives "87.5 MHz". Unlike changeCurrentPreset, it does not save them to
	 * GlobalData.
	 */
	void changeCurrentPresets()
	{
		for (int i = 0; i < NUM_PRESET; i++) {
			Log.e(TAG, "changeCurrentPresets "+curPreset[getBandIndex()][i]);
		}
		String current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][0], current_freq_unit_label.getText());
		presetButton1.setText(current_preset);
		current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][1], current_freq_unit_label.getText());
		presetButton2.setText(current_preset);
		current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][2], current_freq_unit_label.getText());
		presetButton3.setText(current_preset);
		current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][3], current_freq_unit_label.getText());
		presetButton4.setText(current_preset);
		current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][4], current_freq_unit_label.getText());
		presetButton5.setText(current_preset);
		current_preset = String.format(Locale.US, "%.1f %s", curPreset[getBandIndex()][5], current_freq_unit_label.getText());
		presetButton6.setText(current_preset);
	}
	

	
	/**
	 * Sets label n to "<freq> <unit>" and saves it with GlobalData.setRadioPreset(n). A null
	 * frequency, or a number outside 1 to 6, changes nothing. handleMessage passes 0 when the
	 * bundle has no number.
	 */
	void changeCurrentPreset(int preset_num, String frequenceStr){
		String str = "";
		Log.e(TAG, "changeCurrentPresets (int num, String frequencyString)");
		
		if (frequenceStr != null) {
			str = frequenceStr + " " + current_freq_unit_label.getText().toString();
			
			if (preset_num == 1) {
				presetButton1.setText(str);
				GlobalData.setRadioPreset(1, str);
			}
			if (preset_num == 2) {
				presetButton2.setText(str);
				GlobalData.setRadioPreset(2, str);
			}
			if (preset_num == 3) {
				presetButton3.setText(str);
				GlobalData.setRadioPreset(3, str);
			}
			if (preset_num == 4) {
				presetButton4.setText(str);
				GlobalData.setRadioPreset(4, str);
			}
			if (preset_num == 5) {
				presetButton5.setText(str);
				GlobalData.setRadioPreset(5, str);
			}
			if (preset_num == 6) {
				presetButton6.setText(str);
				GlobalData.setRadioPreset(6, str);
			}
		}
	}
	
	/**
	 * Any name other than the five band strings maps to FM1_BAND (0).
	 */
	int getBandIndex() {
		int ret_value = 0;

		String channelString = current_band_str;

		if (channelString.equals(FM1_STRING)){
			ret_value = FM1_BAND;
		} else if (channelString.equals(FM2_STRING)) {
			ret_value = FM2_BAND;
		} else if (channelString.equals(FM3_STRING)) {
			ret_value = FM3_BAND;
		} else if (channelString.equals(AM1_STRING)) {
			ret_value = AM1_BAND;
		} else if (channelString.equals(AM2_STRING)) {
			ret_value = AM2_BAND;
		}
		
		return ret_value;
	}
	

	
	/**
	 * Sends a single-argument tuner command, with count 1 and HEADER_TO860. raiseFrequency and
	 * tunerSearch call it only when connected.
	 */
	void sendMessage(int msg_arg) {
		int[] arg = new int[1];
		arg[0] = msg_arg;
		
		GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TUNNER_MODE, TNN860Cmd.TunerMode.Values.HEADER_TO860, arg, 1);
	}
	
	/**
	 * Looks up the flag view and wraps it with the current value from GlobalData.getST_flag().
	 * initSegs rebuilds only the wrapper, on the same view.
	 */
	@Override
	void loadSegs() {
		ST_flag = (TextView)this.getCurView().findViewById(R.id.radio_st_flag);
		ST_seg = new Seg(ST_flag,GlobalData.getST_flag());
		
	}
	
	void initSegs() {
		ST_seg = new Seg(ST_flag,GlobalData.getST_flag());
	}
	
	/**
	 * Sets the flag text only when the segment has a value: "MONO" when isTuner_setting_st() is
	 * true, "STEREO" otherwise. The one-second timer is created only while flag_blink_timer is
	 * null, so repeated MESSAGE_DISPLAY_SEGS messages never stack timers.
	 */
	void display_segs() {
		
		ST_seg.setValue(GlobalData.getST_flag());
		if(ST_seg.value != null){
			if(GlobalData.isTuner_setting_st())
				ST_seg.flag.setText("MONO");
			else
				ST_seg.flag.setText("STEREO");
		}
		
		// Create another blink timer...
		if (flag_blink_timer == null) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISPLAY_SEGS_BLINK));
				}
			};
			
			flag_blink_timer = new Timer();
			flag_blink_timer.schedule(task, 1000L, 1000L);
		}
		 
	}
	
	
	/**
	 * Only when the segment has a value: true shows icon_st_on, false shows icon_mono_on.
	 */
	void change_mono_btn(){
		if(ST_seg.value != null){
			if(GlobalData.isTuner_setting_st()){
				Log.e("radio", "display_segs--false");
				this.mono_btn.setImageResource(R.drawable.icon_st_on);
			}else {
				Log.e("radio", "display_segs-true");
				this.mono_btn.setImageResource(R.drawable.icon_mono_on);
			}
		}
	}
	
	/**
	 * Each tick refreshes the value, draws it, then flips flag_blink_on, so blinking segments
	 * alternate on and off one second at a time.
	 */
	void display_segs_blink() {
		
		ST_seg.setValue(GlobalData.getST_flag());
		display_segs_blink(ST_seg);
		
		// Update flag...
		flag_blink_on = !flag_blink_on;
		
		// No need to create another timer
	}
	
	/**
	 * Blinking segments get flag_blink_on passed to display_seg. The others use the form without
	 * an argument.
	 */
	void display_segs_blink(Seg s) {
		if (s.isBlink()) {
			if (flag_blink_on) {
				s.display_seg(true);
			} else {
				s.display_seg(false);
			}
		} else {
			s.display_seg();
		}
	}
	
	
	void restoreData(){
		
		if(GlobalData.isBTConnected()){
		}
	}
	
	
	void muteAction()
	{
		sendTouchEvent(vol_icon);
	}
	
	/**
	 * White text marks the preset currently under the dragged frequency. untouchedPreset puts back
	 * the normal grey.
	 */
	private void touchedPreset(TextView btn) {
		btn.setTextColor(0xFFFFFFFF);
		setButtonAlpha(btn, true);
	}
	
	private void untouchedPreset(TextView btn) {
		btn.setTextColor(0xFF9D9C9C);
		setButtonAlpha(btn, false);
	}
	
	/**
	 * The enabled flag marks drop targets: every label whose rectangle contains the point is
	 * disabled and turned white, and every other label is enabled and turned grey. dropedFreq
	 * later reads the disabled flags. The rectangles must already be set, which happens after the
	 * first layout.
	 */
	void display_preset_selected(int x, int y) {
		if (preset1_rect.contains(x, y)) {
			presetButton1.setEnabled(false);
			touchedPreset(presetButton1);
		} else {
			presetButton1.setEnabled(true);
			untouchedPreset(presetButton1);
		}

		if (preset2_rect.contains(x, y)) {
			presetButton2.setEnabled(false);
			touchedPreset(presetButton2);
		} else {
			presetButton2.setEnabled(true);
			untouchedPreset(presetButton2);
		}

		if (preset3_rect.contains(x, y)) {
			presetButton3.setEnabled(false);
			touchedPreset(presetButton3);
		} else {
			presetButton3.setEnabled(true);
			untouchedPreset(presetButton3);
		}

		if (preset4_rect.contains(x, y)) {
			presetButton4.setEnabled(false);
			touchedPreset(presetButton4);
		} else {
			presetButton4.setEnabled(true);
			untouchedPreset(presetButton4);
		}

		if (preset5_rect.contains(x, y)) {
			presetButton5.setEnabled(false);
			touchedPreset(presetButton5);
		} else {
			presetButton5.setEnabled(true);
			untouchedPreset(presetButton5);
		}

		if (preset6_rect.contains(x, y)) {
			presetButton6.setEnabled(false);
			touchedPreset(presetButton6);
		} else {
			presetButton6.setEnabled(true);
			untouchedPreset(presetButton6);
		}
	}

	/**
	 * Only 1 to 6 are sent, with HEADER_STORING_PRESET_TO860, as a store request. Any other number
	 * leaves arg_value at -1, and nothing is sent.
	 */
	void sendMessageForStoringPreset(int preset_num)
	{
		int arg_value = -1;
		
		if (preset_num == 1)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET1_TO860;
		}
		else if (preset_num == 2)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET2_TO860;
		}
		else if (preset_num == 3)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET3_TO860;
		}
		else if (preset_num == 4)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET4_TO860;
		}
		else if (preset_num == 5)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET5_TO860;
		}
		else if (preset_num == 6)
		{
			arg_value = TNN860Cmd.TunerMode.Values.ARG_PRESET6_TO860;
		}
		
		if (arg_value >= 0)
		{
			int[] arg = new int[1];
			arg[0] = arg_value;
			
			if(arg[0] > 0)
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TUNNER_MODE, TNN860Cmd.TunerMode.HEADER_STORING_PRESET_TO860, arg, 1);
		}
	}
	

	/**
	 * Each preset still disabled from the drag is re-enabled and turned grey, then stored. When
	 * connected, a store request is sent. Otherwise the label's current frequency text is written
	 * to that preset and saved. Each of the six is checked on its own.
	 */
	void dropedFreq() {
		if (!presetButton1.isEnabled()) {
			presetButton1.setEnabled(true);
			untouchedPreset(presetButton1);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(1);
			}else {
				changeCurrentPreset(1, this.current_freq_label.getText().toString());
			}
			

		}

		if (!presetButton2.isEnabled()) {
			presetButton2.setEnabled(true);
			untouchedPreset(presetButton2);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(2);
			}else {
				changeCurrentPreset(2, this.current_freq_label.getText().toString());
			}
		}

		if (!presetButton3.isEnabled()) {
			presetButton3.setEnabled(true);
			untouchedPreset(presetButton3);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(3);
			}else {
				changeCurrentPreset(3, this.current_freq_label.getText().toString());
			}
		}

		if (!presetButton4.isEnabled()) {
			presetButton4.setEnabled(true);
			untouchedPreset(presetButton4);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(4);
			}else {
				changeCurrentPreset(4, this.current_freq_label.getText().toString());
			}
		}

		if (!presetButton5.isEnabled()) {
			presetButton5.setEnabled(true);
			untouchedPreset(presetButton5);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(5);
			}else {
				changeCurrentPreset(5, this.current_freq_label.getText().toString());
			}
		}

		if (!presetButton6.isEnabled()) {
			presetButton6.setEnabled(true);
			untouchedPreset(presetButton6);
			
			if(GlobalData.isBTConnected()){
				sendMessageForStoringPreset(6);
			}else {
				changeCurrentPreset(6, this.current_freq_label.getText().toString());
			}
		}
	}
	
	/**
	 * Posted so that getPos runs after layout, when positions are real. The rectangles are taken
	 * once and are not refreshed later.
	 */
	void getPresetButtonsRect() {
		presetButton1.post(new Runnable() {
			@Override
			public void run() {
				preset1_rect = getPos(presetButton1);
				preset2_rect = getPos(presetButton2);
				preset3_rect = getPos(presetButton3);
				preset4_rect = getPos(presetButton4);
				preset5_rect = getPos(presetButton5);
				preset6_rect = getPos(presetButton6);
			}
		});
	}

	

	
	@Override
	void onPauseAction(){
		
		super.onPauseAction();
	}

	/**
	 * Sends the touched position as a TUNER_MENU_SETTING command, and only when connected.
	 */
	void sendMessageForTouchedPosition(int pos){
		if(GlobalData.isBTConnected()){
			int[] arg = new int[1];
			arg[0] = pos;
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.TUNER_MENU_SETTING, TNN860Cmd.TunerSettingMode.HEADER_TO860, arg, 1);
		}
	}
	
	/**
	 * The seek label and the frequency/unit labels take turns: exactly one of the two is visible.
	 */
	void displaySeekLabel(boolean display){
		if (display) {
			this.seek_label.setVisibility(View.VISIBLE);
			this.current_freq_label.setVisibility(View.INVISIBLE);
			this.current_freq_unit_label.setVisibility(View.INVISIBLE);
		} else {
			this.seek_label.setVisibility(View.INVISIBLE);
			this.current_freq_label.setVisibility(View.VISIBLE);
			this.current_freq_unit_label.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dispatches UI updates, which Timer tasks and other senders deliver through the handler. The
	 * segment and frequency cases hide the progress bar first. Every message, including those
	 * handled here, is then passed on to Mode.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			
			case MESSAGE_DISPLAY_SEGS:
				showProgressBar(false);
				
				display_segs();
				break;
			
			case MESSAGE_DISPLAY_SEGS_BLINK:
				showProgressBar(false);
				
				display_segs_blink();
				break;
				
			case MESSAGE_DISPLAY_FREQ:
				showProgressBar(false);
				
				display_current_freq(msg.getData().getString(KEY_DISPLAY_FREQ));
				freqCheckPreset();
				break;
			case MESSAGE_DISPLAY_BAND:
				display_current_band(msg.getData().getString(KEY_DISPLAY_BAND));
				break;
			case MESSAGE_DISPLAY_FREQ_UNIT:
				display_current_freq_unit(msg.getData().getString(KEY_DISPLAY_FREQ_UNIT));
				break;
			case MESSAGE_DISPLAY_PTYNAME:
				display_PTYName(msg.getData().getString(KEY_DISPLAY_PTYNAME), msg.getData().getBoolean(KEY_DISPLAY_PTYNAME_BLINK));
				break;
			case MESSAGE_DISPLAY_TUNNER_SEARCH:
				displayTunerSearchLabel(msg.getData().getString(KEY_DISPLAY_TUNNER_SEARCH));
				break;
				
			case MESSAGE_DISPLAY_PRESET_BUTTON:
				changeCurrentPreset(msg.getData().getInt(KEY_DISPLAY_PRESET_BUTTON_NUM, 0), msg.getData().getString(KEY_DISPLAY_PRESET_BUTTON));
				break;
			
			case MESSAGE_BLINK_PTYNAMELABLE_LAYOUT:
				blinkPTYNameLabel_layout();
				break;
			case MESSAGE_SHOW_PROGRESSBAR:
				showProgressBar(msg.getData().getBoolean(KEY_SHOW_PROGRESSBAR));
				break;	
			case MESSAGE_DISPLAY_ST_MONO:
				change_mono_btn();
				break;
			case MESSAGE_DISPLAY_SEEK_LABEL:
				displaySeekLabel(msg.getData().getBoolean(KEY_DISPLAY_SEEK_LABEL, false));
				break;
			default:
				break;
		}
		
		super.handleMessage(msg);
	}
	
	/**
	 * Sets the icon, current_band_str and GlobalData's band label (1 to 3), but only for FM1, FM2
	 * or FM3. AM names and null change nothing.
	 */
	void display_current_band(String current_band) {
		Log.e(TAG, "display_current_band : " + current_band);
		
		if(current_band != null){
			if(current_band.equals(FM1_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm1_on);
				current_band_str = current_band;
				GlobalData.setCurrentBandLabel(1);
			}else if(current_band.equals(FM2_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm2_on);
				current_band_str = current_band;
				GlobalData.setCurrentBandLabel(2);
			}else if(current_band.equals(FM3_STRING)){
				current_band_label.setImageResource(R.drawable.icon_fm3_on);
				current_band_str = current_band;
				GlobalData.setCurrentBandLabel(3);
			}
		}

	}
	
	/**
	 * Hides the seek label. A null value shows the frequency kept in GlobalData. Any other value
	 * is shown and saved there. The preset highlight is then recomputed.
	 */
	void display_current_freq(String freq) {
		Log.e("radio" ,"display_current_freq -"+freq+"-");
		
		displaySeekLabel(false);
		
		if (freq == null) {
			current_freq_label.setText(GlobalData.getCurrentFreq());
		} else {
			current_freq_label.setText(freq);
			GlobalData.setCurrentFreq(freq);
		}
		freqCheckPreset();
	}
	
	/**
	 * A null unit is shown as a single space, which keeps the label's text non-null for the string
	 * concatenations that read it.
	 */
	void display_current_freq_unit(String current_freq_unit) {
		Log.e("radio" ,"display_current_freq_unit");
		
		if (current_freq_unit == null) {
			current_freq_unit_label.setText(" ");	
		} else {
			current_freq_unit_label.setText(current_freq_unit);	
		}
	}
	
	/**
	 * Text of exactly one space hides the layout (GONE) and stops blinking. Any other text shows
	 * it. When blinking is asked for, a one-second timer starts only if none is running. When it
	 * is not asked for, any running timer is stopped.
	 */
	void display_PTYName(String PTYName, boolean isBlink) {
		PTYNameLabel.setText(PTYName);
		
		if (PTYNameLabel.getText().toString().equals(" ")) {
			PTYNameLabel_layout.setVisibility(View.GONE);
			
			if (PTYNameLabelBlinkTimer != null) {
				PTYNameLabelBlinkTimer.cancel();
			}
			
			PTYNameLabelBlinkTimer = null;
		} else {
			PTYNameLabel_layout.setVisibility(View.VISIBLE);
			
			if (isBlink) {
				if (PTYNameLabelBlinkTimer == null) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							getHandler().sendMessage(getHandler().obtainMessage(MESSAGE_BLINK_PTYNAMELABLE_LAYOUT));
						}
					};
					
					PTYNameLabelBlinkTimer = new Timer();
					PTYNameLabelBlinkTimer.schedule(task, 1000L, 1000L);
				}
			} else {
				if (PTYNameLabelBlinkTimer != null) {
					PTYNameLabelBlinkTimer.cancel();
				}
				
				PTYNameLabelBlinkTimer = null;
			}
		}
	}
	
	/**
	 * Toggles only between VISIBLE and INVISIBLE. A GONE layout stays GONE, so a stray tick cannot
	 * show a hidden name.
	 */
	void blinkPTYNameLabel_layout()
	{
		if (PTYNameLabel_layout.getVisibility() == View.INVISIBLE)
		{
			PTYNameLabel_layout.setVisibility(View.VISIBLE);
		}
		else if (PTYNameLabel_layout.getVisibility() == View.VISIBLE)
		{
			PTYNameLabel_layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Looks up this screen's progress bar into the inherited field on every call, so that Mode's
	 * showProgressBar acts on this screen's bar.
	 */
	@Override
	 void showProgressBar(boolean show){
			progressbar = (ProgressBar)getCurView().findViewById(R.id.radio_progressbar);
			super.showProgressBar(show);
	}
}
