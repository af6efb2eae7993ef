/*
 * Keeps the app's shared state in static fields that every screen reads and writes: the shown and
 * previous display modes, per-source (SD, USB, A2DP) file lists, indexes, directories and
 * now-playing text, and EQ, volume, tuner, alarm, color and Bluetooth objects. Most per-source
 * accessors come in pairs whose no-argument form passes current_mode, so changeDisplayMode
 * redirects them. StartBTCommandService calls setupBTCommand, which builds the command service and
 * starts the connector a second later on a timer thread. sendSystemInfo polls until the command
 * channel is idle, sends, then chains into sendLanguageSetting. Last-song fields persist to
 * SharedPreferences.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every field and method is static, so one copy of each value is shared by all activities and by
 * the Timer threads created in setupBTCommand, sendSystemInfo and sendLanguageSetting.
 */
public final class GlobalData {

    public static String TNN_VERSION;
    /**
     * Display labels for playback order states; the CurrentRepeatMode enum below has thirteen
     * values, two more than these eleven strings (SHUFFLE_RPT_ONE and SHUFFLE_RPT_ALL have no
     * label here).
     */
    public static final String STATUS_REPEAT_ALL = "REPEAT ALL";
    public static final String STATUS_REPEAT_ONE = "REPEAT ONE";
    public static final String STATUS_REPEAT_FOLDER = "REPEAT FOLDER";
    public static final String STATUS_REPEAT_PLAYLIST = "REPEAT PLAYLIST";
    public static final String STATUS_SHUFFLE_ALL = "SHUFFLE ALL";
    public static final String STATUS_SHUFFLE_FOLDER = "SHUFFLE FOLDER";
    public static final String STATUS_SHUFFLE_PLAYLIST = "SHUFFLE PLAYLIST";
    public static final String STATUS_INTRO_ALL = "INTRO ALL";
    public static final String STATUS_INTRO_FOLDER = "INTRO FOLDER";
    public static final String STATUS_INTRO_PLAYLIST = "INTRO PLAYLIST";
    public static final String STATUS_REPEAT_OFF = "REPEAT OFF";
    private static final String TAG = "GlobalData";

    private static final boolean D = true; // always Debug Global Data
    /**
     * INFO_FORMAT takes four %s arguments in order; ALLINFO_FORMAT takes five, with the extra
     * head-unit version placed between the app version and the name repeated in the last sentence.
     */
    public static final String INFO_FORMAT= "%s\nVERSION %s\n\n%s operates mini Hi-Fi Audio '%s' with Bluetooth.";
    public static final String ALLINFO_FORMAT= "%s\nAPP VERSION %s\nHEADUNIT VERSION %s\n\n%s operates mini Hi-Fi Audio '%s' with Bluetooth.";
    /**
     * These three ints are the only values setAPDSetting keeps; inside the int switch there,
     * CLOCK_MODE means this private constant, not display_mode.CLOCK_MODE.
     */
    private static final int CLOCK_MODE = 2;
    private static final int OFF_MODE = 1;
    private static final int PSM_MODE = 3;

    public static final String SETTING_PREV_MODE = "setting_prev_mode";
    public static final String TRAFFIC_STATE_POPUP_MSG = "DO NOT CHANGE MODE";
    public static final String TRAFFIC_STATE_POPUP_TITLE = "TRAFFIC State";

    // alarm day bits
    public static final int ALARM_DAY_ONLYONE = 1;
    /**
     * Each day is its own bit, so several days can be OR-ed into one alarmDay value; for example
     * MONDAY | FRIDAY is 2 | 32 = 34, and ALARM_DAY_ONLYONE uses the lowest bit.
     */
    public static final int ALARM_DAY_MONDAY = 2;
    public static final int ALARM_DAY_TUESDAY = 4;
    public static final int ALARM_DAY_WEDNESDAY = 8;
    public static final int ALARM_DAY_THURSDAY = 16;
    public static final int ALARM_DAY_FRIDAY = 32;
    public static final int ALARM_DAY_SATURDAY = 64;
    public static final int ALARM_DAY_SUNDAY = 128;

    // alarm sources
    public static final int ALARM_SRC_NONE = 0;
    /**
     * Unlike the day bits these are plain codes, so alarmSrc holds exactly one of them;
     * setAlarmSrc stores whatever int it is given without checking it against this list.
     */
    public static final int ALARM_SRC_USB = 1;
    public static final int ALARM_SRC_FM = 2;
    public static final int ALARM_SRC_AUX = 3;

    /**
     * Ordinals are not what gets stored or sent: displayMode2Int and Int2DisplayMode map each
     * value except NONE to a fixed code from 1 to 30, and any new value needs an entry in both
     * tables to survive the round trip.
     */
    enum display_mode {
        MAIN_MODE,
        SD_MODE,
        USB_MODE,
        FILELIST_MODE,

        AUX_MODE,
        CLOCK_MODE,

        LANG_MODE,
        INFO_MODE,

        SETTING_MODE,
        EQ_SETTING_MODE,
        PLAY_SETTING_MODE,

        USER_EQ_SETTING_MODE,
        FREQ_SETTING_MODE,
        BALANCE_SETTING_MODE,
        TIME_SETTING_MODE,

		/**
		 * Declaration order differs from the code table here: A2DP_MODE is 16, but
		 * A2DP_SETTING_MODE is 17 and A2DP_PLAY_SETTING_MODE is 18, the reverse of how the next
		 * two lines are ordered.
		 */
		A2DP_MODE,
        A2DP_PLAY_SETTING_MODE,
        A2DP_SETTING_MODE,
        AUX2_MODE,

        RADIO_MODE,
        RDS_SETTING_MODE,
        TUNER_SETTING_MODE,

        ALARM_DAY_SETTING_MODE,
        ALARM_SRC_SETTING_MODE, 
        ALARM_VOL_SETTING_MODE,
        ALARM_TIME_SETTING_MODE,

        /**
         * NONE has no code of its own: displayMode2Int gives it 0, and Int2DisplayMode returns
         * NONE for 0 and for any other code outside 1 to 30.
         */
        NONE,
        APD_MODE,
		A2DP_FILELIST_MODE,
        COLOR_MODE,
		ALARM_COLOR_SETTING_MODE
    };
    
	/**
	 * setSaveSortMode persists only TITLE, ALBUM, ARTIST and PLAYLLIST, as 0 to 3; FILENAME and
	 * GENRE are stored as 0, the same code as TITLE.
	 */
	enum a2dp_sort_mode {
		FILENAME, TITLE, ARTIST, ALBUM, GENRE, PLAYLLIST
	};

    /**
     * One playing index per source; getCurrentFileIndex picks the one matching the display mode
     * and returns -1 for any mode other than SD, USB or A2DP.
     */
    public static int sd_file_index = 0;
    public static int usb_file_index = 0;

	public static int a2dp_file_index = 0;

    /**
     * When these are changed through changeDisplayMode, prev_mode takes the old current_mode only
     * on a real change, so repeated calls with the same mode keep the earlier prev_mode.
     */
    public static display_mode current_mode = display_mode.MAIN_MODE;
    public static display_mode prev_mode = display_mode.MAIN_MODE;
    /**
     * Written only by setSettingDisplayMode here; changeDisplayMode leaves it untouched, so it
     * keeps its own record of the screen to return to.
     */
    public static display_mode setting_prev_mode = display_mode.MAIN_MODE;

	//****************************************************
	//   BT relative
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Message types sent from the BluetoothCommandService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;

    /**
     * Set both by SetConnectedDeviceName and by a MESSAGE_DEVICE_NAME message in
     * BTCommandHandleMessage, whichever ran last wins.
     */
    private static String mConnectedDeviceName = null;
    /**
     * Null until setupBTCommand builds it, and StartBTCommandService clears it before rebuilding;
     * sendMessage and sendClock check isBTConnected before touching it.
     */
    private static BluetoothCommandService mCommandService = null;
    
    /**
     * Despite the name this is any Context; setupBTCommand needs it non-null to build the command
     * service, and saveLastSongInfo and loadLastSongInfo dereference it directly.
     */
    private static Context currentActivity = null;
    private static TNNBTDeviceConnect mTNNBTDeviceConnect = null;
    private static boolean bDiscoveringDevice = false;
    
    // BT Device 
    
    static BluetoothDevice mConnectedDevice = null;
    static boolean mFirstConnectedDevice = true;
    /**
     * isSPPConnected reports false while this is null and otherwise asks the socket itself whether
     * it is connected.
     */
    static BluetoothSocket mmSocket = null;
    
    // headUnit Version
    public static String headUnitVersion = " ";
    /**
     * Major and minor numbers kept apart for the CPU and the MCU; the setters below store whatever
     * int they are given.
     */
    static int cpuMa = 0;
    static int cpuMi = 0;
	static int mcuMa = 0;
    static int mcuMi = 0;
    
    /**
     * Directory maps per source; getCurrentDir and getParentDir treat every mode other than SD and
     * USB as A2DP, so MAIN_MODE reads the A2DP slot.
     */
    public static HashMap<String, Object> sd_parentDir = null;
    public static HashMap<String, Object> sd_currentDir = null;
    public static HashMap<String, Object> usb_parentDir = null;
    public static HashMap<String, Object> usb_currentDir = null;
	public static HashMap<String, Object> a2dp_parentDir = null;
	public static HashMap<String, Object> a2dp_currentDir = null;
    
    //***
    public static FileListInfo sd_full_list_info = null;
    public static FileListInfo usb_full_list_info = null;
	public static FileListInfo a2dp_full_list_info = null;
    //***
    public static FileListInfo sd_file_list_info = null;
    public static FileListInfo usb_file_list_info = null;
	public static FileListInfo a2dp_file_list_info = null;

    /**
     * Starts in file navigation; getFileListInfo uses a navigation mode to choose between the file
     * and full info for a source.
     */
    public static FileList.ListNaviMode current_navi_mode = FileList.ListNaviMode.FILE_NAVI_MODE;

    /**
     * Now-playing title and artist per source; the setters ignore any mode other than SD, USB or
     * A2DP, and the getters return null for those modes.
     */
    public static String current_playing_filename_for_sd_mode = null;
    public static String current_playing_artist_for_sd_mode = null;
    public static String current_playing_filename_for_usb_mode = null;
    public static String current_playing_artist_for_usb_mode = null;
	public static String current_playing_filename_for_a2dp_mode = null;
	public static String current_playing_artist_for_a2dp_mode = null;
	
    /**
     * A single play flag shared by all sources, unlike the per-source titles above.
     */
    public static boolean current_playing_status = false;

    public static final String SHOW_PROGRESS_FOR_PLAYING = "show_progress_for_playing";

	/**
	 * Created on the first saveContext call, so getContext returns null for every key until then.
	 */
	public static HashMap<String, Context> allContext = null;
	
	/**
	 * getFreqString clamps input to USER_EQ_FREQ_LEVEL_MAX and switches to whole-kilohertz text at
	 * USER_EQ_FREQ_LEVEL_100.
	 */
	public static final int USER_EQ_FREQ_LEVEL_MAX = 20000;
	public static final int USER_EQ_FREQ_LEVEL_1 = 100;
	public static final int USER_EQ_FREQ_LEVEL_5 = 150;
	public static final int USER_EQ_FREQ_LEVEL_10 = 300;
	public static final int USER_EQ_FREQ_LEVEL_100 = 3000;
	
	/**
	 * The defaults are already ascending, so sortUserEQFreq leaves them in place until a band is
	 * set out of order.
	 */
	public final static int USER_EQ_FREQ1_DEFAULT = 60;
	public final static int USER_EQ_FREQ2_DEFAULT = 150;
	public final static int USER_EQ_FREQ3_DEFAULT = 400;
	public final static int USER_EQ_FREQ4_DEFAULT = 1000;
	public final static int USER_EQ_FREQ5_DEFAULT = 2400;
	public final static int USER_EQ_FREQ6_DEFAULT = 6000;
	public final static int USER_EQ_FREQ7_DEFAULT = 15000;
	
	/**
	 * Bands are numbered 1 to 7 by setUserEQFreq and getUserEQFreq, not 0 to 6 like the preset
	 * table.
	 */
	public static int user_eq_freq1 = USER_EQ_FREQ1_DEFAULT;
	public static int user_eq_freq2 = USER_EQ_FREQ2_DEFAULT;
	public static int user_eq_freq3 = USER_EQ_FREQ3_DEFAULT;
	public static int user_eq_freq4 = USER_EQ_FREQ4_DEFAULT;
	public static int user_eq_freq5 = USER_EQ_FREQ5_DEFAULT;
	public static int user_eq_freq6 = USER_EQ_FREQ6_DEFAULT;
	public static int user_eq_freq7 = USER_EQ_FREQ7_DEFAULT;
	
