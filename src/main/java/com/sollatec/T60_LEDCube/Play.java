/*
 * Drives the playback screen: it shows the current track name, artist, elapsed and total time, a
 * seek bar, the play/pause state, the EQ preset and the repeat/shuffle icons, and turns touches
 * into commands. When GlobalData reports a Bluetooth connection, commands go out through
 * getCmd860().sendMessage and the screen changes only when the resulting updates come back as
 * Messages to handleMessage. Without a connection, several actions update the labels and
 * GlobalData directly. Screen state is kept in shared fields: the static filename_index, the
 * timeSeeking flag that blocks incoming time updates during a drag, and the list_btn_enabled gate
 * checked by most touch handlers. Playlist selection is held twice: as the static selection_list
 * of flags and as selection_pathlist of index strings, which makeSelectionlist turns back into
 * flags.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.sollatec.T60_LEDCube.FileList.ListNaviMode;
import com.sollatec.T60_LEDCube.GlobalData.CurrentRepeatMode;
import com.sollatec.T60_LEDCube.GlobalData.display_mode;

import java.util.ArrayList;
import java.util.Random;

/**
 * SetContent calls the Mode version first and then wires its own views. ChangeMode, BackKeyUp and
 * handleMessage do their own work first and call the Mode version last.
 */
public class Play extends Mode 
{
	private static final String TAG = "play";
	
	/**
	 * Bundle keys that handleMessage reads from incoming Messages.
	 */
	public static final String KEY_CHANGE_FILENAME = "filename";
	public static final String KEY_CHANGE_ARTIST = "artist";
	public static final String KEY_SHOW_PROGRESSBAR = "progress_bar";
	public static final String KEY_CHANGE_LIST_BUTTON = "list_button";
	
	/**
	 * SetContent and the handlers dereference these views, so they must refer to real views before
	 * SetContent runs.
	 */
	TextView filename_label, artist_label, play_status_label, repeat_status_label, eq_status_label;
	ImageButton play_pause_btn, left_arrow, right_arrow, random_btn, repeat_btn;
	/**
	 * The five icons overlap in pairs. display_current_repeat_status leaves at most one repeat
	 * icon and one random icon visible.
	 */
	ImageButton repeat_on, repeat_off, repeat_one, random_on, random_off;
	SeekBar time_seekbar;
	
	Rect quit_btnRect = null;
	Rect list_btnRect = null;
	/**
	 * Cached by getMainRect on first use.
	 */
	Rect main_rect = null;
	
	/**
	 * When set, display_resume shows this name instead of looking one up by filename_index.
	 */
	String filename_selected = null;
	/**
	 * True from the start of a seek-bar drag until the commit is handled. While it is true,
	 * incoming current-time and seek-bar updates are dropped so they cannot move the thumb under
	 * the finger, and IsEndPlayForPlaylist returns false.
	 */
	boolean timeSeeking = false;
	private CountDownTimer seekingStopTimer = null;
	/**
	 * Gates the arrow, list, setting and play/pause touch handlers and the seek commit. The
	 * handlers return false when it is false, so those touches are not consumed.
	 */
	boolean list_btn_enabled = true;
	
	Play(Activity act, display_mode _mode, int resource)
	{
		super(act, _mode, resource);
	}
	