	/**
	 * Dimensions of preset_band_value, indexed from 0: four presets by seven bands, so valid
	 * indexes are 0..3 and 0..6.
	 */
	public static final int MAX_PRESET = 4;
	public static final int MAX_BAND = 7;
	
	/**
	 * Label strings for the EQ choices; CurrentEQ values are separate and nothing here converts
	 * between the two.
	 */
	public static final String USER_EQ_FLAT = "FLAT";
	public static final String USER_EQ_PRESET1 = "EQ1";
	public static final String USER_EQ_PRESET2 = "EQ2";
	public static final String USER_EQ_PRESET3 = "USER EQ";
	public static final String USER_EQ_S3D = "3D";

    /**
     * Extra keys for passing a file selection by name and by list position.
     */
    public static final String FILELIST_FILENAME_SELECTED = "filename_selected";
    public static final String FILELIST_POSITION_SELECTED = "position_selected";

	/**
	 * Plain device flags with getters and setters; only touchable is also pushed to a window, by
	 * setTouchable(Activity, boolean).
	 */
	private static boolean sleepOn = false;
	private static boolean timerOn = false;
	private static boolean powerOn = false;
	private static boolean displayOn = true;
	private static boolean touchable = true;
	private static boolean Sound3DOn = false;

	/**
	 * The five EQ states stored by setCurrentEQ; FLAT is the start value.
	 */
	enum CurrentEQ {
		FLAT, PS1, PS2, PS3, S3D
	};
	private static CurrentEQ currentEQ = CurrentEQ.FLAT;
	/**
	 * Built on first use by check_preset_band_value as a MAX_PRESET by MAX_BAND table filled with
	 * 6; stays null until a get or set with valid indexes runs.
	 */
	private static int[][] preset_band_value = null;

	/**
	 * SHUFFLE_RPT_ONE and SHUFFLE_RPT_ALL have no STATUS_ string counterpart above; REPEAT_OFF is
	 * the start value.
	 */
	enum CurrentRepeatMode {
		REPEAT_ALL, REPEAT_ONE, REPEAT_FOLDER, REPEAT_PLAYLIST, SHUFFLE_ALL, SHUFFLE_FOLDER, SHUFFLE_PLAYLIST, INTRO_ALL, INTRO_FOLDER, INTRO_PLAYLIST, REPEAT_OFF, SHUFFLE_RPT_ONE, SHUFFLE_RPT_ALL
	};
	
	private static CurrentRepeatMode currentRepeatMode = CurrentRepeatMode.REPEAT_OFF;
	private static boolean currentPlaylistMode = false;
	private static boolean currentFolderMode = false;

	private static boolean currentPlaylistModeForA2dpMode = false;
	private static boolean currentFolderModeForA2dpMode = false;
	
	/**
	 * maxVolume starts at 30 and neither setter checks currentVolume against it, so callers keep
	 * the two consistent.
	 */
	private static int currentVolume = 0;
	private static int maxVolume = 30;
	private static boolean mute = false;
	private static boolean sendingStartSignal = false;
	private static boolean received_filename = false;

	//RDS flag
	public static class Seg{
		boolean blink;
		boolean on;
	}
	/**
	 * All null until their setters run, so callers of the getters must handle null; the getters
	 * hand back the stored object, so changing its flags changes the shared state.
	 */
	private static Seg AF_flag = null;
	private static Seg PTY_flag = null;
	private static Seg TA_flag = null;
	private static Seg TP_flag = null;
	private static Seg EON_flag = null;
	private static Seg REG_flag = null;
	private static Seg LOC_flag = null;
	private static Seg ST_flag = null;
	private static Seg AMS_flag = null;
	/**
	 * Current and maximum traffic-announcement volume, 0 and 100 at start; neither setter clamps
	 * one against the other.
	 */
	private static int current_ta_vol = 0;
	private static int max_ta_vol = 100;
	
	/**
	 * RDS and tuner on/off settings, all false until set; each is independent of the Seg indicator
	 * objects above.
	 */
	private static boolean rds_setting_af = false;
	private static boolean rds_setting_pty = false;
	private static boolean rds_setting_ta = false;
	private static boolean rds_setting_tp = false;
	private static boolean rds_setting_eon = false;
	private static boolean rds_setting_region = false;
	private static boolean rds_setting_alarm = false;
	private static boolean tuner_setting_loc = false;
	private static boolean tuner_setting_st = false;
	private static boolean tuner_setting_ams = false;
	public static int currentPTYType = 0;

	/**
	 * Stored by setFrameBarHeight and returned unchanged; 0 until set.
	 */
	private static int FrameBarHeight = 0; 
	private static Locale CurrentLanguage = null;
	private static boolean startingCommunication = false;
	private static boolean startingPowerOn = false;
	private static boolean firstTouchAfterConnection = false;
	private static boolean finishing = false;
	private static boolean eq_changed = false;

	/**
	 * Created by the first saveMode call; getCurMode looks up current_mode here, so it returns
	 * null until a Mode has been saved for the shown screen.
	 */
	public static HashMap<display_mode, Mode> allMode = null;

	/**
	 * Scan and info-display flags with plain getters and setters.
	 */
	private static boolean bScanning = false;
	private static boolean info_display = false;
	
	private static boolean autoConnecting = false;

	/**
	 * setA2dp_sorting copies the old a2dp_sorting into prev_a2dp_sorting before storing the new
	 * one; a2dp_list_sorting is set on its own and never shifts.
	 */
	public static a2dp_sort_mode a2dp_sorting = a2dp_sort_mode.TITLE;
	public static a2dp_sort_mode prev_a2dp_sorting = a2dp_sort_mode.TITLE;
	public static a2dp_sort_mode a2dp_list_sorting = a2dp_sort_mode.TITLE;
	
	/**
	 * Fonts stored for later lookup; both stay null until their setters run.
	 */
	private static Typeface mTypeface = null;
	private static Typeface mKoreanTypeface = null;
	
	/**
	 * Background size in pixels; setBg_layout_swap exchanges these with fixed offsets when the
	 * orientation flips.
	 */
	private static int bg_layout_width = 0;
	private static int bg_layout_height = 0;

	/**
	 * Tuner frequency kept as display text, starting as a single space.
	 */
	private static String freq = " " ;
	private static int sleep_time = 0;
	private static boolean alarmOn = false;
	private static boolean settingAlarmOn = false;
	/**
	 * Alarm time parts; setAlarmHour and setAlarmMinute store any int without range checks.
	 */
	private static int alarmHour = 0;
	private static int alarmMinute = 0;
	/**
	 * The default alarm day is ALARM_DAY_ONLYONE, and the default source is ALARM_SRC_FM.
	 */
	private static int alarmDay = ALARM_DAY_ONLYONE;
	private static int alarmSrc = ALARM_SRC_FM;
	private static int alarmVolume = 0;
	/**
	 * Starts true, so the USB button begins disabled until setUsb_btn_disabled(false) is called.
	 */
	private static boolean usb_btn_disabled = true;
	public static boolean vReDisplay = false;

	/**
	 * Six preset slots numbered 1 to 6, each a single space until set; getRadioPreset returns the
	 * text "false" for any other number.
	 */
	private static String radioPreset1 = " ";
	private static String radioPreset2 = " ";
	private static String radioPreset3 = " ";
	private static String radioPreset4 = " ";
	private static String radioPreset5 = " ";
	private static String radioPreset6 = " ";
	/**
	 * Holds 1, 2 or 3; setCurrentBandLabel turns any other value into 1, and getCurrentBandLabel
	 * maps the three to FM1, FM2 and FM3.
	 */
	private static int currentBandLabel = 1;
	private static int enableFlag = 0;
	
	/**
	 * Moves one way only: setFirstA2dp sets it false and nothing here sets it back to true.
	 */
	private static boolean firstA2dp = true;
	
	//For A2dp
	static HashMap<String, Object> currentDirRowData = null;
	static HashMap<String, Object> parentDirRowData = null;
	/**
	 * View references kept so other screens can reach these buttons; they stay null until set.
	 */
	private static ImageButton timeSettingBtn = null;
	private static View setVolBtn = null;
	/**
	 * Flipped by each setVolBtnEnable call and forced back to true by resetVolBtnEnable.
	 */
	private static boolean volBtnEnable = true;
	/**
	 * Starts at OFF_MODE; setAPDSetting keeps it to OFF_MODE, CLOCK_MODE or PSM_MODE.
	 */
	private static int currentAPDSetting = OFF_MODE;
	/**
	 * Changed in steps of 2 by setAPDTimeUp and setAPDTimeDown within 2..8; setAPDTimeSetting
	 * stores any value.
	 */
	private static int APDTime = 2;
	public static boolean a2dpRedisplay = false;
	public static boolean mEqRedisplay = false;
	public static int a2dpConnected = 0;
	public static String dev_name = "LED CUBE";
	private static String lastConnected;
	public static float default_cpu_version = 1.5f;
	private static boolean naviState = true;
	protected static boolean mFindDevice = false;
	public static boolean listFirstState = false;
	private static boolean mPhoneCall = false;
	private static boolean mPressedEQ = false;
	/**
	 * Start at 255 each and are set by setAlarmColorRed, setAlarmColorGreen and setAlarmColorBlue,
	 * which do not range-check.
	 */
	private static int rr = 255;
	private static int gg = 255;
	private static int bb = 255;
	private static boolean alarmLightOn = false;
	/**
	 * Color mode is clamped to 0..2 and brightness to 0..5 by their setters, for both the alarm
	 * and the normal color.
	 */
	private static int alarmColorMode = 0;
	private static int alarmColorBright = 5;
	private static int colorMode = 0;
	private static int colorBright = 5;

	/* last playing song info */
	private static int lastSortMode = 0;
	private static int lastSortPosition = 0;
	private static int lastSongPosition = 0;
	private static String lastSongTitle = "";
	
	/**
	 * Range indexes for ftool_ConvertCoefToFixedPoint, which rejects CR_NSUPPORTED and above; the
	 * index is passed on as nLeftBits, so 0, 1 and 2 give scales of 2^23, 2^22 and 2^21.
	 */
	public static class coeffRanges{
    	static final int CR_M1P1 = 0;
    	static final int CR_M2P2 = 1;
    	static final int CR_M4P4 = 2;
    	static final int CR_NSUPPORTED = 3;    
    };
    
	/**
	 * Moving MAIN_MODE to SD_MODE leaves prev MAIN and current SD; a second call with SD_MODE
	 * changes nothing, so prev stays MAIN.
	 */
	public static void changeDisplayMode(display_mode mode) {
		if ( current_mode != mode ) {
			prev_mode = current_mode;
			current_mode = mode;
		}
	}

	public static display_mode getCurrentDisplayMode() {
		return current_mode;
	}

	public static display_mode getPrevDisplayMode() {
		return prev_mode;
	}
	
	/**
	 * Only records the mode; it does not change current_mode or prev_mode.
	 */
	public static void setSettingDisplayMode(display_mode mode) {
		setting_prev_mode = mode; 
	}
	
	public static display_mode getSettingPrevDisplayMode() {
		return setting_prev_mode;
	}
	
	/**
	 * Maps each mode to its fixed code; NONE and a null argument fail every comparison and yield
	 * 0, and Int2DisplayMode must stay its exact inverse.
	 */
	public static int displayMode2Int(display_mode mode) {
		return (mode == display_mode.MAIN_MODE)? 1 :
		 		(mode == display_mode.SD_MODE)? 2 :
					(mode == display_mode.USB_MODE)? 3 :
						(mode == display_mode.FILELIST_MODE)? 4 :
							(mode == display_mode.AUX_MODE)? 5 :
								(mode == display_mode.CLOCK_MODE)? 6 :
									(mode == display_mode.LANG_MODE)? 7 :
										(mode == display_mode.INFO_MODE)? 8 :
											(mode == display_mode.SETTING_MODE)? 9 :
												(mode == display_mode.EQ_SETTING_MODE)? 10 :
													(mode == display_mode.PLAY_SETTING_MODE)? 11 :
														(mode == display_mode.USER_EQ_SETTING_MODE)? 12 :
															(mode == display_mode.FREQ_SETTING_MODE)? 13 :
																(mode == display_mode.BALANCE_SETTING_MODE)? 14 :
																	(mode == display_mode.TIME_SETTING_MODE)? 15 :
																		(mode == display_mode.A2DP_MODE)? 16 :
																			(mode == display_mode.A2DP_SETTING_MODE)? 17 :
																				(mode == display_mode.A2DP_PLAY_SETTING_MODE)? 18 :
																					(mode == display_mode.AUX2_MODE)? 19 :
																					(mode == display_mode.RADIO_MODE)? 20 :
																					(mode == display_mode.RDS_SETTING_MODE)? 21 :
																					(mode == display_mode.TUNER_SETTING_MODE)? 22 :
																					(mode == display_mode.ALARM_DAY_SETTING_MODE)? 23 :
																					(mode == display_mode.ALARM_SRC_SETTING_MODE)? 24 :
																					(mode == display_mode.ALARM_VOL_SETTING_MODE)? 25 :
																					(mode == display_mode.ALARM_TIME_SETTING_MODE)? 26 :
																					(mode == display_mode.APD_MODE)? 27 :
																					(mode == display_mode.A2DP_FILELIST_MODE)? 28 :
																					(mode == display_mode.COLOR_MODE)? 29 :
	                                                                                (mode == display_mode.ALARM_COLOR_SETTING_MODE)? 30 :
																							0;
				
	}
	
	/**
	 * Inverse of displayMode2Int: for example 17 gives A2DP_SETTING_MODE and 18 gives
	 * A2DP_PLAY_SETTING_MODE, and 0, 31 or a negative code gives NONE.
	 */
	public static display_mode Int2DisplayMode(int mode) {
		display_mode result;
		switch ( mode ) {
		case 1:
			result = display_mode.MAIN_MODE;
			break;
		case 2:
			result = display_mode.SD_MODE;
			break;
		case 3:
			result = display_mode.USB_MODE;
			break;
		case 4:
			result = display_mode.FILELIST_MODE;
			break;
		case 5:
			result = display_mode.AUX_MODE;
			break;
		case 6:
			result = display_mode.CLOCK_MODE;
			break;
		case 7:
			result = display_mode.LANG_MODE;
			break;
		case 8:
			result = display_mode.INFO_MODE;
			break;	
		case 9:
			result = display_mode.SETTING_MODE;
			break;
		case 10:
			result = display_mode.EQ_SETTING_MODE;
			break;
		case 11:
			result = display_mode.PLAY_SETTING_MODE;
			break;
		case 12:
			result = display_mode.USER_EQ_SETTING_MODE;
			break;
		case 13:
			result = display_mode.FREQ_SETTING_MODE;
			break;
		case 14:
			result = display_mode.BALANCE_SETTING_MODE;
			break;
		case 15:
			result = display_mode.TIME_SETTING_MODE;
			break;
		case 16:
			result = display_mode.A2DP_MODE;
			break;
		case 17:
			result = display_mode.A2DP_SETTING_MODE;
			break;
		case 18:
			result = display_mode.A2DP_PLAY_SETTING_MODE;
			break;
		case 19:
			result = display_mode.AUX2_MODE;
			break;
		case 20:
			result = display_mode.RADIO_MODE;
			break;
		case 21:
			result = display_mode.RDS_SETTING_MODE;
			break;
		case 22:
			result = display_mode.TUNER_SETTING_MODE;
			break;
		case 23:
			result = display_mode.ALARM_DAY_SETTING_MODE;
			break;
		case 24:
			result = display_mode.ALARM_SRC_SETTING_MODE;
			break;
		case 25:
			result = display_mode.ALARM_VOL_SETTING_MODE;
			break;
		case 26:
			result = display_mode.ALARM_TIME_SETTING_MODE;
			break;	
		case 27:
			result = display_mode.APD_MODE;
			break;
        case 28:
            result = display_mode.A2DP_FILELIST_MODE;
            break;
		case 29:
			result = display_mode.COLOR_MODE;
			break;
        case 30:
            result = display_mode.ALARM_COLOR_SETTING_MODE;
            break;
		default:
			result = display_mode.NONE;
			break;
		
		}
		
		return result;
	}

    /**
     * Follows current_mode, so it returns null on screens other than SD, USB and A2DP even if
     * those lists exist.
     */
    public static ArrayList<String> getFileList() {
        return getFileList(current_mode);
    }

    /**
     * Returns null when the mode is not SD, USB or A2DP or when that source's file info has not
     * been set; otherwise it returns the info's list cast to ArrayList.
     */
    public static ArrayList<String> getFileList(display_mode mode) {
        return mode == display_mode.SD_MODE ? (sd_file_list_info == null ? null : (ArrayList<String>) sd_file_list_info.list) :
                mode == display_mode.USB_MODE ? (usb_file_list_info == null ? null : (ArrayList<String>) usb_file_list_info.list) :
				mode == display_mode.A2DP_MODE ? (a2dp_file_list_info == null ? null : (ArrayList<String>) a2dp_file_list_info.list) :
						null;
    }

    /**
     * Writes into the slot of whatever screen is current, so it does nothing while a non-source
     * screen is shown.
     */
    public static void setFileList(ArrayList<String> list) {
        setFileList(list, current_mode);
    }

    /**
     * Replaces only the list inside an existing info object; if setFileListInfo has not created
     * the info for that source yet, the list is silently dropped.
     */
    public static void setFileList(ArrayList<String> list, display_mode mode) {
    	Log.e("list", "--- setFileList");
        if ( mode == display_mode.SD_MODE) {
            if (sd_file_list_info != null) sd_file_list_info.list = list;
        }
        else if ( mode == display_mode.USB_MODE) {
            if (usb_file_list_info != null) usb_file_list_info.list = list;
        }
		else if ( mode == display_mode.A2DP_MODE) {
            if (a2dp_file_list_info != null) a2dp_file_list_info.list = list;
        }
    }

    public static int getCurrentFileIndex() {
        return getCurrentFileIndex(current_mode);
    }

    /**
     * Returns the stored index for SD, USB or A2DP, and -1 for any other mode so callers can tell
     * no source applies.
     */
    public static int getCurrentFileIndex(display_mode mode) {
        return ( mode == display_mode.SD_MODE ) ? sd_file_index :
                ( mode == display_mode.USB_MODE ) ? usb_file_index : 
                	( mode == display_mode.A2DP_MODE ) ? a2dp_file_index : -1;
    }

    public static void setCurrentFileIndex(int index) {
        setCurrentFileIndex(index, current_mode);
    }

    /**
     * Indexes are stored as given, with no check against the list size; other modes leave all
     * three indexes unchanged.
     */
    public static void setCurrentFileIndex(int index, display_mode mode) {
        if ( mode == display_mode.SD_MODE ) {
            sd_file_index = index;
        }
        else if ( mode == display_mode.USB_MODE ) {
            usb_file_index = index;
        }
		else if ( mode == display_mode.A2DP_MODE ) {
            a2dp_file_index = index;
        }
    }

    public static ArrayList<String> getSelectionList() {
        return getSelectionList(current_mode);
    }

    /**
     * Same dispatch as getFileList but returns the info's selection_list cast to ArrayList, or
     * null for a missing info or another mode.
     */
    public static ArrayList<String> getSelectionList(display_mode mode) {
        return mode == display_mode.SD_MODE ?
                ((sd_file_list_info == null)? null : (ArrayList<String>) sd_file_list_info.selection_list) :
                mode == display_mode.USB_MODE ?
                        ((usb_file_list_info == null)? null : (ArrayList<String>) usb_file_list_info.selection_list) :
						mode == display_mode.A2DP_MODE ?
								((a2dp_file_list_info == null)? null : (ArrayList<String>) a2dp_file_list_info.selection_list) :
										null;
    }
	    
	/**
	 * Returns whichever name was stored last, by the setter or by a device-name message.
	 */
	public static String GetConnectedDeviceName() {
		return mConnectedDeviceName;
	}
	
	public static void SetConnectedDeviceName(String deviceName) {
		mConnectedDeviceName = deviceName;
	}

	/**
	 * Null before setupBTCommand has run with a non-null currentActivity, and again right after
	 * StartBTCommandService clears it.
	 */
	public static BluetoothCommandService GetBluetoothCommandService() {
		return mCommandService;
	}
	
	public static void SetBluetoothCommandService(BluetoothCommandService service) {
		mCommandService = service;
	}
	
	/**
	 * Must be set before StartBTCommandService if the service is to be created, and before the
	 * last-song save and load.
	 */
	public static void SetCurrentActivity(Context context) {
		currentActivity = context;
	}
	
	public static Context GetCurrentActivity() {
		return currentActivity;
	}
	
	public static TNNBTDeviceConnect getTNNBTDeviceConnect() {
		return mTNNBTDeviceConnect;
	}

	public static void setTNNBTDeviceConnect(TNNBTDeviceConnect mTNNBTDeviceConnect) {
		GlobalData.mTNNBTDeviceConnect = mTNNBTDeviceConnect;
	}

	public static boolean isDiscoveringDevice() {
		return bDiscoveringDevice;
	}

	public static void setDiscoveringDevice(boolean bDiscoveringDevice) {
		GlobalData.bDiscoveringDevice = bDiscoveringDevice;
	}
	