	/**
	 * The listeners are attached here, so touches do nothing until this has run. The labels start
	 * blank and the real values are filled in by the posted resume message.
	 */
	void SetContent()
	{
		super.SetContent();
		
		QuitButtOnTouchAction quitBtnClickAction = new QuitButtOnTouchAction();
		quit_btn.setOnTouchListener(quitBtnClickAction);
		
		// One listener serves both arrows and tells them apart by comparing the view against
		// left_arrow and right_arrow.
		ArrowButtonTouchAction arrowBtnTouchAction = new ArrowButtonTouchAction();
		left_arrow.setOnTouchListener(arrowBtnTouchAction);
		right_arrow.setOnTouchListener(arrowBtnTouchAction);
		
		FilenameLayoutTouchAction filenameLayoutTouchAction = new FilenameLayoutTouchAction();
		// The play/pause button uses the listener that toggles playback.
		play_pause_btn.setOnTouchListener(filenameLayoutTouchAction);
		
		ListButtonTouchAction listBtnTouchAction = new ListButtonTouchAction();
		list_btn.setOnTouchListener(listBtnTouchAction);
		
		SettingButtonTouchAction settingBtnTouchAction = new SettingButtonTouchAction();
		eq_btn.setOnTouchListener(settingBtnTouchAction);
		
		// A single listener serves all five overlapping icons. It treats repeat_on, repeat_off and
		// repeat_one as the repeat button and any other view as the random button.
		RandomButtonTouchAction randomBtnTouchAction = new RandomButtonTouchAction();
		random_on.setOnTouchListener(randomBtnTouchAction);
		random_off.setOnTouchListener(randomBtnTouchAction);
		repeat_off.setOnTouchListener(randomBtnTouchAction);
		repeat_on.setOnTouchListener(randomBtnTouchAction);
		repeat_one.setOnTouchListener(randomBtnTouchAction);
		
		// Offline the range is fixed at 3600 seconds. When connected, changeTimeSeekBar sets the
		// maximum from the total sent by the device.
		if(!GlobalData.isBTConnected())
			time_seekbar.setMax(60*60);
		
		time_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// The commit is ignored when the controls are disabled, but timeSeeking is still
				// cleared so incoming time updates resume.
				if(!list_btn_enabled)
				{
					timeSeeking = false;
				}
				else
				{
					int value = arg0.getProgress();
					if(GlobalData.isBTConnected())
					{
						// position sent as high byte, low byte
						int arg[] = new int[2];
						// The position is split into two bytes. For example, 300 seconds gives
						// arg[0] = 1 and arg[1] = 44 (0x01, 0x2C). Only the low 16 bits are
						// carried.
						arg[0] = (value >> 8) & 0xff;
						arg[1] = (value >> 0) & 0xff;
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.SEEK_TIME_HEADER_TO860, arg, 2);
						
						// timeSeeking is cleared from this timer's callbacks rather than straight
						// after sending, so it stays set until the timer calls back.
						seekingStopTimer = new CountDownTimer(0, 2000) {

							@Override
							public void onFinish() {
								timeSeeking = false;
							}

							@Override
							public void onTick(long millisUntilFinished) {
								timeSeeking = false;
							}
					     };
					     seekingStopTimer.start();
					}
					else
					{
						// Offline there is no device to seek, so only the label is set to the
						// chosen time.
						changeCurrentTimeLabel(value);
						timeSeeking = false;
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				timeSeeking = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Also runs for programmatic setProgress calls from changeTimeSeekBar, so
				// currentTime follows both drags and device updates.
				int value = arg0.getProgress();
				changeCurrentTimeLabel(value);
				
			}
		});
		
		filename_selected = null;
		changeFileName(" ");
		changeArtist(" ");
		
		// The resume is posted through the view and then sent to the handler. display_resume and
		// the hiding of the progress bar therefore run later, in handleMessage, not inside
		// SetContent.
		filename_layout.post(new Runnable(){
			public void run()
			{
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISPLAY_RESUME));
			}
		});
		
		if(GlobalData.isBTConnected())
		{
			// Asks the device to enter play mode and shows the progress bar.
			// MESSAGE_CHANGE_FILENAME or MESSAGE_DISPLAY_RESUME hides it again.
			int[] arg = { TNN860Cmd.SDUSBCDMode.PAGE_UPDOWN_ARG_GOTO_PLAY_MODE_TO860};
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SD_USB_CD_MODE, TNN860Cmd.SDUSBCDMode.PAGE_UPDOWN_HEADER_TO860, arg, 1);
			
			showProgressBar(true);
		}
	}
	
	/**
	 * Reloads the saved track state and then redraws the name, EQ label and repeat icons. A saved
	 * file name takes precedence over the index.
	 */
	void display_resume()
	{
		restoreData();
		
		if(filename_selected != null)
			changeFileName(filename_selected);
		else
			changeFileName(filename_index);
		
		display_current_EQ();
		
		display_current_repeat_status();
		
		Log.e("list", "file index --- 10 : "+filename_index);
	}
	
	/**
	 * Static, so the position survives between Play instances. It is moved by nextPlayForPlaylist,
	 * reset or reloaded in restoreData, and saved to GlobalData when switching to MAIN_MODE.
	 */
	static int filename_index = 0;
	String getFileName(int index)
	{
		// Returns null for a negative index, an index at or past the end, or a missing list.
		if(index >= 0 && GlobalData.getFileList() != null && index < GlobalData.getFileList().size())
			return GlobalData.getFileList().get(index);
		else
			return null;
	}
	
	void changeFileName(int index)
	{
		// An index with no name leaves the label untouched, unlike the String overload, which
		// blanks it on null.
		String filename = getFileName(index);
		if(filename != null)
			changeFileName(filename);
	}
	/**
	 * There are three cases. Null shows a single space. Text that is empty after trimming shows
	 * "<untitled>". Anything else shows the trimmed name, and the label is set only when that name
	 * differs from the current text.
	 */
	void changeFileName(String filename)
	{
		if(filename == null)
		{
			filename_label.setText(" ");
		}else
		{
			String trimedFilename = filename.trim();
			if(trimedFilename.length() <= 0)
			{
				filename_label.setText("<untitled>");
			}
			else
			{
				String tmp = (String) filename_label.getText();
				if(!tmp.equals(trimedFilename))
				{
					Log.e(TAG, " title change : "+ tmp +" -> "+trimedFilename);
					filename_label.setText(trimedFilename);
				}
				else
				{
					Log.e(TAG, " title change : "+ tmp +" -> "+trimedFilename);
				}
					
			}
			// setSelected(true) is what lets a TextView with marquee ellipsizing scroll.
			filename_label.setSelected(true);
		}
	}
	
	/**
	 * Follows the same rules as changeFileName(String), but uses "<unknown>" for blank text.
	 */
	void changeArtist(String artist)
	{
		Log.e(TAG, "artist-"+artist);
		if(artist == null)
		{
			artist_label.setText(" ");
		}else
		{
			String trimedArtist = artist.trim();
			if(trimedArtist.length() <= 0)
			{
				artist_label.setText("<unknown>");
			}
			else
			{
				String tmp = (String) artist_label.getText();
				if(!tmp.equals(trimedArtist))
				{
					Log.e(TAG, " artist change : "+ tmp +" -> "+trimedArtist);
					artist_label.setText(trimedArtist);
				}
				else
					Log.e(TAG, " artist not change : "+ tmp +" -> "+trimedArtist);
			}
			artist_label.setSelected(true);
		}
	}
	
	/**
	 * Formats seconds as mm:ss and drops whole hours. For example, 3725 gives 3725 % 3600 = 125,
	 * so min = 2 and sec = 5, giving "02:05". Zero or negative input gives "00:00". The cast
	 * applies before %, so fractions are truncated.
	 */
	String convertFloatToTimeString(float time)
	{
		String result = "00:00";
		int min, sec;
		if(time > 0)
		{
			min = (int) time % (60 * 60) / 60;
			sec = (int) time % (60 * 60) % 60;
			
			result = String.format("%02d:%02d", min, sec);
		}
		
		return result;
	}
	
	int currentTime;
	/**
	 * Stores the raw seconds in currentTime before formatting them for the label.
	 */
	void changeCurrentTimeLabel(int cur_time)
	{
		currentTime = cur_time;
		changeCurrentTimeLabel(convertFloatToTimeString(cur_time));
	}
	TextView current_time_label;
	void changeCurrentTimeLabel(String cur_time)
	{
		if(cur_time == null)
		{
			current_time_label.setText("00:00");
		}else
		{
			current_time_label.setText(cur_time);
		}
	}
	
	int totalTime;
	void changeTotalTimeLabel(int time)
	{
		totalTime = time;
		changeTotalTimeLabel(convertFloatToTimeString(totalTime));
	}
	TextView total_time_label;
	void changeTotalTimeLabel(String total_time)
	{
		if(total_time == null)
		{
			total_time_label.setText("00:00");
		}else
		{
			total_time_label.setText(total_time);
		}
	}
	
	/**
	 * Skipped while the user is dragging, so device updates never fight the thumb. Max is set
	 * before progress so the new progress is checked against the new range.
	 */
	void changeTimeSeekBar(int current, int total)
	{
		if(!timeSeeking)
		{
			time_seekbar.setMax(total);
			time_seekbar.setProgress(current);
		}
	}
	
	/**
	 * In FILE_NAVI_MODE this is the size of the plain file list. Otherwise it is counted from the
	 * current directory, or from the full list if there is no current directory. It returns 0 when
	 * neither source exists.
	 */
	int getFilelistSize()
	{
		int filelist_size = 0;
		if(GlobalData.getCurrentNaviMode() == ListNaviMode.FILE_NAVI_MODE)
		{
			if(GlobalData.getFileList() != null)
				filelist_size = GlobalData.getFileList().size();
		}
		else
		{
			if(GlobalData.getCurrentDir() != null)
				filelist_size = GlobalData.getFilelistSizeForFullNaviMode(GlobalData.getCurrentDir());
			else if(GlobalData.getFullList() != null)
				filelist_size = GlobalData.getFilelistSizeForFullNaviMode(GlobalData.getFullList());
		}
		return filelist_size;
	}
	
	/**
	 * When connected, the name and artist come from GlobalData, the index is reset to 0, and the
	 * play label is set to blanks. A label that is neither "Play" nor "Pause" is treated as
	 * playing: the play/pause handler then sends pause and IsEndPlayForPlaylist returns true.
	 * Offline, both the name and the index are read back.
	 */
	void restoreData()
	{
		if(GlobalData.isBTConnected())
		{
			filename_selected = GlobalData.getCurrentPlayingFileName();
			String savedArtist = GlobalData.getCurrentPlayingArtist();
					
			Log.e(TAG, "file : "+filename_selected);
			Log.e(TAG, "artist : "+savedArtist);
			
			filename_index = 0;// no save
			
			changeArtist(savedArtist);
			play_status_label.setText("     ");
		}
		else
		{
			filename_selected = GlobalData.getCurrentPlayingFileName();
			
			filename_index = GlobalData.getCurrentFileIndex();
		}
	}
	
	/**
	 * The visible display frame is computed on first use and cached. Later window resizes are not
	 * picked up.
	 */
	Rect getMainRect()
	{
		if(main_rect == null)
		{
			main_rect = new Rect();
			Window win = getCurActivity().getWindow();
			win.getDecorView().getWindowVisibleDisplayFrame(main_rect);
		}
		return main_rect;
	}
	
	/**
	 * Prepares for the target mode before the Mode switch runs. The settings targets record the
	 * current display mode through setSettingDisplayMode. MAIN_MODE saves filename_index.
	 * PLAY_SETTING_MODE also notifies the device when connected.
	 */
	protected void ChangeMode(display_mode _mode) {
		if(_mode == display_mode.FILELIST_MODE)
		{
			Log.e("list", "-----list 1 : "+filename_index +" "+getCurDisplayMode());
		}
		else if(_mode == display_mode.SETTING_MODE)
		{
			GlobalData.setSettingDisplayMode(GlobalData.getCurrentDisplayMode());
		}
		else if(_mode == display_mode.MAIN_MODE)
		{
			GlobalData.setCurrentFileIndex(filename_index, getCurDisplayMode());
		}
		else if(_mode == display_mode.PLAY_SETTING_MODE)
		{
			GlobalData.setSettingDisplayMode(GlobalData.getCurrentDisplayMode());
			if(GlobalData.isBTConnected())
				sendMessageForPlaySettingMode(TNN860Cmd.SettingMode.ARG_PLAY_TO860);
		}
		
		super.ChangeMode(_mode);
	}
	
	/**
	 * Sends a one-argument SETTING_MODE packet. It does nothing offline.
	 */
	void sendMessageForPlaySettingMode(int status)
	{
		if(GlobalData.isBTConnected())
		{
			int arg[] = { status}; // setting menu
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
		}
	}
	
	/**
	 * Sends one PLAYSETTING_MODE value, such as a repeat or shuffle choice. It does nothing
	 * offline.
	 */
	void sendMessageForPlayStatus(int status)
	{
		if(GlobalData.isBTConnected())
		{
			int arg[] = { status};
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYSETTING_MODE, TNN860Cmd.PlaySettingMode.Value.VALUE_HEADER_TO860, arg, 1);
		}
	}
	
	/**
	 * Sets the label first, because playPauseIcon decides which icon to show from the label text.
	 */
	void changePlayStautsLabel(boolean play)
	{
		if(play)
		{
			play_status_label.setText(PLAY_STATUS_LABEL);
		}else
		{
			play_status_label.setText(PAUSE_STATUS_LABEL);
		}
		
		playPauseIcon();
	}
	public static final String PLAY_STATUS_LABEL = "Play";
	public static final String PAUSE_STATUS_LABEL = "Pause";
	
	/**
	 * The label is the only state read. "Pause" shows the play icon; any other text, including
	 * blanks, shows the pause icon.
	 */
	public void playPauseIcon()
	{
		if(play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL))
		{
			play_icon.setVisibility(View.VISIBLE);
			pause_icon.setVisibility(View.INVISIBLE);
		}
		else
		{
			play_icon.setVisibility(View.INVISIBLE);
			pause_icon.setVisibility(View.VISIBLE);
		}
	}
	ImageView quit_btn, list_btn, eq_btn;
	RelativeLayout filename_layout;
	ImageView play_icon, pause_icon;
	
	RelativeLayout listbtn_layout;
	
	/**
	 * Going through ChangeMode saves filename_index to GlobalData before the Mode back handling
	 * runs.
	 */
	@Override
	void BackKeyUp()
	{
		ChangeMode(display_mode.MAIN_MODE);
		super.BackKeyUp();
	}
	
	/**
	 * Always returns true so it keeps receiving the gesture through to ACTION_UP, which is where
	 * the switch to MAIN_MODE happens.
	 */
	class QuitButtOnTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				ChangeMode(display_mode.MAIN_MODE);
				break;
			}
			
			return true;
		}
		
	}

	/**
	 * Message codes handled in handleMessage. They are hexadecimal values, and 0x20007 is declared
	 * out of order below.
	 */
	public static final int MESSAGE_CHANGE_FILENAME = 0x20001;
	public static final int MESSAGE_CHANGE_ARTIST = 0x20002;
	public static final int MESSAGE_CHANGE_CURRENT_TIMELABEL = 0x20003;
	public static final int MESSAGE_CHANGE_TOTAL_TIMELABEL = 0x20004;
	public static final int MESSAGE_CHANGE_TIME_SEEKBAR = 0x20005;
	public static final int MESSAGE_CHANGE_PLAY_STATUS = 0x20006;
	public static final int MESSAGE_SHOW_PROGRESSBAR = 0x20008;
	public static final int MESSAGE_DISPLAY_USER_EQ = 0x20009; 
	public static final int MESSAGE_DISPLAY_REPEAT_STATUS = 0x20010;
	public static final int MESSAGE_DISPLAY_RESUME = 0x20011;
	public static final int MESSAGE_REPEAT_ONE = 0x20012;
	public static final int MESSAGE_REPEAT_FOLDER = 0x20013;
	public static final int MESSAGE_SHUFFLE_ALL = 0x20014;
	public static final int MESSAGE_SHUFFLE_FOLDER = 0x20015;
	public static final int MESSAGE_RESET = 0x20016;
	public static final int MESSAGE_REPEAT_OFF = 0x20017;
	public static final int MESSAGE_SHUFFLE_RPT_ONE = 0x20018;

	public static final int MESSAGE_SHUFFLE_RPT_ALL = 0x20019;
	public static final int MESSAGE_CHANGE_LIST_BUTTON = 0x20007;
	
	public static final String KEY_CHANGE_CURRENT_TIMELABEL = "current_time";
	public static final String KEY_CHANGE_TOTAL_TIMELABEL = "total_time";
	public static final String KEY_CHANGE_TIME_SEEKBAR = "time_seekbar";
	public static final String KEY_CHANGE_PLAY_STATUS = "play_status";
	
	/**
	 * Runs the update for the message code and then always passes the message on to Mode. Codes
	 * not listed here reach only Mode.
	 */
	@Override
	public void handleMessage(Message msg)
	{		
		int what = msg.what;
		
		switch(what)
		{
		case MESSAGE_CHANGE_FILENAME:
			Log.e(TAG, "MESSAGE_CHANGE_FILENAME " + msg.getData().getString(KEY_CHANGE_FILENAME));
			changeFileName(msg.getData().getString(KEY_CHANGE_FILENAME));
			showProgressBar(false);
			break;
		case MESSAGE_CHANGE_ARTIST:
			changeArtist(msg.getData().getString(KEY_CHANGE_ARTIST));
			break;
		case MESSAGE_CHANGE_CURRENT_TIMELABEL:
			// Time ticks that arrive during a drag are dropped, not queued.
			if(!timeSeeking)
				changeCurrentTimeLabel(msg.getData().getInt(KEY_CHANGE_CURRENT_TIMELABEL));
			break;
		case MESSAGE_CHANGE_TOTAL_TIMELABEL:
			changeTotalTimeLabel(msg.getData().getInt(KEY_CHANGE_TOTAL_TIMELABEL));
			break;
		case MESSAGE_CHANGE_TIME_SEEKBAR:
			// One message carries both values: the position under KEY_CHANGE_TIME_SEEKBAR and the
			// total under KEY_CHANGE_TOTAL_TIMELABEL.
			changeTimeSeekBar(msg.getData().getInt(KEY_CHANGE_TIME_SEEKBAR), msg.getData().getInt(KEY_CHANGE_TOTAL_TIMELABEL));
			break;
		case MESSAGE_CHANGE_PLAY_STATUS:
			changePlayStautsLabel(msg.getData().getBoolean(KEY_CHANGE_PLAY_STATUS));
			break;
		case MESSAGE_CHANGE_LIST_BUTTON:
			// Only dims the button to alpha 32 or restores it to 255. It does not change
			// list_btn_enabled.
			if(msg.getData().getBoolean(KEY_CHANGE_LIST_BUTTON))
				list_btn.setAlpha(255);
			else
				list_btn.setAlpha(32);
			break;
		case MESSAGE_SHOW_PROGRESSBAR:
			showProgressBar(msg.getData().getBoolean(KEY_SHOW_PROGRESSBAR));
			break;
		case MESSAGE_DISPLAY_USER_EQ:
			display_current_EQ();
			break;
		case MESSAGE_DISPLAY_REPEAT_STATUS:
			display_current_repeat_status();
			break;
		case MESSAGE_DISPLAY_RESUME:
			Log.e(TAG, "MESSAGE_DISPLAY_RESUME:");
			display_resume();
			showProgressBar(false);
			break;
		// All repeat and shuffle codes just redraw the icons from GlobalData. No message data is
		// read.
		case MESSAGE_REPEAT_ONE:
		case MESSAGE_REPEAT_FOLDER:
		case MESSAGE_SHUFFLE_ALL:
		case MESSAGE_SHUFFLE_FOLDER:
		case MESSAGE_RESET:
		case MESSAGE_REPEAT_OFF:
		case MESSAGE_SHUFFLE_RPT_ONE:
		case MESSAGE_SHUFFLE_RPT_ALL:
			Log.e("paly", "REPEAT/SHUFFLE MODE : "+GlobalData.getCurrentRepeatMode());
			display_current_repeat_status();
			break;
		}
		
		super.handleMessage(msg);
	}
	
	/**
	 * While connected, ACTION_UP steps through the playlist locally in playlist mode, or sends
	 * back or next to the device otherwise. Offline it only redisplays the entry at
	 * filename_index.
	 */
	class ArrowButtonTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			
			Log.e(TAG, "onTouch");
			// Returning false leaves the touch unconsumed, so no pressed state is shown.
			if(!list_btn_enabled)
				return false;
				
			ImageButton btn = (ImageButton)v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				Log.e("paly", "0");
				v.setPressed(false);
				if(GlobalData.isBTConnected())
				{
					Log.e("paly", "0-1");
					// The artist is blanked until the device reports the new track's artist.
					changeArtist(null);
				}
				Log.e("paly", "0-2");
				if(btn == left_arrow)
				{
					if(GlobalData.isBTConnected())
					{
						if(GlobalData.getCurrentPlaylistMode())
						{
							nextPlayForPlaylist(false);
						}
						else
						{
							int[] arg = { TNN860Cmd.PlayingMode.NEXT_BACK_ARG_BACK_TO860}; // previous
							GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.NEXT_BACK_HEADER_TO860, arg, 1);
						}
					}
				}
				else if(btn == right_arrow)
				{
					if(GlobalData.isBTConnected())
					{
						if(GlobalData.getCurrentPlaylistMode())
						{
							nextPlayForPlaylist(true);
						}
						else
						{
							int[] arg = { TNN860Cmd.PlayingMode.NEXT_BACK_ARG_NEXT_TO860}; // next
							GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.NEXT_BACK_HEADER_TO860, arg, 1);
						}
					}
				}
				
				// Offline the arrows do not move filename_index in this handler. This only
				// refreshes the label and the saved name for the current index.
				if(!GlobalData.isBTConnected())
				{
					changeFileName(filename_index);
					GlobalData.setCurrentPlayingFileName(getFileName(filename_index));
				}
				
				handled = true;
				break;
			// These are consumed with no action, so a cancelled press sends nothing.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handled = true;
				break;
			default:
				break;
			}
			
			return handled;
		}
		
	}
	
	/**
	 * Returns true only when no drag is in progress and the label is not "Pause". Blank or "Play"
	 * text counts as true.
	 */
	boolean IsEndPlayForPlaylist()
	{
		if(!timeSeeking)
		{
			if(play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL))
			{
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}
	
	/**
	 * Does nothing outside playlist mode. It moves the index with wrap-around, or picks a random
	 * one in SHUFFLE_PLAYLIST, then scans forward to a selected entry. For example, with 4 files,
	 * index 3 and increase set, the index wraps to 0. If only entry 2 is selected, the scan visits
	 * 0 and 1 and stops at 2.
	 */
	void nextPlayForPlaylist(boolean increase)
	{
		if(GlobalData.getCurrentPlaylistMode())
		{
			int nr_filelist = getFilelistSize();
			if(nr_filelist > 0)
			{
				if(GlobalData.getCurrentRepeatMode() == CurrentRepeatMode.SHUFFLE_PLAYLIST)
				{
					Log.e("list", "file index --- 4 : "+filename_index);
					// Seeded from the clock on each call. nextInt returns a value from 0 to
					// nr_filelist - 1.
					Random rd = new Random(System.currentTimeMillis());
					filename_index = rd.nextInt(nr_filelist);
				}
				else
				{
					Log.e("list", "file index --- 5 : "+filename_index);
					if(increase)
					{
						if(filename_index >= nr_filelist - 1)
							filename_index = 0;
						else
							filename_index++;
					}
					else
					{
						if(filename_index <= 0)
							filename_index = nr_filelist-1;
						else
							filename_index--;
					}
				}
				
				// skip forward to the next selected entry
				for(int i = 0; i < nr_filelist; i++)
				{
					Log.e("list", "file index --- 6 : "+filename_index);
					if(IsSelected(filename_index))
					{
						break;
					}
					else
					{
						if(filename_index >= nr_filelist - 1)
							filename_index = 0;
						else
							filename_index++;
					}
				}
				
				// If the scan went all the way round without finding a selected entry, the index
				// falls back to 0, whether or not entry 0 is selected.
				if(!IsSelected(filename_index))
				{
					filename_index = 0;
					Log.e("list", "file index --- 7 : "+filename_index);
				}
				
			}
			
			// The packets are sent even when the list is empty, in which case the index is
			// unchanged.
			if(GlobalData.isBTConnected())
			{
				// Playback is paused first. The new index is sent only if the pause packet was
				// accepted, and only after waitSendingPacket has been given the details recorded
				// in checkSent.
				int[] checkSent = new int[3];
				int arg[] = { TNN860Cmd.PlayingMode.PLAY_PAUSE_ARG_PAUSE_TO860};// pause
				if(GlobalData.GetBluetoothCommandService().getCmd860().sendMessageForCheck(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.PLAY_PAUSE_HEADER_TO860, arg, 1, checkSent))
				{
					waitSendingPacket(checkSent);
					
					// device track numbers are 1-based
					arg = new int[2];
					// For example, index 299 becomes track 300, which is sent as bytes 1 and 44.
					arg[0] = ((filename_index + 1) >> 8) & 0xff;
					arg[1] = ((filename_index + 1) >> 0) & 0xff;
					Log.e("list", "file index --- 9 : "+filename_index);
					GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SD_USB_CD_MODE, TNN860Cmd.SDUSBCDMode.SELECTED_FILEINDEX_HEADER_TO860, arg, 2);
					
				}
			}
		}
	}
	
	/**
	 * Maps each known EQ value to its label text. Any other value leaves the label unchanged.
	 */
	void display_current_EQ()
	{
		GlobalData.CurrentEQ currentEQ = GlobalData.getCurrentEQ();
		if(currentEQ == GlobalData.CurrentEQ.FLAT)
			eq_status_label.setText(GlobalData.USER_EQ_FLAT);
		else if(currentEQ == GlobalData.CurrentEQ.PS1)
			eq_status_label.setText(GlobalData.USER_EQ_PRESET1);
		else if(currentEQ == GlobalData.CurrentEQ.PS2)
			eq_status_label.setText(GlobalData.USER_EQ_PRESET2);
		else if(currentEQ == GlobalData.CurrentEQ.PS3)
			eq_status_label.setText(GlobalData.USER_EQ_PRESET3);
		else if(currentEQ == GlobalData.CurrentEQ.S3D)
			eq_status_label.setText(GlobalData.USER_EQ_S3D);
	}
	
	/**
	 * All five icons are hidden first, so each case only turns on its pair. In A2DP_MODE the
	 * separate A2DP repeat mode is shown. The INTRO modes show text and no icons. The mode must
	 * not be null, because switching on a null enum throws NullPointerException.
	 */
	void display_current_repeat_status()
	{
		repeat_on.setVisibility(View.INVISIBLE);
		repeat_off.setVisibility(View.INVISIBLE);
		repeat_one.setVisibility(View.INVISIBLE);
		random_on.setVisibility(View.INVISIBLE);
		random_off.setVisibility(View.INVISIBLE);
		
		CurrentRepeatMode mode = GlobalData.getCurrentRepeatMode();
		if(getCurDisplayMode() == display_mode.A2DP_MODE)
			mode = GlobalData.getCurrentRepeatModeForA2dpMode();
		
		switch(mode)
		{
		case REPEAT_OFF:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_OFF);
			repeat_off.setVisibility(View.VISIBLE);
			random_off.setVisibility(View.VISIBLE);
			break;
		case REPEAT_ONE:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_ONE);
			repeat_one.setVisibility(View.VISIBLE);
			random_off.setVisibility(View.VISIBLE);
			break;
		case REPEAT_ALL:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_ALL);
			repeat_on.setVisibility(View.VISIBLE);
			random_off.setVisibility(View.VISIBLE);
			break;
		case SHUFFLE_ALL:
			repeat_status_label.setText(GlobalData.STATUS_SHUFFLE_ALL);
			repeat_off.setVisibility(View.VISIBLE);
			random_on.setVisibility(View.VISIBLE);
			break;
		case SHUFFLE_RPT_ONE:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_ONE);
			repeat_one.setVisibility(View.VISIBLE);
			random_on.setVisibility(View.VISIBLE);
			break;
		case SHUFFLE_RPT_ALL:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_ALL);
			repeat_on.setVisibility(View.VISIBLE);
			random_on.setVisibility(View.VISIBLE);
			break;
		case REPEAT_FOLDER:
			repeat_status_label.setText(GlobalData.STATUS_REPEAT_FOLDER);
			repeat_on.setVisibility(View.VISIBLE);
			random_off.setVisibility(View.VISIBLE);
			break;
		case SHUFFLE_FOLDER:
			repeat_status_label.setText(GlobalData.STATUS_SHUFFLE_FOLDER);
			repeat_off.setVisibility(View.VISIBLE);
			random_on.setVisibility(View.VISIBLE);
			break;
		case INTRO_ALL:
			repeat_status_label.setText(GlobalData.STATUS_INTRO_ALL);
			break;
		case INTRO_FOLDER:
			repeat_status_label.setText(GlobalData.STATUS_INTRO_FOLDER);
			break;
		default:
			repeat_off.setVisibility(View.VISIBLE);
			random_off.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * On release, if a Bluetooth packet is still being sent, it stops the list button animation.
	 * Otherwise it sends a PLAYING_MODE packet with no arguments.
	 */
	class ListButtonTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if(!list_btn_enabled)
				return false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				
				if(GlobalData.isBTConnected()&& GlobalData.GetBluetoothCommandService().getCmd860().isSendingPacket())
				{
					stopAnimation(list_btn);
				}
				else
				{
					{
						int arg[] = new int[1];
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, 0x40, arg, 0);
					}
				}
				
				handled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handled = true;
				break;
			default:
				break;
			}
			
			return handled;
		}
	}
	
	/**
	 * When connected, it asks the device for the user EQ setting and sets the pressed-EQ flag.
	 * Offline it switches straight to USER_EQ_SETTING_MODE.
	 */
	class SettingButtonTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if(!list_btn_enabled)
				return false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if(GlobalData.isBTConnected())
				{
					int arg[] = { TNN860Cmd.SettingMode.ARG_USER_EQ_TO860};
					GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
					GlobalData.setPressedEQ(true);
				}
				else
				{
					ChangeMode(display_mode.USER_EQ_SETTING_MODE);
				}
				
				handled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handled = true;
				break;
			default:
				break;
			}
			
			return handled;
		}
	}
	
	/**
	 * Toggles playback. When connected, it sends play if the label reads "Pause" and pause
	 * otherwise, and leaves the label for MESSAGE_CHANGE_PLAY_STATUS to update. Offline,
	 * displayIcon flips the label itself.
	 */
	class FilenameLayoutTouchAction implements View.OnTouchListener
	{
		private CountDownTimer displayIconTimer = null;
		
		/**
		 * With true, it cancels any pending icon timer and, offline, flips the label between
		 * "Play" and "Pause", which also redraws the icons. With false, it starts a timer whose
		 * callbacks redraw the icons from the label.
		 */
		void displayIcon(boolean visible)
		{
			if(visible)
			{
				if(displayIconTimer != null)
				{
					displayIconTimer.cancel();
					displayIconTimer = null;
				}
				
				if(play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL))
				{
					if(!GlobalData.isBTConnected())
						changePlayStautsLabel(true);
				}
				else if(play_status_label.getText().toString().equals(PLAY_STATUS_LABEL))
				{
					if(!GlobalData.isBTConnected())
						changePlayStautsLabel(false);
				}
			}
			else
			{
				displayIconTimer = new CountDownTimer(0, 1000) {

				     @Override
					public void onTick(long millisUntilFinished) {
				    	 playPauseIcon();
				     }

				     public void onFinish() {
				    	 playPauseIcon();
				     }
				};
				displayIconTimer.start();
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if(!list_btn_enabled)
				return false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if(GlobalData.isBTConnected())
				{
					if(play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL))
					{
						int arg[] = { TNN860Cmd.PlayingMode.PLAY_PAUSE_ARG_PLAY_TO860 }; // play
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.PLAY_PAUSE_HEADER_TO860, arg, 1);
					}
					else
					{
						int arg[] = { TNN860Cmd.PlayingMode.PLAY_PAUSE_ARG_PAUSE_TO860 }; // pause
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.PLAYING_MODE, TNN860Cmd.PlayingMode.PLAY_PAUSE_HEADER_TO860, arg, 1);
					}
				}
				
				displayIcon(true);
				handled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handled = true;
				break;
			default:
				break;
			}
			
			return handled;
		}
		
	}
	
	/**
	 * On press, the repeat icons highlight repeat_btn and the random icons highlight random_btn.
	 * On release, the matching button gets setRepeatStatus(0) or setRepeatStatus(1).
	 */
	class RandomButtonTouchAction implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			ImageButton btn = (ImageButton)v;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(btn == repeat_on || btn == repeat_off || btn == repeat_one)
					repeat_btn.setPressed(true);
				else
					random_btn.setPressed(true);
				
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				if(btn == repeat_on || btn == repeat_off || btn == repeat_one)
				{
					repeat_btn.setPressed(false);
					setRepeatStatus(0);
				}
				else
				{
					random_btn.setPressed(false);
					
					setRepeatStatus(1);
				}
				
				handled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handled = true;
				break;
			default:
				break;
			}
			
			return handled;
		}
	}
	/**
	 * Sends the value that follows the current mode. For the repeat button: OFF, ALL and unlisted
	 * modes send REPEAT_TRACK, ONE sends RESET, SHUFFLE_ALL sends SHUFFLE_RPT_ONE, SHUFFLE_RPT_ONE
	 * sends SHUFFLE_RPT_ALL, and SHUFFLE_RPT_ALL sends SHUFFLE_ALL. Offline nothing is sent.
	 */
	void setRepeatStatus(int type) // 0 repeat, 1 random
	{
		Log.e(TAG, "setRepeatStatus");
		if(type == 0)
		{
			CurrentRepeatMode mode = GlobalData.getCurrentRepeatMode();
			switch(mode)
			{
			case REPEAT_OFF:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.REPEAT_TRACK_ARG_TO860);
				break;
			case REPEAT_ONE:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.RESET_ARG_TO860);
				break;
			case REPEAT_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.REPEAT_TRACK_ARG_TO860);
				break;
			case SHUFFLE_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_RPT_ONE_ARG_TO860);
				break;
			case SHUFFLE_RPT_ONE:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_RPT_ALL_ARG_TO860);
				break;
			case SHUFFLE_RPT_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_ALL_ARG_TO860); 
				break;
				default:
					sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.REPEAT_TRACK_ARG_TO860);
					break;
			}
		}
		else if(type == 1)
		{
			// For the random button: OFF sends SHUFFLE_ALL, ONE sends SHUFFLE_RPT_ONE, ALL sends
			// SHUFFLE_RPT_ALL, SHUFFLE_RPT_ONE sends REPEAT_TRACK, and SHUFFLE_ALL,
			// SHUFFLE_RPT_ALL and unlisted modes send RESET.
			CurrentRepeatMode mode = GlobalData.getCurrentRepeatMode();
			switch(mode)
			{
			case REPEAT_OFF:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_ALL_ARG_TO860);
				break;
			case REPEAT_ONE:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_RPT_ONE_ARG_TO860);
				break;
			case REPEAT_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.SHUFFLE_RPT_ALL_ARG_TO860);
				break;
			case SHUFFLE_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.RESET_ARG_TO860);
				break;
			case SHUFFLE_RPT_ONE:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.REPEAT_TRACK_ARG_TO860);
				break;
			case SHUFFLE_RPT_ALL:
				sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.RESET_ARG_TO860); 
				break;
				default:
					sendMessageForPlayStatus(TNN860Cmd.PlaySettingMode.Value.RESET_ARG_TO860);
					break;
			}
		}
		Log.e(TAG, "repeat mode : "+GlobalData.getCurrentRepeatMode());
		// This method does not change the GlobalData mode, so the redraw shows whatever mode
		// GlobalData holds when it runs.
		display_current_repeat_status();
	}
	
	/**
	 * Static per-position flags that IsSelected reads. selection_pathlist holds the selected
	 * positions as decimal strings, such as "7", and makeSelectionlist rebuilds the flags from it.
	 */
	static ArrayList<Boolean> selection_list = null;
	ArrayList<String> selection_pathlist = new ArrayList<String>();
	
	/**
	 * Creates the shared list on first call. Until then, addSelected, delSelected, IsSelected and
	 * setSelected do nothing or return false.
	 */
	ArrayList<Boolean> getSelectionList(display_mode _mode)
	{
		if(selection_list == null)
			selection_list = new ArrayList<Boolean>();
		
		return selection_list;
	}
	
	public void addSelected(boolean select)
	{
		if(selection_list != null)
		{
			synchronized (selection_list) {
				selection_list.add(select);
			}
		}
	}
	
	public void delAllSelected()
	{
		if(selection_list != null)
		{
			synchronized (selection_list) {
				selection_list.clear();
			}
		}
	}
	
	/**
	 * An out-of-range position is ignored. Removing an entry shifts every later flag down by one.
	 */
	public void delSelected(int pos)
	{
		if(selection_list != null)
		{
			int size;
			synchronized (selection_list) {
				size = selection_list.size();
			}
			if(pos >= 0 && pos < size)
			{
				synchronized (selection_list) {
					selection_list.remove(pos);
				}
			}
		}
	}
	
	/**
	 * Returns false when the list is missing or the position is out of range.
	 */
	public boolean IsSelected(int pos)
	{
		boolean selected = false;
		if(selection_list != null)
		{
			int size;
			synchronized (selection_list) {
				size = selection_list.size();
			}
			if(pos >= 0 && pos < size)
			{
				synchronized (selection_list) {
					selected = selection_list.get(pos);
				}
			}
		}
		
		return selected;
		
	}
	
	/**
	 * Only existing positions are changed. The matching string, for example "7" for position 7, is
	 * added to or removed from selection_pathlist so the two lists stay in step.
	 */
	public void setSelected(int pos, boolean select)
	{
		int size = 0;
		
		if(selection_list != null)
		{
			synchronized (selection_list) {
				size = selection_list.size();
			}
			
			if(pos >= 0 && pos < size)
			{
				synchronized (selection_list) {
					selection_list.set(pos, select);
				}
				
				if(select)
					addToSelectionPathList(String.valueOf(pos));
				else
					delToSelectionPahtList(String.valueOf(pos));
			}
		}
	}
	
	/**
	 * selection_list must already exist, because synchronizing on null throws
	 * NullPointerException.
	 */
	public void clearSelected()
	{
		synchronized (selection_list) {
			for(int i = 0; i < selection_list.size(); i++)
				selection_list.set(i, false);
		}
		
		clearSelectionPathList();
	}
	
	/**
	 * The path list is filled up to getFilelistSize(), which can differ from the number of flags.
	 */
	public void allSelected()
	{
		synchronized (selection_list) {
			for(int i = 0; i < selection_list.size(); i++)
				selection_list.set(i, true);
		}
		
		allSelectionPathList();
	}
	
	/**
	 * Counts the path list, not the true flags.
	 */
	int getNumSelected()
	{
		int size = 0;
		
		synchronized (selection_pathlist) {
			size = selection_pathlist.size();
		}
		
		return size;
	}
	
	/**
	 * Adds the entry only if it is not already there, so the list never holds duplicates.
	 */
	void addToSelectionPathList(String path)
	{
		synchronized (selection_pathlist) {
			if(selection_pathlist.indexOf(path) < 0)
				selection_pathlist.add(path);
		}
	}
	
	void delToSelectionPahtList(String path)
	{
		synchronized (selection_pathlist) {
			int idx = selection_pathlist.indexOf(path);
			if(idx >= 0)
				selection_pathlist.remove(idx);
		}
	}
	
	void clearSelectionPathList()
	{
		synchronized (selection_pathlist) {
			selection_pathlist.clear();
		}
	}
	
	/**
	 * Rebuilds the path list as "0" up to getFilelistSize() - 1.
	 */
	void allSelectionPathList()
	{
		synchronized (selection_pathlist) {
			selection_pathlist.clear();
			int size = getFilelistSize();
			for(int i = 0; i < size; i++)
				selection_pathlist.add(String.valueOf(i));
		}
	}
	
	/**
	 * Clears every flag and then sets the flag for each stored index below getFilelistSize().
	 * selection_list must be at least that long, or set throws IndexOutOfBoundsException. For
	 * example, with the path list ["1", "9"] and a list size of 5, flag 1 is set and "9" is
	 * removed, leaving ["1"].
	 */
	void makeSelectionlist()
	{
		synchronized (selection_list) {
			for(int i = 0; i < selection_list.size(); i++)
				selection_list.set(i, false);
		}
		
		synchronized (selection_pathlist) {
			int size = selection_pathlist.size();
			if(size > 0)
			{
				int list_size = getFilelistSize();
				// entries out of range are dropped from the path list
				for(int i = 0; i < size; )
				{
					int idx = Integer.parseInt(selection_pathlist.get(i));
					if(idx >= 0 && idx < list_size)
					{
						synchronized (selection_list) {
							selection_list.set(idx, true);
						}
						// i advances only for a kept entry, because remove shifts the next entry
						// into slot i.
						i++;
					}
					else
					{
						selection_pathlist.remove(i);
						size--;
					}
				}
			}
		}
	}
}