	/**
	 * Creates the command service only if none exists and a context is set, and the connector only
	 * if none exists; the connector's start is deferred one second on a new Timer thread.
	 */
	private static void setupBTCommand() {
		Log.e(TAG,"------ 2 : setupBTCommand()");
		// With currentActivity still null, mCommandService stays null here, and isBTConnected
		// keeps reporting false until a later start.
		if (mCommandService == null) {
			if ( currentActivity != null ) {
				Log.e(TAG,"------ 2-0 : mCommandService");
				mCommandService = new BluetoothCommandService(currentActivity);
				Log.e(TAG,"------ 2-1 : mCommandService");
			}
		}
		Log.e(TAG,"------ 2-1-1");
		// An existing connector is reused rather than replaced, so the delayed task below starts
		// that same object again.
		if (mTNNBTDeviceConnect == null) {
			Log.e(TAG,"------ 2-2-0 : mTNNBTDeviceConnect");
			mTNNBTDeviceConnect = new TNNBTDeviceConnect();
			Log.e(TAG,"------ 2-2 : mTNNBTDeviceConnect");
		} else {
			Log.e(TAG,"------ 2-3");
		}
		Log.e(TAG,"------ 2-2 : mTNNBTDeviceConnect");

		// The task reads mTNNBTDeviceConnect when it runs, one second later, so it uses whatever
		// object the field holds at that moment.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG,"------ 2-3 : mTNNBTDeviceConnect_start");
				mTNNBTDeviceConnect.start();
			}
		};
		// Each call creates its own Timer; nothing keeps a reference to it, so the scheduled start
		// cannot be cancelled from here.
		new Timer().schedule(task, 1000);
	}
	
	/**
	 * Results from the device picker and from the Bluetooth enable request arrive here; any other
	 * requestCode is ignored.
	 */
	public static void BTActivityResult(BluetoothAdapter bluetoothAdapter, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) 
        {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) 
            {
            	// Connecting needs an existing command service; with none, a successful pick is
            	// dropped without connecting or showing progress.
            	if ( mCommandService != null ) {
            		// Get the device MAC address
                    String address = data.getExtras()
                                         .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mCommandService.connect(device);
					
					// getCurMode() must return a Mode for the current screen here, since it is
					// dereferenced before the null check on the activity.
					T60LEDCubeActivity act = (T60LEDCubeActivity)GlobalData.getCurMode().getCurActivity();
					if (act != null) {
						// MESSAGE_SHOW_PROGRESSBAR, carrying KEY_SHOW_PROGRESS = true, asks the main
						// activity to show connection progress.
						Message msg = act.getHandler().obtainMessage(Mode.MESSAGE_SHOW_PROGRESSBAR);
						Bundle bundle = new Bundle();
						bundle.putBoolean(Mode.KEY_SHOW_PROGRESS, true);
						msg.setData(bundle);
						act.getHandler().sendMessage(msg);
					}
            	}
            }
            break;
        // On success a session is set up; on refusal the app only logs and, if a context is set,
        // shows a long toast.
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a session
            	setupBTCommand();
            } else {
                // User did not enable Bluetooth or an error occured
                Log.d(TAG, "BT not enabled");

                // The toast needs a context; with none set, a refusal is only logged.
                if ( currentActivity != null )
                	Toast.makeText(currentActivity, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
            }
        }
	}
	
    /**
     * Handles messages from the command service. A device name update stores the name and forwards
     * the bundle as Mode.MESSAGE_DEVICE_NAME. A toast is forwarded as Mode.MESSAGE_DISPLAY_TOAST.
     * State changes are ignored.
     */
    public static void BTCommandHandleMessage(int what, int arg1, Bundle data) {
        switch (what) 
        {
        case MESSAGE_STATE_CHANGE:
            break;
        case MESSAGE_DEVICE_NAME:
            // save the connected device's name
        	mConnectedDeviceName = data.getString(DEVICE_NAME);
        	display_toast(Mode.MESSAGE_DEVICE_NAME, data);
        	Log.i(TAG,"Connected to "  + mConnectedDeviceName);
            break;
        case MESSAGE_TOAST:
            display_toast(Mode.MESSAGE_DISPLAY_TOAST, data);
            Log.i(TAG,data.getString(TOAST));
            break;
        }
    }

    /**
     * Stores the device for isA2DPConnected; passing null makes that check report false.
     */
    public static void setConnectedA2dpDevice(BluetoothDevice btDevice) {
    	Log.e(TAG, "setConnectedA2dpDevice : " + btDevice);
    	mConnectedDevice = btDevice;
    }
    
    /**
     * When a device is stored, mCommandService must be non-null too, since it is called without a
     * check.
     */
    public static boolean isA2DPConnected() {
    	return (mConnectedDevice!=null)?mCommandService.a2dpConnectCheck(mConnectedDevice):false;
    }

    /**
     * Stores the socket for isSPPConnected; passing null makes that check report false.
     */
    public static void setConnectedSPPDevice(BluetoothSocket mSocket) {
    	Log.e(TAG, "setConnectedSPPDevice : " + mSocket);
    	mmSocket = mSocket;
    }

    public static boolean isSPPConnected() {
    	return (mmSocket!=null)?mmSocket.isConnected():false;
    }
    
    /**
     * Only a state value of exactly 3 counts as connected; a null service counts as not connected.
     */
    public static boolean isBTConnected() {
    	return ((mCommandService != null) && (mCommandService.getState()==3));
    }

    /**
     * Drops the message silently when not connected, when the array is null or when msg_size is 0
     * or less; otherwise it writes msg_size bytes from offset 0.
     */
    public static void sendMessage(byte[] message, int msg_size) {
		if (isBTConnected()) {
			if ((message != null) && (msg_size > 0)) {
				mCommandService.write(message, 0, msg_size);
			}
		}
	}
    
    /**
     * Stops the service if one exists but keeps the reference, so GetBluetoothCommandService still
     * returns the stopped object.
     */
    public static void StopBTCommandService() {
    	Log.e(TAG, "--- 2 ");
    	if (mCommandService != null)
			mCommandService.stop();
	}
    
    /**
     * Restarts only a service whose state is 0; any other state, or a null service, leaves things
     * as they are.
     */
    public static void CheckStartBTCommandService() {
    	if (mCommandService != null) {
    		if (mCommandService.getState() == 0)
    			mCommandService.start();
    	}
	}

	/**
	 * Throws away the held service and rebuilds it; when Bluetooth is off and a context is set, it
	 * first asks the adapter to enable, which the platform completes asynchronously.
	 */
	public static void StartBTCommandService(BluetoothAdapter bluetoothAdapter) {
		Log.e(TAG, "StartBTCommandService");
		// Because the reference is cleared first, every path below goes through setupBTCommand
		// with no service, so a fresh one is created when a context is set.
		mCommandService = null;
		
		// With the adapter off but no context set, control takes the else branch and still runs
		// setupBTCommand, which then creates only the connector.
		if (!bluetoothAdapter.isEnabled() && (currentActivity != null)) {
			Log.e(TAG, "BT is not ON");
			bluetoothAdapter.enable();
			setupBTCommand();
		} else {	// BT is already on, or no activity is set
			Log.e(TAG, "------ 2");
			if (mCommandService == null) {
				Log.e(TAG, "mCommandService == null");
				setupBTCommand();
			} 
			else {
				Log.e(TAG, "mCommandService != null");
				// re-init command service
				mCommandService = null;
				setupBTCommand();
			}
		}
	}
	
	/**
	 * Milliseconds elapsed since prev_time by the wall clock; for example prev_time 1000 with a
	 * current time of 1500 gives 500.
	 */
	public static long GetInterval(long prev_time) {
		long next_time = System.currentTimeMillis();
		return next_time - prev_time;
	}
	
	// headunit Version Setting
	public static String getHeadUnitVersion()
	{
		return headUnitVersion;
	}
	
	/**
	 * Stores the string as given; the CPU and MCU numbers below are kept separately and are not
	 * derived from it.
	 */
	public static void setHeadUnitVersion(String strVersion)
	{
		headUnitVersion = strVersion;
	}
	
	public static void setCPUVersionMa(int version)
	{
		cpuMa = version;
	}
	
	public static void setCPUVersionMi(int version)
	{
		cpuMi = version;
	}
	
	public static void setMCUVersionMa(int version)
	{
		mcuMa = version;
	}
	
	public static void setMCUVersionMi(int version)
	{
		mcuMi = version;
	}
	
	public static int getCPUVersionMa()
	{
		return cpuMa;
	}
	
	public static int getCPUVersionMi()
	{
		return cpuMi;
	}
	
	public static int getMCUVersionMa()
	{
		return mcuMa;
	}
	
	public static int getMCUVersionMi()
	{
		return mcuMi;
	}
	
	/**
	 * The navigation mode used by callers to choose file or full lists; it is stored as given.
	 */
	public static FileList.ListNaviMode getCurrentNaviMode() {
		return current_navi_mode ;
	}
	
	public static void setCurrentNaviMode(FileList.ListNaviMode mode) {
		current_navi_mode = mode;
	}
	
	/**
	 * Follows current_mode like getFileList, but returns the full-navigation map instead of the
	 * file list.
	 */
	public static HashMap<String, Object> getFullList() {
        return getFullList(current_mode);
    }

    /**
     * Returns null for other modes or a missing info; otherwise the info's list cast to HashMap,
     * which fails if that info holds an ArrayList.
     */
    public static HashMap<String, Object> getFullList(display_mode mode) {
        return mode == display_mode.SD_MODE ? (sd_full_list_info == null ? null : (HashMap<String, Object>)sd_full_list_info.list) :
                mode == display_mode.USB_MODE ? (usb_full_list_info == null ? null : (HashMap<String, Object>)usb_full_list_info.list) :
				mode == display_mode.A2DP_MODE ? (a2dp_full_list_info == null ? null : (HashMap<String, Object>)a2dp_full_list_info.list) :
						null;
    }

    public static void setFullList(HashMap<String, Object> list) {
        setFullList(list, current_mode);
    }

    /**
     * Like setFileList, only replaces the list of an existing full info; with no info for that
     * source the map is dropped.
     */
    public static void setFullList(HashMap<String, Object> list, display_mode mode) {
        if ( mode == display_mode.SD_MODE) {
            if (sd_full_list_info != null) sd_full_list_info.list = list;
        }
        else if ( mode == display_mode.USB_MODE) {
            if (usb_full_list_info != null) usb_full_list_info.list = list;
        }
        else if ( mode == display_mode.A2DP_MODE) {
            if (a2dp_full_list_info != null) a2dp_full_list_info.list = list;
        }
    }
	
	public static HashMap<String, Object> getCurrentDir() {
        return getCurrentDir(getCurrentDisplayMode());
    }

    /**
     * Only SD and USB are tested, so every other mode, including MAIN_MODE and NONE, returns the
     * A2DP directory.
     */
    public static HashMap<String, Object> getCurrentDir(display_mode mode) {
        return  mode == display_mode.SD_MODE ? sd_currentDir :
                mode == display_mode.USB_MODE ? usb_currentDir :
                		a2dp_currentDir;
    }

    public static void setCurrentDir(HashMap<String, Object> list) {
        setCurrentDir(list, getCurrentDisplayMode());
    }

    /**
     * Same fallback as the getter: any mode other than SD or USB overwrites the A2DP directory.
     */
    public static void setCurrentDir(HashMap<String, Object> list, display_mode mode) {
        if ( mode == display_mode.SD_MODE) {
            sd_currentDir = list;
        }
        else if ( mode == display_mode.USB_MODE) {
            usb_currentDir = list;
        }
        else
        	a2dp_currentDir = list;
    }
	
    public static HashMap<String, Object> getParentDir() {
        return getParentDir(getCurrentDisplayMode());
    }

    /**
     * Every mode other than SD and USB returns the A2DP parent directory.
     */
    public static HashMap<String, Object> getParentDir(display_mode mode) {
        return  mode == display_mode.SD_MODE ? sd_parentDir :
                mode == display_mode.USB_MODE ? usb_parentDir :
                		a2dp_parentDir;
    }

    public static void setParenttDir(HashMap<String, Object> list) {
        setParenttDir(list, getCurrentDisplayMode());
    }

    public static void setParenttDir(HashMap<String, Object> list, display_mode mode) {
        if ( mode == display_mode.SD_MODE) {
            sd_parentDir = list;
        }
        else if ( mode == display_mode.USB_MODE) {
            usb_parentDir = list;
        }
        else
        	a2dp_parentDir = list;
    }
    
    /**
     * Picks one of six infos by source and navigation mode; any other combination returns null.
     */
    public static FileListInfo getFileListInfo(FileList.CurrentDisplayMode mode, FileList.ListNaviMode naviMode) {

        if ( mode == FileList.CurrentDisplayMode.USB_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
                return usb_file_list_info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                return usb_full_list_info;
            }
        }
        else if ( mode == FileList.CurrentDisplayMode.SD_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
                return sd_file_list_info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                return sd_full_list_info;
            }
        }
        else if ( mode == FileList.CurrentDisplayMode.A2DP_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
                return a2dp_file_list_info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                return a2dp_full_list_info;
            }
        }
        return null;
    }

    /**
     * Stores into the slot matching source and navigation mode; any other combination is ignored
     * and nothing changes.
     */
    public static void setFileListInfo(FileList.CurrentDisplayMode mode, FileList.ListNaviMode naviMode, FileListInfo info) {
        if ( mode == FileList.CurrentDisplayMode.USB_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
                usb_file_list_info = info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                usb_full_list_info = info;
            }
        }
        else if ( mode == FileList.CurrentDisplayMode.SD_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
                sd_file_list_info = info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                sd_full_list_info = info;
            }
        }
        else if ( mode == FileList.CurrentDisplayMode.A2DP_DISPLAY_MODE) {
            if ( naviMode == FileList.ListNaviMode.FILE_NAVI_MODE) {
            	a2dp_file_list_info = info;
            }
            else if ( naviMode == FileList.ListNaviMode.FULL_NAVI_MODE) {
                a2dp_full_list_info = info;
            }
        }
    }
    
    public static void setCurrentPlayingFileName(String filename) {
        setCurrentPlayingFileName(filename, getCurrentDisplayMode());
    }

    public static String getCurrentPlayingFileName() {
        return getCurrentPlayingFileName(getCurrentDisplayMode());
    }

    /**
     * Stores the title for SD, USB or A2DP; other modes, including MAIN_MODE, leave all three
     * untouched.
     */
    public static void setCurrentPlayingFileName(String filename, display_mode mode) {
        if ( mode == display_mode.SD_MODE) {
            current_playing_filename_for_sd_mode = filename;
        }
        else if ( mode == display_mode.USB_MODE) {
            current_playing_filename_for_usb_mode = filename;
        }
        else if ( mode == display_mode.A2DP_MODE)
        {
        	current_playing_filename_for_a2dp_mode = filename;
        }
    }

    /**
     * Returns the title for SD, USB or A2DP, and null for any other mode even if a title is
     * stored.
     */
    public static String getCurrentPlayingFileName(display_mode mode) {
        return  mode == display_mode.SD_MODE ? current_playing_filename_for_sd_mode :
                mode == display_mode.USB_MODE ? current_playing_filename_for_usb_mode :
                	mode == display_mode.A2DP_MODE ? current_playing_filename_for_a2dp_mode :
                		null;
    }
    
    public static void setCurrentPlayingArtist(String artist) {
        setCurrentPlayingArtist(artist, getCurrentDisplayMode());
    }

    public static String getCurrentPlayingArtist() {
        return getCurrentPlayingArtist(getCurrentDisplayMode());
    }

    public static void setCurrentPlayingArtist(String artist, display_mode mode) {
        if ( mode == display_mode.SD_MODE) {
            current_playing_artist_for_sd_mode = artist;
        }
        else if ( mode == display_mode.USB_MODE) {
            current_playing_artist_for_usb_mode = artist;
        }
        else if ( mode == display_mode.A2DP_MODE)
        {
        	current_playing_artist_for_a2dp_mode = artist;
        }
    }

    public static String getCurrentPlayingArtist(display_mode mode) {
        return  mode == display_mode.SD_MODE ? current_playing_artist_for_sd_mode :
                mode == display_mode.USB_MODE ? current_playing_artist_for_usb_mode :
                	mode == display_mode.A2DP_MODE ? current_playing_artist_for_a2dp_mode :
                		null;
    }

    /**
     * One flag for all sources; the per-mode titles and artists do not affect it.
     */
    public static void setCurrentPlayingStatus(boolean status) {
        current_playing_status = status;
    }

    public static boolean getCurrentPlayingStatus() {
        return current_playing_status;
    }
    
    /**
     * Does nothing when the bundle is null; otherwise it stores the flag under
     * SHOW_PROGRESS_FOR_PLAYING.
     */
    public static void putShowProgressData(Bundle data, boolean on) {
        if ( data != null ) {
            data.putBoolean(SHOW_PROGRESS_FOR_PLAYING, on);
        }
    }

    /**
     * Creates the map on first use; a later save with the same key replaces the earlier context.
     */
    public static void saveContext(String key, Context ctxt) {
        if ( allContext == null ) {
            allContext = new HashMap<String, Context>();
        }
        allContext.put(key, ctxt);
    }

    /**
     * Returns null when no context has been saved yet or the key is unknown.
     */
    public static Context getContext(String key) {
        return allContext == null? null: allContext.get(key);
    }

    /**
     * Band numbers 1 to 7 and positive values only; setUserEQFreq(8, 100) or setUserEQFreq(3, 0)
     * are ignored and the band keeps its old value.
     */
    public static void setUserEQFreq(int num, int value) {
        if ( num > 0 && num <= 7 && value > 0 ) {
            switch ( num ) {
            case 1: GlobalData.user_eq_freq1 = value; break;
            case 2: GlobalData.user_eq_freq2 = value; break;
            case 3: GlobalData.user_eq_freq3 = value; break;
            case 4: GlobalData.user_eq_freq4 = value; break;
            case 5: GlobalData.user_eq_freq5 = value; break;
            case 6: GlobalData.user_eq_freq6 = value; break;
            case 7: GlobalData.user_eq_freq7 = value; break;
            default: break;
            }
        }
    }
    
    /**
     * Returns -1 for any band number outside 1..7, which no stored band can hold since the setter
     * takes only positive values.
     */
    public static int getUserEQFreq(int num) {
        switch ( num ) {
        case 1: return GlobalData.user_eq_freq1;
        case 2: return GlobalData.user_eq_freq2;
        case 3: return GlobalData.user_eq_freq3;
        case 4: return GlobalData.user_eq_freq4;
        case 5: return GlobalData.user_eq_freq5;
        case 6: return GlobalData.user_eq_freq6;
        case 7: return GlobalData.user_eq_freq7;
        default: return -1;
        }
    }
    
    /**
     * Exchange sort over bands 1 to 7 into ascending order; for example bands 400, 60 and 150 in
     * slots 1 to 3 end as 60, 150 and 400.
     */
    public static void sortUserEQFreq() {
        for ( int i = 1; i <= 7; i++ ) {
            for ( int j = i+1; j <= 7; j++ ) {
                if ( GlobalData.getUserEQFreq(i) > GlobalData.getUserEQFreq(j) ) {
                    int temp = GlobalData.getUserEQFreq(i);
                    GlobalData.setUserEQFreq(i, GlobalData.getUserEQFreq(j));
                    GlobalData.setUserEQFreq(j, temp);
                }
            }
        }
    }

    /**
     * Clamps to 1..20000 before formatting: 60 gives "60", 2400 gives "2.4K", 6000 gives "6K", 0
     * gives "1" and 25000 gives "20K".
     */
    public static String getFreqString(int freq) {
        String str = "";
        if ( freq < 1 ) {
            freq = 1;
        }
        if ( freq > GlobalData.USER_EQ_FREQ_LEVEL_MAX ) {
            freq = GlobalData.USER_EQ_FREQ_LEVEL_MAX;
        }

        // From 3000 up only whole kilohertz are shown, so 3500 becomes "3K" because the division
        // truncates.
        if ( freq >= GlobalData.USER_EQ_FREQ_LEVEL_100 ) {
            str = String.format("%dK", freq / 1000);
        }
        else if ( freq >= 1000 ) {
            // Below 3000 one decimal is kept by working in hundreds: 1050 / 100 is 10, which
            // prints as "1.0K".
            freq /= 100;
            str = String.format("%d.%dK", freq/10, freq%10);
        }
        else {
            str = String.valueOf(freq);
        }
        return str;
    }
    
    public static boolean isSleepOn() {
        return sleepOn;
    }

    public static void setSleepOn(boolean sleepOn) {
        GlobalData.sleepOn = sleepOn;
    }

    public static boolean isTimerOn() {
        return timerOn;
    }

    public static void setTimerOn(boolean timerOn) {
        GlobalData.timerOn = timerOn;
    }

    public static boolean isPowerOn() {
        return powerOn;
    }

    public static void setPowerOn(boolean powerOn) {
        GlobalData.powerOn = powerOn;
    }

    public static boolean isDisplayOn() {
        return displayOn;
    }

    public static void setDisplayOn(boolean displayOn) {
        GlobalData.displayOn = displayOn;
    }

    public static void setBacklight(Activity ctxt, boolean on) {
        Window window = ctxt.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = (on)? -1: -1;
        window.setAttributes(lp);
        if ( on ) {
            ctxt.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isTouchable() {
        return touchable;
    }

    public static void setTouchable(boolean touchable) {
        GlobalData.touchable = touchable;
    }

    /**
     * Keeps the window flag and the stored touchable value in step; the one-argument setTouchable
     * changes only the stored value.
     */
    public static void setTouchable(Activity ctxt, boolean on) {
        if ( on ) {
            ctxt.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            setTouchable(true);
        }
        else {
            ctxt.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            setTouchable(false);
        }
    }

    public static void setSound3DOn(boolean sound3DOn) {
        Sound3DOn = sound3DOn;
    }

    public static boolean isSound3DOn() {
        return Sound3DOn;
    }

    /**
     * Stores the EQ state as given; preset band values are held separately in preset_band_value.
     */
    public static void setCurrentEQ(CurrentEQ _currentEQ) {
		currentEQ = _currentEQ;
	}

	public static CurrentEQ getCurrentEQ() {
		return currentEQ;
	}

    /**
     * Lazily builds the table on first use with every band at 6, so untouched bands read 6 after
     * the first valid set.
     */
    private static void check_preset_band_value() {
        if ( preset_band_value == null ) {
            preset_band_value = new int[MAX_PRESET][];
            for ( int i = 0; i < MAX_PRESET; i++ ) {
                preset_band_value[i] = new int[MAX_BAND];
                for ( int j = 0; j < MAX_BAND; j++ ) {
                    preset_band_value[i][j] = 6;
                }
            }
        }
    }

    /**
     * Accepts values 0 to 12 and in-range indexes; anything else is ignored and does not create
     * the table.
     */
    public static void setPresetBandValue(int preset_num, int band_num, int value) {
        if ( preset_num>=0 && band_num>=0 && preset_num<MAX_PRESET && band_num<MAX_BAND && value>=0 && value<=12 ) {
            check_preset_band_value();
            preset_band_value[preset_num][band_num] = value;
        }
    }

    /**
     * Out-of-range indexes return 6 without building the table; valid ones build it first, so a
     * never-set band also reads 6.
     */
    public static int getPresetBandValue(int preset_num, int band_num) {
        if ( preset_num>=0 && band_num>=0 && preset_num<MAX_PRESET && band_num<MAX_BAND ) {
            check_preset_band_value();
            return preset_band_value[preset_num][band_num];
        }
        else {
            return 6;
        }
    }

    public static void setCurrentRepeatMode(CurrentRepeatMode _currentRepeatMode) {
		currentRepeatMode = _currentRepeatMode;
	}

	public static CurrentRepeatMode getCurrentRepeatMode() {
		return currentRepeatMode;
	}
	
	public static boolean getCurrentPlaylistMode() {
		return currentPlaylistMode;
	}
	
	public static void setCurrentPlaylistMode(boolean mode) {
		currentPlaylistMode = mode;
	}
	
	public static boolean getCurrentFolderMode() {
		return currentFolderMode;
	}
	
	public static void setCurrentFolderMode(boolean mode) {
		currentFolderMode = mode;
	}
	
	public static void setCurrentRepeatModeForA2dpMode(CurrentRepeatMode _currentRepeatMode) {
		currentRepeatMode = _currentRepeatMode;
	}
	
	public static CurrentRepeatMode getCurrentRepeatModeForA2dpMode() {
		return currentRepeatMode;
	}
	
	public static boolean getCurrentPlaylistModeForA2dpMode() {
		return currentPlaylistModeForA2dpMode;
	}
	
	public static void setCurrentPlaylistModeForA2dpMode(boolean mode) {
	}
	
	public static boolean getCurrentFolderModeForA2dpMode() {
		return currentFolderModeForA2dpMode;
	}
	
	public static void setCurrentFolderModeForA2dpMode(boolean mode) {
	}
	
	/**
	 * Stored without checking against maxVolume; callers redraw through display_current_volume.
	 */
	public static void setCurrentVolume(int _currentVolume) {
		currentVolume = _currentVolume;
	}

	public static int getCurrentVolume() {
		return currentVolume;
	}

	/**
	 * Changing the maximum does not adjust currentVolume.
	 */
	public static void setMaxVolume(int _maxVolume) {
		maxVolume = _maxVolume;
	}

	public static int getMaxVolume() {
		return maxVolume;
	}
	
	public static void setMute(boolean _mute) {
		mute = _mute;
	}
	
	public static boolean isMute() {
		return mute;
	}
	
	/**
	 * Mode.MESSAGE_DISPLAY_VOLUME asks the current mode's handler to redraw the volume display.
	 */
	private static void sendMessageForDisplayVolume(Handler handler) {
		Message msg = handler.obtainMessage(Mode.MESSAGE_DISPLAY_VOLUME);
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing when no Mode is saved for the current screen; otherwise it posts the redraw to
	 * that Mode's handler.
	 */
	public static void display_current_volume() {
		Mode mode = GlobalData.getCurMode();
		if (mode != null) {
			GlobalData.sendMessageForDisplayVolume(mode.getHandler());
		}
	}
	
	/**
	 * A plain flag for the start signal, read back by isSendingStartSignal.
	 */
	public static void setSendingStartSignal(boolean sendingStartSignal) {
		GlobalData.sendingStartSignal = sendingStartSignal;
	}
	
	public static boolean isSendingStartSignal() {
		return sendingStartSignal;
	}

	/**
	 * Counts keys "0", "1", "2" and so on until the first missing one; a map with keys "0", "1"
	 * and "3" gives 2, and null gives 0.
	 */
	public static int getFilelistSizeForFullNaviMode(HashMap<String, Object> list) {
		int i = 0;
		if ( list == null ) return 0;
		// The loop body is empty; the count is the first index whose key has no entry.
		for ( i = 0; list.get(String.format("%d", i)) != null; i++);
		return i;
	}
	
	//EQ Algorithm
	//AEQ_BLK_BIQUAD
	public static boolean ftool_ComputeCoefFromPeq(double fGain, double fFreq, int[] ptrCoefficients)
	{
	    // Fixes Q at 1.8 and the processing rate at 96000, computes five doubles, then converts
	    // them with range 0; ptrCoefficients must hold at least five ints.
	    double[] float_coef = new double[5];
	    
	    if(!ftool_ComputeCoefFromPeq(fGain, fFreq, 1.8, 96000, float_coef))
	        return false;

		return ftool_ConvertCoefToFixedPoint(float_coef, ptrCoefficients, 0);
	}
	
	/**
	 * Returns false without writing when Q or the processing rate is zero or the array is null;
	 * the array needs at least five slots.
	 */
	public static boolean ftool_ComputeCoefFromPeq(double fGain, double fFreq, double fQ, double fProcFreq, double[] ptrCoefficients)
	{
	    double K;
	    double W;	    
	    
	    if(0 == fQ || 0 == fProcFreq || null == ptrCoefficients)
	        return false;
	        
	    // 2 * PI * f / fs / 2 equals PI * f / fs; for 1000 at 96000 this gives about 0.0327 for K
	    // and about 0.00107 for W.
	    K = Math.tan(2.0 * Math.PI * fFreq / fProcFreq / 2.0);
	    W = K * K;

	    // A gain of 0 gives 1 here; a gain of 6 gives about 1.995 and a gain of -6 about 0.501,
	    // which picks the branch below.
	    double exp = Math.exp(0.115129254 * fGain);

	    // Gains below 0 take the cut branch, where the 1/exp term is in the denominator; gain 0
	    // and above takes the boost branch with exp in the numerator.
	    if(exp < 1)
	    {
    	    double fCutValue = 1 + 1 / exp / fQ * K + W;
    	    ptrCoefficients[4] = (1 + 1 / fQ * K + W) / fCutValue / 2.0; // B0
    	    ptrCoefficients[0] = (W - 1) / fCutValue; //A1
    	    ptrCoefficients[1] = (1 - 1 / fQ * K + W) / fCutValue; //A2
    	    ptrCoefficients[3] = (1 - 1 / exp / fQ * K + W) / fCutValue * - 1; //B1
    	    ptrCoefficients[2] = ptrCoefficients[0] * - 1; //B2
    
    	}
		else
		{
		    // With gain 0 and exp 1 this branch gives B0 = 0.5, B1 equal to minus A2 and B2 equal
		    // to minus A1, so the slots are written as A1, A2, B2, B1, B0 by index.
		    double fBoostValue = 1 + 1 / fQ * K + W;
    	    ptrCoefficients[4] = (1 + exp / fQ * K + W) / fBoostValue / 2.0; // B0
    	    ptrCoefficients[0] = (W - 1) / fBoostValue; //A1
    	    ptrCoefficients[1] = (1 - exp / fQ * K + W) / fBoostValue; //A2
    	    ptrCoefficients[3] = (1 - 1 / fQ * K + W) / fBoostValue * - 1; //B1
    	    ptrCoefficients[2] = ptrCoefficients[0] * - 1; //B2
		}
	    return true;
	}

	/**
	 * Scales by 2^(23 - nLeftBits) and truncates toward zero; with nLeftBits 0, 0.5 becomes
	 * 4194304 and -0.25 becomes -2097152.
	 */
	private static int ftool_DoubleToFixedPoint(double dValue, int nLeftBits)
	{
	    int IResult;
	    
	    IResult = (int) ((1L << (23-nLeftBits)) * dValue);
	    if(((1L << 23) & IResult) != 0 && dValue > 0) //clamp on overflow
	        IResult = (int) ((1L << (23 - nLeftBits)) - 1L) & 0xFFFFFFFF;
	        
	    return IResult;
	}
	
	/**
	 * Returns false and leaves the output untouched for nCoeffRanges of 3 or more; otherwise it
	 * converts exactly five entries in place, so both arrays need five slots.
	 */
	public static boolean ftool_ConvertCoefToFixedPoint (double[] ptrFloatCoef, int[] ptrHexCoef, int nCoeffRanges)
	{
        boolean bResult;  
	    
	    if( nCoeffRanges >= coeffRanges.CR_NSUPPORTED)
	    	return false;
	    
		bResult = false;

		ptrHexCoef[0] = ftool_DoubleToFixedPoint(ptrFloatCoef[0], nCoeffRanges);
		ptrHexCoef[1] = ftool_DoubleToFixedPoint(ptrFloatCoef[1], nCoeffRanges);
		ptrHexCoef[2] = ftool_DoubleToFixedPoint(ptrFloatCoef[2], nCoeffRanges);
		ptrHexCoef[3] = ftool_DoubleToFixedPoint(ptrFloatCoef[3], nCoeffRanges);
		ptrHexCoef[4] = ftool_DoubleToFixedPoint(ptrFloatCoef[4], nCoeffRanges);
		
		bResult = true;
		
		return bResult;
	}
	
	public static void setReceived_filename(boolean received_filename) {
		GlobalData.received_filename = received_filename;
	}

	public static boolean isReceived_filename() {
		return received_filename;
	}
	
	/**
	 * Kept in static fields so the timer task can read the array after sendSystemInfo returns;
	 * each call replaces both.
	 */
	private static int[] sendSystemInfoarg;
	private static Timer sendSystemInfotimer;
	
	/**
	 * Builds a 21-value system-info packet as three 7-value groups, each headed by a media id (SD,
	 * USB, then 3 for A2DP), with all counters zero. It then polls to send the packet.
	 */
	public static void sendSystemInfo() {
		sendSystemInfoarg = new int[21];
		
		// sd card info
		sendSystemInfoarg[0] = TNN860Cmd.SDUSBCDMode.FILELIST_INFORMATION_SD_ARG_TO860;	// media
		FileListInfo info = GlobalData.getFileListInfo(FileList.CurrentDisplayMode.SD_DISPLAY_MODE, FileList.ListNaviMode.FILE_NAVI_MODE);
		if ( info != null ) {
			synchronized ( info ) {
				sendSystemInfoarg[1] = 0;
				sendSystemInfoarg[2] = 0;
				sendSystemInfoarg[3] = 0;
				sendSystemInfoarg[4] = 0;
				sendSystemInfoarg[5] = 0;
				sendSystemInfoarg[6] = 0;
			}
		}
		
		// usb info
		sendSystemInfoarg[7] = TNN860Cmd.SDUSBCDMode.FILELIST_INFORMATION_USB_ARG_TO860;
		info = GlobalData.getFileListInfo(FileList.CurrentDisplayMode.USB_DISPLAY_MODE, FileList.ListNaviMode.FILE_NAVI_MODE);
		if ( info != null ) {
			synchronized ( info ) {
				sendSystemInfoarg[8] = 0;
				sendSystemInfoarg[9] = 0;
				sendSystemInfoarg[10] = 0;
				sendSystemInfoarg[11] = 0;
				sendSystemInfoarg[12] = 0;
				sendSystemInfoarg[13] = 0;
			}
		}
		
		// a2dp info
		sendSystemInfoarg[14] = 0x03;
		sendSystemInfoarg[15] = 0;
		sendSystemInfoarg[16] = 0;
		sendSystemInfoarg[17] = 0;
		sendSystemInfoarg[18] = 0;
		sendSystemInfoarg[19] = 0;
		sendSystemInfoarg[20] = 0;

		// Every 500 ms after a 10 ms delay, this retries until the command channel is idle, then
		// sends the packet once and chains to sendLanguageSetting. If the screen has left
		// MAIN_MODE, it gives up without sending. It needs getCurMode() and the command service to
		// be non-null while it runs. An earlier timer still waiting is cancelled, and each task
		// cancels only its own timer.
		if ( sendSystemInfotimer != null )
			sendSystemInfotimer.cancel();
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if ( GlobalData.getCurMode().getCurDisplayMode() == display_mode.MAIN_MODE ) {
					if ( !GlobalData.GetBluetoothCommandService().getCmd860().isSendingPacket() ) {
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SD_USB_CD_MODE, TNN860Cmd.SDUSBCDMode.FILELIST_INFORMATION_HEADER_TO860, sendSystemInfoarg, 21);
						timer.cancel();
						GlobalData.sendLanguageSetting();
					}
				}
				else {
					timer.cancel();
				}
			}
		};
		sendSystemInfotimer = timer;
		sendSystemInfotimer.schedule(task, 10, 500);
	}

	/**
	 * These accessors store and return the Seg object itself, so a caller that changes its blink
	 * or on flag changes the stored indicator.
	 */
	public static Seg getAF_flag() {
		return AF_flag;
	}
	public static void setAF_flag(Seg aFFlag) {
		AF_flag = aFFlag;
	}

	public static Seg getPTY_flag() {
		return PTY_flag;
	}
	public static void setPTY_flag(Seg pTYFlag) {
		PTY_flag = pTYFlag;
	}
	public static Seg getTA_flag() {
		return TA_flag;
	}
	public static void setTA_flag(Seg tAFlag) {
		TA_flag = tAFlag;
	}
	public static Seg getTP_flag() {
		return TP_flag;
	}
	public static void setTP_flag(Seg tPFlag) {
		TP_flag = tPFlag;
	}
	public static Seg getEON_flag() {
		return EON_flag;
	}
	public static void setEON_flag(Seg eONFlag) {
		EON_flag = eONFlag;
	}
	public static Seg getREG_flag() {
		return REG_flag;
	}
	public static void setREG_flag(Seg rEGFlag) {
		REG_flag = rEGFlag;
	}
	public static Seg getLOC_flag() {
		return LOC_flag;
	}
	public static void setLOC_flag(Seg lOCFlag) {
		LOC_flag = lOCFlag;
	}
	public static Seg getST_flag() {
		return ST_flag;
	}
	public static void setST_flag(Seg sTFlag) {
		ST_flag = sTFlag;
	}
	public static Seg getAMS_flag() {
		return AMS_flag;
	}
	public static void setAMS_flag(Seg aMSFlag) {
		AMS_flag = aMSFlag;
	}
	/**
	 * Traffic-announcement volume accessors with no clamping between current and maximum.
	 */
	public static int getCurrent_ta_vol() {
		return current_ta_vol;
	}
	public static void setCurrent_ta_vol(int currentTaVol) {
		current_ta_vol = currentTaVol;
	}
	public static int getMax_ta_vol() {
		return max_ta_vol;
	}
	public static void setMax_ta_vol(int maxTaVol) {
		max_ta_vol = maxTaVol;
	}
	
	/**
	 * Plain RDS and tuner setting accessors; none of them sends anything to the device.
	 */
	public static boolean isRds_setting_af() {
		return rds_setting_af;
	}
	public static void setRds_setting_af(boolean rdsSettingAf) {
		rds_setting_af = rdsSettingAf;
	}
	public static boolean isRds_setting_pty() {
		return rds_setting_pty;
	}
	public static void setRds_setting_pty(boolean rdsSettingPty) {
		rds_setting_pty = rdsSettingPty;
	}
	public static boolean isRds_setting_ta() {
		return rds_setting_ta;
	}
	public static void setRds_setting_ta(boolean rdsSettingTa) {
		rds_setting_ta = rdsSettingTa;
	}
	public static boolean isRds_setting_tp() {
		return rds_setting_tp;
	}
	public static void setRds_setting_tp(boolean rdsSettingTp) {
		rds_setting_tp = rdsSettingTp;
	}
	public static boolean isRds_setting_eon() {
		return rds_setting_eon;
	}
	public static void setRds_setting_eon(boolean rdsSettingEon) {
		rds_setting_eon = rdsSettingEon;
	}
	public static boolean isRds_setting_region() {
		return rds_setting_region;
	}
	public static void setRds_setting_region(boolean rdsSettingRegion) {
		rds_setting_region = rdsSettingRegion;
	}
	public static boolean isRds_setting_alarm() {
		return rds_setting_alarm;
	}
	public static void setRds_setting_alarm(boolean rdsSettingAlarm) {
		rds_setting_alarm = rdsSettingAlarm;
	}
	public static boolean isTuner_setting_loc() {
		return tuner_setting_loc;
	}
	public static void setTuner_setting_loc(boolean tunerSettingLoc) {
		tuner_setting_loc = tunerSettingLoc;
	}
	public static boolean isTuner_setting_st() {
		return tuner_setting_st;
	}
	public static void setTuner_setting_st(boolean tunerSettingSt) {
		tuner_setting_st = tunerSettingSt;
	}
	public static boolean isTuner_setting_ams() {
		return tuner_setting_ams;
	}
	public static void setTuner_setting_ams(boolean tunerSettingAms) {
		tuner_setting_ams = tunerSettingAms;
	}
	public static int getCurrentPTYType() {
		return currentPTYType;
	}
	public static void setCurrentPTYType(int currentPTYType) {
		GlobalData.currentPTYType = currentPTYType;
	}
	
	/**
	 * Stores the height as given for later layout use.
	 */
	public static void setFrameBarHeight(int frameBarHeight) {
		FrameBarHeight = frameBarHeight;
	}
	public static int getFrameBarHeight() {
		return FrameBarHeight;
	}

	/**
	 * Must be set before sendLanguageSetting runs, since that method reads it without a null
	 * check.
	 */
	public static Locale getCurrentLanguage() {
		return CurrentLanguage;
	}
	public static void setCurrentLanguage(Locale currentLanguage) {
		CurrentLanguage = currentLanguage;
	}
	
	/**
	 * Held statically so the timer task sends the code chosen by the latest call.
	 */
	private static int[] sendLanguageSettingArg;
	private static Timer sendLanguageSettingTimer;

	/**
	 * Sends the language code for CurrentLanguage: WESTERN_EUROPE for English, French, German and
	 * Italian, JAPANESE for Japanese, SIMPLIFIED_CHINESE for simplified Chinese, TRADITIONAL_CHINESE
	 * for traditional Chinese, and KOREAN for anything else.
	 * CurrentLanguage must be set before this is called.
	 */
	public static void sendLanguageSetting() {
		Log.e(TAG, "sendLanguageSetting");
		sendLanguageSettingArg = new int[1];
		// Matching is by display-language name, so region is ignored: Locale.US, Locale.UK and
		// Locale.CANADA all give the same name and land in the first branch.
		String disp_lan = CurrentLanguage.getDisplayLanguage();
		if ((disp_lan.equals(Locale.CANADA.getDisplayLanguage())) || (disp_lan.equals(Locale.UK.getDisplayLanguage()))
				|| (disp_lan.equals(Locale.US.getDisplayLanguage())) || (disp_lan.equals(Locale.CANADA_FRENCH.getDisplayLanguage()))
				|| (disp_lan.equals(Locale.ENGLISH.getDisplayLanguage()))) {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.WESTERN_EUROPE_ARG_TO860;
		}
		else if ((disp_lan.equals(Locale.FRANCE.getDisplayLanguage())) || (disp_lan.equals(Locale.FRENCH.getDisplayLanguage()))
				|| (disp_lan.equals(Locale.GERMAN.getDisplayLanguage())) || (disp_lan.equals(Locale.GERMANY.getDisplayLanguage()))
				|| (disp_lan.equals(Locale.ITALIAN.getDisplayLanguage())) || (disp_lan.equals(Locale.ITALY.getDisplayLanguage()))) {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.WESTERN_EUROPE_ARG_TO860;
		}
		else if ((disp_lan.equals(Locale.JAPAN.getDisplayLanguage())) || (disp_lan.equals(Locale.JAPANESE.getDisplayLanguage()))) {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.JAPANESE_ARG_TO860;
		}
		else if ((disp_lan.equals(Locale.CHINA.getDisplayLanguage())) || (disp_lan.equals(Locale.CHINESE.getDisplayLanguage()))
				|| (disp_lan.equals(Locale.PRC.getDisplayLanguage())) || (disp_lan.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage()))) {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.SIMPLIFIED_CHINESE_ARG_TO860;
		}
		else if ((disp_lan.equals(Locale.TAIWAN.getDisplayLanguage())) || (disp_lan.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage()))) {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.TRADITIONAL_CHINESE_ARG_TO860;
		}
		else {
			sendLanguageSettingArg[0] = TNN860Cmd.LanguageSettingMode.KOREAN_ARG_TO860;
		}

		// Same polling as sendSystemInfo: an earlier pending timer is cancelled, the task retries
		// every 500 ms until the channel is idle, sends once, and gives up if the screen leaves
		// MAIN_MODE.
		if ( sendLanguageSettingTimer != null )
			sendLanguageSettingTimer.cancel();
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if ( GlobalData.getCurMode().getCurDisplayMode() == display_mode.MAIN_MODE ) {
					if (!GlobalData.GetBluetoothCommandService().getCmd860().isSendingPacket()) {
						GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.LANGUAGE_SETTING, TNN860Cmd.LanguageSettingMode.HEADER_TO860, sendLanguageSettingArg, 1);
						timer.cancel();
					}
				}
				else {
					timer.cancel();
				}
			}
		};
		sendLanguageSettingTimer = timer;
		sendLanguageSettingTimer.schedule(task, 10, 500);
	}

	/**
	 * Attaches the caller's bundle as-is, so the receiving handler reads the same keys the command
	 * service filled in.
	 */
	private static void sendMessageForDisplayToast(Handler handler, int what, Bundle data)
	{
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Routes both device-name and toast messages to the current activity's handler; getCurMode()
	 * must be non-null, and a null activity drops the message.
	 */
	public static void display_toast(int what, Bundle data)
	{
		T60LEDCubeActivity act = (T60LEDCubeActivity)GlobalData.getCurMode().getCurActivity();
		if ( act != null ) {
			sendMessageForDisplayToast(act.getHandler(), what, data);
		}
	}

	public static boolean isStartingCommunication() {
		return startingCommunication;
	}

	public static void setStartingCommunication(boolean startingCommunication) {
		GlobalData.startingCommunication = startingCommunication;
	}

	public static boolean isStartingPowerOn() {
		return startingPowerOn;
	}

	public static void setStartingPowerOn(boolean startingPowerOn) {
		GlobalData.startingPowerOn = startingPowerOn;
	}

	public static void setFirstTouchAfterConnection(
			boolean firstTouchAfterConnection) {
		GlobalData.firstTouchAfterConnection = firstTouchAfterConnection;
	}

	public static boolean isFirstTouchAfterConnection() {
		return firstTouchAfterConnection;
	}

	public static void setFinishing(boolean finishing) {
		GlobalData.finishing = finishing;
	}

	public static boolean isFinishing() {
		return finishing;
	}

	public static void setEq_changed(boolean eq_changed) {
		GlobalData.eq_changed = eq_changed;
	}

	public static boolean isEq_changed() {
		return eq_changed;
	}

	/**
	 * Creates the map on first use; saving again for the same display mode replaces the earlier
	 * Mode.
	 */
	public static void saveMode(display_mode key, Mode mode) {
		if ( allMode == null ) {
			allMode = new HashMap<display_mode, Mode>();
		}
		allMode.put(key, mode);
	}

	public static Mode getMode(display_mode key) {
		return  allMode == null? null: allMode.get(key);
	}

	/**
	 * Returns null when no modes are saved or none is saved for current_mode.
	 */
	public static Mode getCurMode() {
		return  allMode == null? null: getMode(getCurrentDisplayMode());
	}

	public static boolean isScanning() {
		return bScanning;
	}

	public static void setScanning(boolean bScanning) {
		GlobalData.bScanning = bScanning;
	}

	public static boolean isInfo_display() {
		return info_display;
	}

	public static void setInfo_display(boolean info_display) {
		GlobalData.info_display = info_display;
	}

	public static boolean isAutoConnecting() {
		return autoConnecting;
	}

	public static void setAutoConnecting(boolean autoConnecting) {
		GlobalData.autoConnecting = autoConnecting;
	}

	public static a2dp_sort_mode getA2dp_sorting() {
		return a2dp_sorting;
	}

	/**
	 * The old value moves to prev even when it equals the new one: TITLE then ARTIST gives prev
	 * TITLE, and ARTIST again gives prev ARTIST.
	 */
	public static void setA2dp_sorting(a2dp_sort_mode a2dp_sorting) {
		Log.e(TAG, "setA2dp_sorting !!!!!!!!!!! + " + a2dp_sorting);
		GlobalData.prev_a2dp_sorting = GlobalData.a2dp_sorting;
		GlobalData.a2dp_sorting = a2dp_sorting;
	}
	
	public static a2dp_sort_mode getA2dp_list_sorting() {
		return a2dp_list_sorting;
	}

	/**
	 * Does not touch prev_a2dp_sorting, which only setA2dp_sorting updates.
	 */
	public static void setA2dp_list_sorting(a2dp_sort_mode a2dp_list_sorting) {
		GlobalData.a2dp_list_sorting = a2dp_list_sorting;
	}
	
	public static a2dp_sort_mode get_prev_A2dp_sorting() {
		return GlobalData.prev_a2dp_sorting;
	}

	public static Typeface getTypeface() {
		return mTypeface;
	}

	public static void setTypeface(Typeface mTypeface) {
		GlobalData.mTypeface = mTypeface;
	}

	public static Typeface getKoreanTypeface() {
		return mKoreanTypeface;
	}

	public static void setKoreanTypeface(Typeface mKoreanTypeface) {
		GlobalData.mKoreanTypeface = mKoreanTypeface;
	}
	
	public static int getBg_layout_width() {
		return bg_layout_width;
	}
	
	public static void setBg_layout_width(int bg_layout_width) {
		GlobalData.bg_layout_width = bg_layout_width;
	}

	public static int getBg_layout_height() {
		return bg_layout_height;
	}
	
	public static void setBg_layout_height(int bg_layout_height) {
		GlobalData.bg_layout_height = bg_layout_height;
	}
	
	/**
	 * Swaps the two sizes with fixed offsets that undo each other: width 800 and height 480 become
	 * width 507 and height 777, and a second call gives 800 and 480 again.
	 */
	public static void setBg_layout_swap() {
		int tmp;
		// Equal width and height match neither branch, so a square layout is left unchanged.
		if (bg_layout_height < bg_layout_width) {
			tmp = bg_layout_height;
			bg_layout_height = bg_layout_width - 23;
			bg_layout_width = tmp + 27;
		}
		else if (bg_layout_height > bg_layout_width) {
			tmp = bg_layout_height;
			bg_layout_height = bg_layout_width - 27;
			bg_layout_width = tmp + 23;
		}
	}

	public static String getCurrentFreq() {
		return freq;
	}

	public static void setCurrentFreq(String freq) {
		GlobalData.freq = freq;
	}

	public static void setSleep_time(int sleep_time) {
		GlobalData.sleep_time = sleep_time;
	}

	public static int getSleep_time() {
		return sleep_time;
	}

	public static void setAlarmOn(boolean alarmOn) {
		GlobalData.alarmOn = alarmOn;
	}

	public static boolean isAlarmOn() {
		return alarmOn;
	}
	
	public static void setSettingAlarmOn(boolean alarmOn) {
		GlobalData.settingAlarmOn = alarmOn;
	}

	public static boolean isSettingAlarmOn() {
		return settingAlarmOn;
	}

	public static int getAlarmHour() {
		return alarmHour;
	}

	public static void setAlarmHour(int alarmHour) {
		GlobalData.alarmHour = alarmHour;
	}

	public static int getAlarmMinute() {
		return alarmMinute;
	}

	public static void setAlarmMinute(int alarmMinute) {
		GlobalData.alarmMinute = alarmMinute;
	}

	public static int getAlarmDay() {
		return alarmDay;
	}

	public static void setAlarmDay(int alarmDay) {
		GlobalData.alarmDay = alarmDay;
	}

	public static int getAlarmSrc() {
		return alarmSrc;
	}

	public static void setAlarmSrc(int alarmSrc) {
		Log.e(TAG, "alarmSrc : " + alarmSrc);
		GlobalData.alarmSrc = alarmSrc;
	}

	public static int getAlarmVolume() {
		return alarmVolume;
	}

	public static void setAlarmVolume(int alarmVolume) {
		GlobalData.alarmVolume = alarmVolume;
	}
	
	public static void setUsb_btn_disabled(boolean usb_btn_disabled) {
		GlobalData.usb_btn_disabled = usb_btn_disabled;
	}

	public static boolean isUsb_btn_disabled() {
		return usb_btn_disabled;
	}
	
	/**
	 * Slots 1 to 6 only; any other number is ignored and no slot changes.
	 */
	public static void setRadioPreset(int i, String presetString) {
		if (i == 1) radioPreset1 = presetString;
		else if (i == 2) radioPreset2 = presetString;
		else if (i == 3) radioPreset3 = presetString;
		else if (i == 4) radioPreset4 = presetString;
		else if (i == 5) radioPreset5 = presetString;
		else if (i == 6) radioPreset6 = presetString;
	}
	
	/**
	 * An out-of-range number returns the text "false", not null, so callers comparing for null
	 * will not detect it.
	 */
	public static String getRadioPreset(int i) {
		return (i == 1) ? radioPreset1 :
			(i == 2) ? radioPreset2 :
			(i == 3) ? radioPreset3 :
			(i == 4) ? radioPreset4 :	
			(i == 5) ? radioPreset5 :
			(i == 6) ? radioPreset6 :
			"false";
	}
	
	/**
	 * Values other than 1, 2 or 3 fall back to the FM1 label, matching what the setter stores for
	 * out-of-range input.
	 */
	public static String getCurrentBandLabel() {
		return (currentBandLabel == 1) ? RadioPlay.FM1_STRING :
			(currentBandLabel == 2) ? RadioPlay.FM2_STRING :
			(currentBandLabel == 3) ? RadioPlay.FM3_STRING : 
			RadioPlay.FM1_STRING;
	}
	/**
	 * For example 2 is stored as is, while 0 or 4 both become 1.
	 */
	public static void setCurrentBandLabel(int i) {
		if (i > 0 && i < 4) {
			currentBandLabel = i;
		}
		else {
			currentBandLabel = 1;
		}
	}
	
	public static void setEnableFlag(int i) {
		enableFlag = i;
	}
	
	public static int getEnableFlag() {
		return enableFlag;
	}
	
	public static boolean getFirstA2dp() {
		return firstA2dp;
	}
	
	/**
	 * Takes no argument and always clears the flag; there is no way here to set it back to true.
	 */
	public static void setFirstA2dp() {
		firstA2dp = false;
	}
	
	public static void setDirRowData(HashMap<String, Object> rowData) {
		currentDirRowData = rowData;
	}
	
	public static HashMap<String, Object> getDirRowData() {
		return currentDirRowData;
	}
	
	public static void setParentDirRowData(HashMap<String, Object> rowData) {
		parentDirRowData = rowData;
	}
	
	public static HashMap<String, Object> getParentDirRowData() {
		return parentDirRowData;
	}
	
	public static void setTimeSettingBtn(ImageButton btn) {
		timeSettingBtn = btn;
	}
	
	public static ImageButton getTimeSettingBtn() {
		return timeSettingBtn;
	}
	
	public static void setVolBtn(View btn) {
		setVolBtn = btn;
	}
	
	public static View getVolBtn() {
		return setVolBtn;
	}
	
	/**
	 * Each call inverts the flag, so two calls in a row leave it where it started.
	 */
	public static void setVolBtnEnable() {
		if (volBtnEnable)
			volBtnEnable = false;
		else
			volBtnEnable = true;
	}
	
	public static boolean getVolBtnEnable() {
		return volBtnEnable;
	}
	
	/**
	 * Forces the flag to true whatever its current state.
	 */
	public static void resetVolBtnEnable() {
		volBtnEnable = true;
	}
	
	public static int getAPDSetting() {
		return currentAPDSetting;
	}
	
	/**
	 * Accepts OFF_MODE, CLOCK_MODE and PSM_MODE. Any other value falls back to OFF_MODE.
	 */
	public static void setAPDSetting(int mode) {
		switch (mode) {
		case OFF_MODE:
			currentAPDSetting = OFF_MODE;
			break;
		case CLOCK_MODE:
			currentAPDSetting = CLOCK_MODE;
			break;
		case PSM_MODE:
			currentAPDSetting = PSM_MODE;
			break;
		default:
			currentAPDSetting = OFF_MODE;
			break;
		}
	}
	
	/**
	 * Stores any value, bypassing the 2..8 range and the steps of 2 that the up and down methods
	 * keep.
	 */
	public static void setAPDTimeSetting(int time) {
		APDTime = time;
	}
	
	/**
	 * Steps 2, 4, 6, 8 and stays at 8; after setAPDTimeSetting(3) it steps 5, 7, then clamps to 8.
	 */
	public static void setAPDTimeUp() {
		APDTime += 2;
		if (APDTime > 8)
			APDTime = 8;
	}
	
	/**
	 * Steps down by 2 and never below 2; from 8 it goes 6, 4, 2, then stays at 2.
	 */
	public static void setAPDTimeDown() {
		APDTime -= 2;
		if (APDTime < 2)
			APDTime = 2;
	}
	
	public static int getAPDTime() {
		return APDTime;
	}
	
	/**
	 * Sends nothing unless isBTConnected is true; the packet is eight values taken from the
	 * device's local calendar.
	 */
	public static void sendClock() {
		if (isBTConnected()) {
			int arg[] = new int[8];
			Calendar cal = Calendar.getInstance();
			// The year is split into century and two-digit parts, so year Y is sent as Y / 100
			// followed by Y % 100.
			arg[0] = (cal.get(Calendar.YEAR) / 100) & 0xFF;
			arg[1] = (cal.get(Calendar.YEAR) % 100) & 0xFF;
			arg[2] = (cal.get(Calendar.MONTH) + 1) & 0xFF;
			arg[3] = cal.get(Calendar.DAY_OF_MONTH) & 0xFF;
			// Calendar counts Sunday as 1 through Saturday as 7; (d + 6) % 7 gives Monday 1
			// through Saturday 6 and Sunday 0, which the next step turns into 7.
			arg[4] = ((cal.get(Calendar.DAY_OF_WEEK) + 6) % 7) & 0xFF;
			arg[5] = cal.get(Calendar.HOUR_OF_DAY) & 0xFF;
			arg[6] = cal.get(Calendar.MINUTE) & 0xFF;
			arg[7] = cal.get(Calendar.SECOND) & 0xFF;
			if (arg[4] == 0) {
				arg[4] = 7;
			}
			GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.CLOCK_MODE, TNN860Cmd.ClockMode.CLOCK_TIME_HEADER_TO860, arg, 8);
		}
	}
	
	public static void setEqRedisplay(boolean state) {
		Log.e("eq", "------setEqRedisplay-" + state);
		mEqRedisplay = state;
	}
	
	public static boolean getEqRedisplay() {
		return mEqRedisplay;
	}
	
	public static boolean getNaviState() {
		return naviState;
	}
	
	public static void changeNaviState(boolean state) {
		naviState = state;
	}
	
	public static void setFindDevice(boolean state) {
		mFindDevice = state;
	}
	
	public static boolean getFindDevice() {
		return mFindDevice;
	}
	
	public static void setListFirstState(boolean b) {
		listFirstState = b;
	}
	
	public static boolean getListFirstState() {
		return listFirstState;
	}
	
	public static void setPhoneCall(boolean b) {
		mPhoneCall = b;
	}
	
	public static boolean getPhoneCall() {
		return mPhoneCall;
	}
	
	public static void setLastConnected(String device) {
		GlobalData.lastConnected = device;
	}
	
	public static String getLastConnected() {
		return GlobalData.lastConnected;
	}
	
	public static boolean getPressedEQ() {
		return mPressedEQ;
	}
	
	public static void setPressedEQ(boolean on) {
		mPressedEQ = on;
	}
	
	/**
	 * Stores the value as given; there is no clamp to 0..255.
	 */
	public static void setAlarmColorRed(int color) {
		rr = color;
	}
	
	public static void setAlarmColorGreen(int color) {
		gg = color;
	}
	
	public static void setAlarmColorBlue(int color) {
		bb = color;
	}
	
	public static int getAlarmColorRed() {
		return rr;
	}
	
	public static int getAlarmColorGreen() {
		return gg;
	}
	
	public static int getAlarmColorBlue() {
		return bb;
	}
	
	public static void setAlarmLightOn(boolean on) {
		alarmLightOn = on;
	}
	
	public static boolean getAlarmLightOn() {
		return alarmLightOn;
	}
	
	/**
	 * Out-of-range values are clamped rather than rejected: -1 becomes 0 and 3 becomes 2.
	 */
	public static void setAlarmColorMode(int mode) {
		if (mode < 0) {
			mode = 0;
		}
		else if (mode > 2) {
			mode = 2;
		}
		alarmColorMode = mode;
	}
	
	public static int getAlarmColorMode() {
		return alarmColorMode;
	}

	/**
	 * Clamped to 0..5: -2 becomes 0 and 9 becomes 5.
	 */
	public static void setAlarmColorBright(int mode) {
		Log.e(TAG, "setAlarmColorBright : " + mode);
		if (mode < 0) {
			mode = 0;
		}
		else if (mode > 5) {
			mode = 5;
		}
		alarmColorBright = mode;
	}
	
	public static int getAlarmColorBright() {
		return alarmColorBright;
	}
	
	/**
	 * Same clamp as setAlarmColorMode, applied to the normal color mode.
	 */
	public static void setColorMode(int mode) {
		if (mode < 0) {
			mode = 0;
		}
		else if (mode > 2) {
			mode = 2;
		}
		colorMode = mode;
	}
	
	public static int getColorMode() {
		return colorMode;
	}

	/**
	 * Same 0..5 clamp as setAlarmColorBright, applied to the normal brightness.
	 */
	public static void setColorBright(int mode) {
		if (mode < 0) {
			mode = 0;
		}
		else if (mode > 5) {
			mode = 5;
		}
		colorBright = mode;
	}
	
	public static int getColorBright() {
		return colorBright;
	}

	/* Save last song information (sort mode, list position, song position, title) */
	
	public static void setSaveSortMode(a2dp_sort_mode sm)
	{
		// Only updates the field; nothing is saved until setSaveSongTitle or saveLastSongInfo
		// runs.
		Log.e(TAG, "setSaveSortMode : " + sm);
		int mode = 0;
		if (sm == a2dp_sort_mode.TITLE)
		{
			mode = 0;
		}
		else if (sm == a2dp_sort_mode.ALBUM)
		{
			mode = 1;
		}
		else if (sm == a2dp_sort_mode.ARTIST)
		{
			mode = 2;
		}
		else if (sm == a2dp_sort_mode.PLAYLLIST)
		{
			mode = 3;
		}
		
		// A null argument matches no branch and is stored as 0, the same as TITLE.
		lastSortMode = mode;
	}
	
	/**
	 * Only updates the field; the value reaches preferences on the next save.
	 */
	public static void setSaveSortPosition(int position)
	{
		Log.e(TAG, "setSaveSortPosition : " + position);
		lastSortPosition = position;
	}
	
	public static void setSaveSongPosition(int position)
	{
		Log.e(TAG, "setSaveSongPosition : " + position);
		lastSongPosition = position;
	}
	
	/**
	 * The title must be non-null since it is trimmed; setting it triggers the save, so callers set
	 * sort mode and positions first.
	 */
	public static void setSaveSongTitle(String str)
	{
		Log.e(TAG, "setSaveSongTitle : " + str);
		// Trimming means leading or trailing spaces are never stored or restored.
		lastSongTitle = str.trim();
		saveLastSongInfo();
	}
	
	/**
	 * Writes all four fields at once to the "pref" file in private mode 0; GetCurrentActivity must
	 * be non-null.
	 */
	public static void saveLastSongInfo()
	{
		Log.e(TAG, "saveLastSongInfo");
		
		SharedPreferences pref = GlobalData.GetCurrentActivity().getSharedPreferences("pref", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("saveSortMode", lastSortMode);
		Log.e(TAG, " saveSortMode : " + lastSortMode);
		editor.putInt("saveSortPosition", lastSortPosition);
		Log.e(TAG, " saveSortPosition : " + lastSortPosition);
		editor.putInt("saveSongPosition", lastSongPosition);
		Log.e(TAG, " saveSongPosition : " + lastSongPosition);
		editor.putString("saveSongTitle", lastSongTitle);
		Log.e(TAG, " saveSongTitle : " + lastSongTitle);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	
	/**
	 * Needs a non-null current context; keys never saved come back as 0 and the empty string.
	 */
	public static void loadLastSongInfo()
	{
		Log.e(TAG, "loadLastSongInfo");
		
		SharedPreferences pref = GlobalData.GetCurrentActivity().getSharedPreferences("pref", 0);
		lastSortMode = pref.getInt("saveSortMode", 0);
		lastSortPosition = pref.getInt("saveSortPosition", 0);
		lastSongPosition = pref.getInt("saveSongPosition", 0);
		lastSongTitle = pref.getString("saveSongTitle", "");
		
		Log.e(TAG, "lastSortMode: " + lastSortMode);
		Log.e(TAG, "lastSortPosition: " + lastSortPosition);
		Log.e(TAG, "lastSongPosition: " + lastSongPosition);
		Log.e(TAG, "lastSongTitle: " + lastSongTitle);
		
	}
	
	/**
	 * Returns the stored int code 0..3 from setSaveSortMode, not an a2dp_sort_mode value.
	 */
	public static int getLastSortMode()
	{
		return lastSortMode;
	}
	
	public static int getLastSortPosition()
	{
		return lastSortPosition;
	}
	
	public static int getLastSongPosition()
	{
		return lastSongPosition;
	}
	
	public static String getLastSongTitle()
	{
		return lastSongTitle;
	}
	
}
