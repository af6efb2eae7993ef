/*
 * Hosts the activity that builds the screen mode objects, ties Bluetooth discovery broadcasts and
 * phone-call state into the app, and routes app messages through one Handler before passing each
 * to the mode GlobalData reports as current. Lifecycle callbacks delegate to the current mode's
 * hooks, and a stopped flag set in onStop lets onRestart refresh the connection display and fall
 * back to the main menu when Bluetooth is down. SD, USB and A2DP file lists are created in
 * onCreate and filled from a small SQLite cache, and finishApp writes the USB and A2DP lists back.
 * Options-menu calls go to the current mode when it claims the menu key; otherwise a scan entry
 * opens the device list and its result returns through onActivityResult.
 */
package com.sollatec.T60_LEDCube;

import static com.sollatec.T60_LEDCube.A2DPPlay.mPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.sollatec.T60_LEDCube.FileList.CurrentDisplayMode;
import com.sollatec.T60_LEDCube.FileList.ListNaviMode;
import com.sollatec.T60_LEDCube.GlobalData.display_mode;

import java.util.ArrayList;
import java.util.HashMap;

public class T60LEDCubeActivity extends Activity {
  // Debugging
  private static final String TAG = "T60LEDCubeActivity";
  private static final boolean D = true;

  // Message types handled by mHandler
  public static final int MESSAGE_DISPLAY_INFO = 18;
  /**
   * These what-codes are switched on in mHandler; any other code, such as
   * Mode.MESSAGE_DEVICE_NAME, skips the switch and reaches only the current mode.
   */
  public static final int MESSAGE_FINISH_APP = 20;
  public static final int MESSAGE_CHANGE_MODE = 21;
  public static final int MESSAGE_GET_FRAMEBAR_HEIGHT = 22;
  public static final int MESSAGE_A2DP_START = 23;
  public static final int MESSAGE_BT_DISCONNECTED = 24;
  /**
   * Bundle key for the int carried by a MESSAGE_CHANGE_MODE message; GlobalData.Int2DisplayMode
   * maps it back, and a result of NONE leaves the screen unchanged.
   */
  public static final String KEY_CHANGE_MODE = "change_mode";
  /**
   * Used as the title of the dialog built in display_info.
   */
  public static final String INFORMATION = "INFORMATION";

  /**
   * Each mode object is built in onCreate with its own display_mode and layout; the handler's mode
   * switch looks its target up through GlobalData.getMode, not through these fields.
   */
  Main mMain;
  FileList mFileList;
  UserEQSetting mUserEQSetting;
  TimeSetting mTimeSetting;
  AlarmSrcSetting mAlarmSrcSetting;
  AlarmTimeSetting mAlarmTimeSetting;
  AlarmVolSetting mAlarmVolSetting;
  AlarmColorSetting mAlarmColorSetting;
  AlarmDaySetting mAlarmDaySetting;
  Info mInfo;

  /**
   * mA2DPPlay is the one mode onDestroy names directly, so its destroy hook runs even when another
   * mode is current.
   */
  RadioPlay mRadioPlay;
  USBPlay mUSBPlay;
  AuxInPlay mAuxInPlay;
  A2DPPlay mA2DPPlay;
  A2DPFileList mA2DPFileList;
  Color mColor;
  APD mAPD;

  // Local Bluetooth adapter
  private BluetoothAdapter mBluetoothAdapter = null;
  /**
   * Kept so onDestroy can detach phoneListener by listening again with LISTEN_NONE.
   */
  private TelephonyManager telephonyManager;
  private MyPhoneStateListener phoneListener;

  // attribute for stopping activities
  private boolean stopped = false;
  /**
   * Serves both filters registered in onCreate: each found device goes to GlobalData's
   * TNNBTDeviceConnect list when one exists, and the end of discovery clears GlobalData's
   * discovering flag.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e("msg", "onReceive");
      String action = intent.getAction();
      Log.e(TAG, "!!!!!!!!!!!!!!!!! action !!!!!!!!!!! : " + action);
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        // Get the BluetoothDevice object from the Intent
        BluetoothDevice device = intent
            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        TNNBTDeviceConnect con = GlobalData.getTNNBTDeviceConnect();
        if (con != null) {
          con.addToList(device);
        }
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        Log.e(TAG, "discover finished");
        GlobalData.setDiscoveringDevice(false);
      }
    }
  };

  /**
   * Blocks a second run of finishApp while its steps execute; it is set back to false just before
   * finish() is called.
   */
  private boolean finishing = false;
  /**
   * Built on the first display_info call and reused afterwards, so the dialog text is fixed when
   * it is first built.
   */
  private AlertDialog.Builder info = null;

  /**
   * The version is part of the database file name, so raising it makes the helper open a new file
   * rather than upgrade the existing one.
   */
  static final int FilelistDBVersion = 3;
  static final String FilelistDBName = "filelist_" + FilelistDBVersion
      + ".db";
  /**
   * SD and USB each keep a filename table and an info table holding total and signature rows; A2DP
   * keeps only a table of selection strings.
   */
  static final String SDFilelistTable = "sd_filelist";
  static final String USBFilelistTable = "usb_filelist";
  static final String SDFilelistInfoTable = "sd_filelist_info";
  static final String USBFilelistInfoTable = "usb_filelist_info";
  static final String A2DPFilelistInfoTable = "a2dp_filelist_info";
  /**
   * Opened and closed around each read or write in getFilelistFromDB and saveFilelistToDB.
   */
  FilelistDBHelper filelistDBHelper;

  /**
   * Order matters here: this activity is registered with GlobalData first, the file lists are
   * built before any mode exists, every mode is constructed before mMain.SetContent shows the main
   * screen, and the saved last-connected address is loaded before the Bluetooth command service
   * starts.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.e("msg", "onCreate");

    if (D)
      Log.e(TAG, "+++ ON CREATE +++");

    GlobalData.SetCurrentActivity(this);

    GlobalData.setBacklight(this, true);

    super.onCreate(savedInstanceState);
    GlobalData.setCurrentLanguage(getResources().getConfiguration().locale);
    GlobalData.TNN_VERSION = this.getString(R.string.version);
    filelistDBHelper = new FilelistDBHelper(this);
    // Only slots GlobalData does not already hold are created, and the flat file-mode lists are
    // filled from the cache database.
    makeFileList();

    // Get local Bluetooth adapter
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // If the adapter is null, then Bluetooth is not supported
    if (mBluetoothAdapter == null) {
      // Without an adapter onCreate still builds every mode, but the saved address is not loaded
      // and the command service is not started below.
      Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
      Log.e(TAG, "getDefaultAdapter ERROR !!!!!!!!!!!!!");
    } else
      Log.e(TAG, "getDefaultAdapter OK!!!!!!!!!!!!!");
    // Register for broadcasts when a device is discovered
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    // The same receiver is registered twice with separate filters; the single unregisterReceiver
    // call in onDestroy removes both registrations.
    this.registerReceiver(mReceiver, filter);

    // Register for broadcasts when discovery has finished
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    this.registerReceiver(mReceiver, filter);

    // Call-state events drive muting and pausing through MyPhoneStateListener; listening continues
    // until onDestroy switches it to LISTEN_NONE.
    phoneListener = new MyPhoneStateListener();
    telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    // Every mode gets this activity, its display_mode and its layout resource.
    mMain = new Main(this, display_mode.MAIN_MODE, R.layout.main);
    mUSBPlay = new USBPlay(this, display_mode.USB_MODE, R.layout.usb_play);
    mAuxInPlay = new AuxInPlay(this, display_mode.AUX_MODE, R.layout.aux_play);
    mFileList = new FileList(this, display_mode.FILELIST_MODE, R.layout.filelist);
    mA2DPFileList = new A2DPFileList(this, display_mode.A2DP_FILELIST_MODE, R.layout.a2dp_filelist);
    mUserEQSetting = new UserEQSetting(this, display_mode.USER_EQ_SETTING_MODE, R.layout.user_eq_setting);
    mRadioPlay = new RadioPlay(this, display_mode.RADIO_MODE, R.layout.radio);
    mA2DPPlay = new A2DPPlay(this, display_mode.A2DP_MODE, R.layout.a2dp_play);
    mTimeSetting = new TimeSetting(this, display_mode.TIME_SETTING_MODE, R.layout.time_setting);
    mInfo = new Info(this, display_mode.INFO_MODE, R.layout.info);
    mAPD = new APD(this, display_mode.APD_MODE, R.layout.apd);
    mAlarmSrcSetting = new AlarmSrcSetting(this, display_mode.ALARM_SRC_SETTING_MODE, R.layout.alarm_src_setting);
    mAlarmTimeSetting = new AlarmTimeSetting(this, display_mode.ALARM_TIME_SETTING_MODE, R.layout.alarm_time_setting);
    mAlarmVolSetting = new AlarmVolSetting(this, display_mode.ALARM_VOL_SETTING_MODE, R.layout.alarm_vol_setting);
    mAlarmDaySetting = new AlarmDaySetting(this, display_mode.ALARM_DAY_SETTING_MODE, R.layout.alarm_day_setting);
    mColor = new Color(this, display_mode.COLOR_MODE, R.layout.color);
    mAlarmColorSetting = new AlarmColorSetting(this, display_mode.ALARM_COLOR_SETTING_MODE, R.layout.alarm_color_setting);
 
    // display main as the current mode.
    mMain.SetContent();

    // The system configuration is passed through onConfigurationChanged so the current mode's
    // reDisplay runs once at startup, after main is shown.
    Resources r = Resources.getSystem();

    Log.e(TAG, "_______32");
    Configuration config = r.getConfiguration();
    Log.e(TAG, "_______33");
    onConfigurationChanged(config);
    Log.e(TAG, "_______34");

    if (mBluetoothAdapter != null) {
      // The address saved by onDestroy under lastConnected is read only when an adapter exists,
      // then the command service is started with that adapter.
      SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
      GlobalData.setLastConnected(pref.getString("lastConnected", ""));
      Log.e(TAG, "saved MAC : " + pref.getString("lastConnected", ""));

      Log.e(TAG, "------ 1 : mBluetoothAdapter != null : " + mBluetoothAdapter);
      GlobalData.StartBTCommandService(mBluetoothAdapter);
    } else {
      Log.e(TAG, "------ 1-1 : mBluetoothAdapter == null");
    }
    Log.e(TAG, "+++ ON CREATE END+++");
  }

  /**
   * The current mode's resume hook runs before super.onResume, and the backlight then follows
   * GlobalData's display-on state.
   */
  @Override
  protected void onResume() {
    Log.e("msg", "onResume");
    GlobalData.getCurMode().onResumAction();
    super.onResume();
    GlobalData.setBacklight(this, GlobalData.isDisplayOn());
    if (D)
      Log.e(TAG, "+ ON RESUME +");
  }

  @Override
  public void onStart() {
    Log.e("msg", "onStart");
    super.onStart();
    if (D)
      Log.e(TAG, "++ ON START ++");
  }

  /**
   * Only a restart that follows onStop (stopped true) refreshes the connection display and, when
   * Bluetooth is not connected, sends the current mode back to the main menu; clearing the flag
   * afterwards keeps a later restart without a stop from repeating this.
   */
  @Override
  protected void onRestart() {
    Log.e("msg", "onRestart");
    if (isStoped()) // if stopped was true, restart activity
    {
      Mode mode = GlobalData.getCurMode();
      mode.display_connection_status_in_restart();
      if (!GlobalData.isBTConnected()) // goto Main menu
      {
        mode.GotoMainMenu();
      }
    }
    // set to false, when stopped
    setStoped(false);
    super.onRestart();
  }

  /**
   * The current mode's pause hook runs before the framework's onPause.
   */
  @Override
  public synchronized void onPause() {
    Log.e("msg", "onPause");
    GlobalData.getCurMode().onPauseAction();
    super.onPause();
    if (D)
      Log.e(TAG, "- ON PAUSE -");
  }

  /**
   * The stopped flag is set before the mode's stop hook, so it is already true for the next
   * onRestart.
   */
  @Override
  protected void onStop() {
    Log.e("msg", "onStop");
    // set stopped true, when enter onStop()
    setStoped(true);
    GlobalData.getCurMode().onStopAction();
    super.onStop();

    if (D)
      Log.e(TAG, "-- ON STOP --");
  }

  public void setStoped(boolean stopped) {
    this.stopped = stopped;
  }

  public boolean isStoped() {
    return stopped;
  }

  /**
   * Saves the last-connected address, shows the current mode's progress bar and runs its destroy
   * hook, then stops the device connection and command service, unregisters the receiver and phone
   * listener, and ends the process.
   */
  @Override
  protected void onDestroy() {

    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("lastConnected", GlobalData.getLastConnected());
    Log.e("Activity", " save last Connected : " + GlobalData.getLastConnected());
    // commit writes synchronously, so the address is stored before System.exit ends the process
    // below.
    editor.commit();

    Log.e("msg", "onDestroy");
    Log.e("RadioView", "###################### GOT MESSAGE On destroy");

    GlobalData.getCurMode().showProgressBar(true);

    GlobalData.getCurMode().onDestroyAction();
    // When A2DPPlay is itself the current mode its hook already ran on the line above, so this
    // check keeps it from running twice.
    if (GlobalData.getCurMode() != mA2DPPlay) {
      mA2DPPlay.onDestroyAction();
    }

    if (D)
      Log.e(TAG, "--- ON DESTROY ---");
    TNNBTDeviceConnect con = GlobalData.getTNNBTDeviceConnect();
    if (con != null)
      con.stop();
    // Unregister broadcast listeners
    this.unregisterReceiver(mReceiver);
    // Stop the Bluetooth command service
    if (GlobalData.GetBluetoothCommandService() != null)
      GlobalData.GetBluetoothCommandService().stop();

    super.onDestroy();

    android.app.ActivityManager am = (android.app.ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
    am.restartPackage(getPackageName());

    // Detaches the call-state listener registered in onCreate.
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

    finish();
    // Ends the process, so static state held in GlobalData is discarded along with it.
    System.exit(1);
  }

  /**
   * Called with true when the phone rings and false when it goes idle; nothing is sent while
   * Bluetooth is not connected.
   */
  public void sendMuteMessage(boolean bMute) {
    if (GlobalData.isBTConnected()) {
      // Command payload ARG_MUTE_ON_TO860 means mute and ARG_MUTE_OFF_TO860 means unmute. It is
      // sent only while Bluetooth is connected.
      int[] pCmdData = new int[1];
      if (bMute) {
        pCmdData[0] = TNN860Cmd.MainMode.Mute.ARG_MUTE_ON_TO860;
      } else {
        pCmdData[0] = TNN860Cmd.MainMode.Mute.ARG_MUTE_OFF_TO860;
      }

      // The single-int payload goes under the MAIN_MODE command with the mute header, and the
      // count 1 matches the array length.
      GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.Mute.MUTE_HEADER_TO860, pCmdData, 1);
    }
  }

  /**
   * Back is consumed on both press and release and passed to the current mode, so the framework's
   * own back handling never runs; other keys go to the framework.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      GlobalData.getCurMode().BackKeyDown();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      GlobalData.getCurMode().BackKeyUp();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Shows the current mode's progress message, saves the USB and A2DP file lists, stops the
   * command service and calls finish(); GlobalData's finishing flag stays true while the local
   * flag is reset.
   */
  private void finishApp() {
    if (!finishing) {
      finishing = true;
      GlobalData.setFinishing(true);
      Log.e("RadioView", "###################### finishApp()");
      GlobalData.getCurMode().showProgressBarMsg(true);
      Log.e("RadioView", "###################### showProgressBar()");

      saveFileList();
      Log.e("RadioView", "###################### saveFileList()");
      if (GlobalData.GetBluetoothCommandService() != null) {
        GlobalData.GetBluetoothCommandService().stop();
        Log.e("RadioView", "###################### stop()");
      }
      finishing = false;

      finish();
    }
  }

  // Handler for app messages; every message is also passed on to the current mode
  private final Handler mHandler = new Handler() {

    // Activity-level codes are handled in the switch, then every message, handled or not, goes to
    // the mode that is current after the switch, so if the switch changed the current mode the new
    // mode receives the message.
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
     
      case MESSAGE_DISPLAY_INFO:
        display_info();
        break;

      case MESSAGE_FINISH_APP:
        Log.e("RadioView", "###################### GOT MESSAGE_FINISH_APP");
        finishApp();

        break;

      case MESSAGE_CHANGE_MODE:
        // Touch stays disabled from here until the mode switch below is done, so input cannot
        // reach the screen while the next mode redisplays.
        System.gc();

        GlobalData.setTouchable(T60LEDCubeActivity.this, false);
        Log.e("RadioView", "###################### GOT MESSAGE_Change_mode");

        GlobalData.getCurMode().showProgressBarMsg(false);

        display_mode next_mode = display_mode.NONE;
        Mode curr_mode = GlobalData.getCurMode();

        // A value that maps to NONE, or a mode GlobalData.getMode cannot find, leaves the screen
        // as it is, and touch is still re-enabled afterwards.
        next_mode = GlobalData.Int2DisplayMode(msg.getData().getInt(
            KEY_CHANGE_MODE));
        if (next_mode != display_mode.NONE) {
          Mode mode = GlobalData.getMode(next_mode);
          Log.e(TAG, "Mode Change : " + curr_mode + " => " + mode);

          if (mode != null) {
            // The target mode redisplays before its content view is set.
            mode.reDisplay2();
            mode.SetContent();
          }
        }

        GlobalData.setTouchable(T60LEDCubeActivity.this, true);

        break;

      case MESSAGE_GET_FRAMEBAR_HEIGHT:
        // The measured status plus title bar height is stored in GlobalData for other code to
        // read.
        GlobalData.setFrameBarHeight(GetFrameBarHeight());
        break;

      // Resumes the shared A2DPPlay player that a ringing call paused; the phone listener posts
      // this code after the call ends.
      case MESSAGE_A2DP_START:
        if (mPlayer != null) {
          mPlayer.start();
        }

        break;

      // Pauses playback if it is running, tells the user, then takes the same finishApp path as
      // MESSAGE_FINISH_APP.
      case MESSAGE_BT_DISCONNECTED:

        Log.e(TAG, "MESSAGE_BT_DISCONNECTED");
        if (mPlayer != null) {
          if (mPlayer.isPlaying()) {
            mPlayer.pause();
          }
        }

        Toast.makeText(getApplicationContext(), "Bluetooth Disconnected. Exit smart LED Cube",
            Toast.LENGTH_LONG).show();

        finishApp();

        break;
      }

      Mode mode = GlobalData.getCurMode();
      if (mode != null) {
        mode.handleMessage(msg);
      }
    }

  };

  /**
   * Gives modes and other classes a way to post the codes above; the handler is created with this
   * activity, so its messages run on the thread that built it.
   */
  public Handler getHandler() {
    return mHandler;
  }

  /**
   * File-navigation lists come first, then full-navigation trees, for each of SD, USB and A2DP;
   * each helper skips a slot GlobalData already holds, so repeated calls keep the existing lists.
   */
  void makeFileList() {
    makeFileListForFileMode(CurrentDisplayMode.SD_DISPLAY_MODE);
    makeFileListForFileMode(CurrentDisplayMode.USB_DISPLAY_MODE);
    makeFileListForFileMode(CurrentDisplayMode.A2DP_DISPLAY_MODE);
    
    makeFileListForFullMode(CurrentDisplayMode.SD_DISPLAY_MODE);
    makeFileListForFullMode(CurrentDisplayMode.USB_DISPLAY_MODE);
    makeFileListForFullMode(CurrentDisplayMode.A2DP_DISPLAY_MODE);
   
  }

  /**
   * Creates a flat list with index 0, publishes it to GlobalData, fills it from the cache
   * database, and selects index 0; a display mode other than SD, USB or A2DP returns before
   * anything is created.
   */
  void makeFileListForFileMode(CurrentDisplayMode disp_mode) {
    display_mode mode = display_mode.SD_MODE;
    FileListInfo info = GlobalData.getFileListInfo(disp_mode,
        ListNaviMode.FILE_NAVI_MODE);

    if (info == null) {
      if (disp_mode == CurrentDisplayMode.SD_DISPLAY_MODE) {
        mode = display_mode.SD_MODE;
      } else if (disp_mode == CurrentDisplayMode.USB_DISPLAY_MODE) {
        mode = display_mode.USB_MODE;
      } else if (disp_mode == CurrentDisplayMode.A2DP_DISPLAY_MODE) 
      {
        mode = display_mode.A2DP_MODE;
      }
      else
      {
        return;
      }
      info = new FileListInfo(0, ListNaviMode.FILE_NAVI_MODE);
      GlobalData.setFileListInfo(disp_mode, ListNaviMode.FILE_NAVI_MODE, info);
      GlobalData.setFileList((ArrayList<String>) info.list, mode);
      getFilelistFromDB(mode, info);
      // When Bluetooth is not connected and an SD or USB list is still empty after the database
      // read, it gets twenty names, FileName 1 through FileName 20; the A2DP list stays as read.
      if (!GlobalData.isBTConnected()&&(((ArrayList<String>) info.list).size() <= 0)&&(disp_mode != CurrentDisplayMode.A2DP_DISPLAY_MODE)) {
        for (int i = 0; i < 20; i++) {
          GlobalData.getFileList(mode).add("FileName " + (i + 1));
        }
      }
      GlobalData.setCurrentFileIndex(0, mode);
    }
  }

  /**
   * Builds a tree-shaped list as a HashMap whose NAME_KEY entry names the node, ROOT at the top,
   * and sets GlobalData's full list, current directory and parent directory to that same root; a
   * display mode other than SD, USB or A2DP returns first.
   */
  void makeFileListForFullMode(CurrentDisplayMode disp_mode) {
    display_mode mode = display_mode.SD_MODE;
    FileListInfo info = GlobalData.getFileListInfo(disp_mode,
        ListNaviMode.FULL_NAVI_MODE);

    if (info == null) {
      if (disp_mode == CurrentDisplayMode.SD_DISPLAY_MODE) {
        mode = display_mode.SD_MODE;
      } else if (disp_mode == CurrentDisplayMode.USB_DISPLAY_MODE) {
        mode = display_mode.USB_MODE;
      } else if (disp_mode == CurrentDisplayMode.A2DP_DISPLAY_MODE) 
      {
        mode = display_mode.A2DP_MODE;
      }
      else
      {
        return;
      }

      FileListInfo finfo = new FileListInfo(0, ListNaviMode.FULL_NAVI_MODE);
      GlobalData
          .setFileListInfo(disp_mode, ListNaviMode.FULL_NAVI_MODE, finfo);
      GlobalData.setFullList((HashMap<String, Object>) finfo.list, mode);
      GlobalData.setCurrentDir((HashMap<String, Object>) finfo.list, mode);
      GlobalData.setParenttDir((HashMap<String, Object>) finfo.list, mode);
      HashMap<String, Object> fullList = GlobalData.getFullList(mode);

      if (fullList != null) {
        fullList.put(A2DPFileList.NAME_KEY, "ROOT");
      }

      // Without Bluetooth, SD and USB trees get keys 0 to 19 mapped to File Name 1 to File Name 20
      // and key 20 mapped to a Subdir map whose keys 0 to 14 hold Sub File Name 1 to Sub File Name
      // 15; the A2DP tree keeps only ROOT.
      if (!GlobalData.isBTConnected()&&(disp_mode != CurrentDisplayMode.A2DP_DISPLAY_MODE)) {
        HashMap<String, Object> subfullList = new HashMap<String, Object>();
        subfullList.put(A2DPFileList.NAME_KEY, "Subdir");
        for (int i = 0; i < 15; i++) {
          subfullList.put(String.format("%d", i), String.format(
              "Sub File Name %d", i + 1));
        }
        fullList.put(String.format("%d", 20), subfullList);
        for (int i = 0; i < 20; i++) {
          fullList.put(String.format("%d", i),
              String.format("File Name %d", i + 1));
        }
      }
    }
  }

  /**
   * Only the USB and A2DP file-navigation lists are written, each when its FileListInfo exists;
   * full-navigation trees are not stored.
   */
  void saveFileList() {
    FileListInfo info;

    Log.e("RadioView", "###################### +saveFileList()");
    //不更新SD卡文件列表

    info = GlobalData.getFileListInfo(CurrentDisplayMode.USB_DISPLAY_MODE,
        ListNaviMode.FILE_NAVI_MODE);
    if (info != null) {
      saveFilelistToDB(display_mode.USB_MODE, info);
      Log.e("RadioView", "###################### saveFilelistToDB(USB_MODE)");
    }
    
    info = GlobalData.getFileListInfo(CurrentDisplayMode.A2DP_DISPLAY_MODE,
    ListNaviMode.FILE_NAVI_MODE);
    if (info != null) 
    {
        saveFilelistToDB(display_mode.A2DP_MODE, info);
        Log.e("RadioView", "###################### saveFilelistToDB(A2DP_MODE)");
    }
    

    Log.e("RadioView", "###################### -saveFileList()");
  }

  /**
   * Every result, including REQUEST_CONNECT_DEVICE from the scan item, is handed to
   * GlobalData.BTActivityResult together with the local adapter.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    GlobalData.BTActivityResult(mBluetoothAdapter, requestCode, resultCode, data);
  }

  /**
   * A current mode that claims the menu key builds its own menu and its return value decides
   * whether the menu shows; otherwise option_menu is inflated and the method returns true.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    Log.e("msg", "onCreateOptionsMenu");
    boolean res = true;
    Mode cur_mode = GlobalData.getCurMode();
    if ((cur_mode != null) && cur_mode.isUseMenukeyAction()) {
      res = cur_mode.onCreateOptionsMenuAction(menu);
    } else {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.option_menu, menu);
    }
    return res;
  }
  
  /**
   * Without a claiming mode, an item acts only when the command service exists, its state is not 2
   * and no start signal is being sent; an auto-connect in progress is stopped first, and only scan
   * returns true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.e("msg", "onOptionsItemSelected");
    boolean res = false;
    Mode cur_mode = GlobalData.getCurMode();
    if ((cur_mode != null) && cur_mode.isUseMenukeyAction()) {
      res = cur_mode.onOptionsItemSelectedAction(item);
    } else {
      // 2 is the connected state of the command service
      if (GlobalData.GetBluetoothCommandService() != null
          && GlobalData.GetBluetoothCommandService().getState() != 2
          && !GlobalData.isSendingStartSignal()) {
        if (GlobalData.isAutoConnecting()) {
          TNNBTDeviceConnect dc = GlobalData.getTNNBTDeviceConnect();
          if (dc != null) {
            dc.stop();
          }
        }

        // Handle item selection
        switch (item.getItemId()) {
        case R.id.scan:
          // Launch the DeviceListActivity to see devices and do scan
          GlobalData.setScanning(true);
          Intent serverIntent = new Intent(this, DeviceListActivity.class);
          // Request code REQUEST_CONNECT_DEVICE is the result handled by GlobalData.BTActivityResult
          // in onActivityResult.
          startActivityForResult(serverIntent, GlobalData.REQUEST_CONNECT_DEVICE);          
          return true;
        default:
          break;
        }
      }
    }
    return res;
   
  }

  /**
   * Without a claiming mode, a connected session returns false so the default menu does not open,
   * and the device name is shown instead through the handler.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Log.e("msg", "onPrepareOptionsMenu");
    boolean res = true;
    Mode cur_mode = GlobalData.getCurMode();
    if ((cur_mode != null) && cur_mode.isUseMenukeyAction()) {
      res = cur_mode.onPrepareOptionsMenuAction(menu);
    } else {
      if (GlobalData.isBTConnected()) {
        display_devicename();
        res = false;
      }
    }

    return res; 
   
  }

  /**
   * The message carries no data; the current mode decides what to show when it receives it.
   */
  private void display_devicename() {
    if (GlobalData.isBTConnected()) {
      // Mode.MESSAGE_DEVICE_NAME is not handled in the switch above, so it is handled only by the
      // current mode.
      mHandler.sendMessage(mHandler
          .obtainMessage(Mode.MESSAGE_DEVICE_NAME));
    }
  }

  /**
   * For SD and USB, reads the first info row as the expected total and the second as the
   * signature, then appends each filename row to info.list in row order; for A2DP only the stored
   * selection strings are loaded, and any other mode just closes the helper.
   */
  void getFilelistFromDB(display_mode mode, FileListInfo info) {
    if (info != null) {
      SQLiteDatabase db = filelistDBHelper.getReadableDatabase();
      String FilelistInfoTable;

      if (mode == display_mode.SD_MODE) {
        FilelistInfoTable = SDFilelistInfoTable;
      } else if (mode == display_mode.USB_MODE) {
        FilelistInfoTable = USBFilelistInfoTable;
      } 
      else if (mode == display_mode.A2DP_MODE) {
           FilelistInfoTable = A2DPFilelistInfoTable;
           // A2DP keeps no filenames or counts: selection_list is cleared and refilled with each
           // non-null stored path, and info.list is left as it was.
           Cursor cursor = db.rawQuery("SELECT selection FROM " + FilelistInfoTable, null);
           ArrayList<String> selection_list = (ArrayList<String>) info.selection_list;
           if (selection_list != null) {
               selection_list.clear();
               for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String path = cursor.getString(cursor.getColumnIndex("selection"));
                    if(path!=null)
                    { 
                          selection_list.add(path);
                    }
                }
            }
            cursor.close();
            filelistDBHelper.close();
            return;
          }
      else {
        filelistDBHelper.close();
        return;
      }

      Cursor cursor = db.rawQuery("SELECT info FROM " + FilelistInfoTable, null);
      // Each of these loops reads at most one row, so the first loop takes row 0 as the total and
      // the second takes row 1 as the signature; an empty table leaves both values as they were.
      while (cursor.moveToNext()) {
        info.total = cursor.getInt(0);
        break;
      }
      while (cursor.moveToNext()) {
        info.signature = cursor.getInt(0);
        break;
      }

      if (mode == display_mode.SD_MODE) {
        FilelistInfoTable = SDFilelistTable;
      } else if (mode == display_mode.USB_MODE) {
        FilelistInfoTable = USBFilelistTable;
      }

      cursor.close();
      cursor = db.rawQuery("SELECT filename FROM " + FilelistInfoTable, null);
      int col_index = 0;
      int i = 0;
      ArrayList<String> list = (ArrayList<String>) info.list;
      ArrayList<String> selection_list = (ArrayList<String>) info.selection_list;
      if (list != null) {
        while (cursor.moveToNext()) {
          list.add(cursor.getString(0));
          col_index = cursor.getColumnIndex("selection");
          if ((col_index != -1) && (cursor.getInt(col_index) == 1)) {
            if (selection_list != null) {
              selection_list.add(String.valueOf(i));
            }
          }
          i++;
        }
      }

      // Example: a stored total of 12 with only 10 filename rows gives i = 10, so total and
      // signature are both reset to 0.
      if (i != info.total) {
        info.total = 0;
        info.signature = 0;
      }
      Log.i(TAG, "##################READ FILELIST FROM DB :"
          + String.valueOf(i) + "files");
      cursor.close();
      filelistDBHelper.close();
    }
  }

  /**
   * SD and USB tables are rewritten only when the stored total or signature differs from info, or
   * the filename row count differs from the stored total; the A2DP table is always cleared and
   * refilled with the current selections.
   */
  void saveFilelistToDB(display_mode mode, FileListInfo info) {
    Log.e("RadioView", "###################### saveFilelistToDB()");
    if (info != null) {
      SQLiteDatabase db = filelistDBHelper.getWritableDatabase();
      String FilelistInfoTable;

      if (mode == display_mode.SD_MODE) {
        FilelistInfoTable = SDFilelistInfoTable;
      } else if (mode == display_mode.USB_MODE) {
        FilelistInfoTable = USBFilelistInfoTable;
      } 
      else if (mode == display_mode.A2DP_MODE) {
           FilelistInfoTable = A2DPFilelistInfoTable;
           db.delete(FilelistInfoTable, null, null);
           ArrayList<String> selection_list = (ArrayList<String>) info.selection_list;
           if (selection_list != null) 
           {
              for (int i = 0; i < selection_list.size(); i++) {
                  ContentValues cv = new ContentValues();
                  cv.put("selection", selection_list.get(i));              
                  db.insert(FilelistInfoTable, null, cv);
              }
           }
           filelistDBHelper.close();
           return;
      }
      else {
        filelistDBHelper.close();
        return;
      }

      Cursor cursor = db.rawQuery("SELECT info FROM " + FilelistInfoTable,
          null);
      int total = 0, signature = 0;
      while (cursor.moveToNext()) {
        total = cursor.getInt(0);
        break;
      }
      while (cursor.moveToNext()) {
        signature = cursor.getInt(0);
        break;
      }

      if (mode == display_mode.SD_MODE) {
        FilelistInfoTable = SDFilelistTable;
      } else if (mode == display_mode.USB_MODE) {
        FilelistInfoTable = USBFilelistTable;
      }

      cursor.close();
      cursor = db.rawQuery("SELECT filename FROM " + FilelistInfoTable,
          null);
      int rows = cursor.getCount();
      cursor.close();

      // Example: stored total 10, signature 7 and 10 rows, with info holding total 10 and
      // signature 7, skips the write; if info.total were 11, both tables would be rewritten.
      if ((total != info.total) || (signature != info.signature)
          || (rows != total)) {
        if (mode == display_mode.SD_MODE) {
          FilelistInfoTable = SDFilelistInfoTable;
        } else if (mode == display_mode.USB_MODE) {
          FilelistInfoTable = USBFilelistInfoTable;
        } 

        db.delete(FilelistInfoTable, null, null);
        // Insertion order sets the row order that getFilelistFromDB reads back: total first, then
        // signature, with null letting _id autoincrement.
        db.execSQL("INSERT INTO " + FilelistInfoTable
            + " VALUES (null, " + String.valueOf(info.total) + ");");
        db.execSQL("INSERT INTO " + FilelistInfoTable
            + " VALUES (null, " + String.valueOf(info.signature)
            + ");");

        if (mode == display_mode.SD_MODE) {
          FilelistInfoTable = SDFilelistTable;
        } else if (mode == display_mode.USB_MODE) {
          FilelistInfoTable = USBFilelistTable;
        } 
        db.delete(FilelistInfoTable, null, null);

        int i = 0, limit = 0;
        ArrayList<String> list = (ArrayList<String>) info.list;
        // At most info.total names are stored: a list of 25 with total 20 writes 20 rows, and a
        // list of 15 with total 20 writes 15.
        if (list.size() > info.total) {
          limit = info.total;
        } else {
          limit = list.size();
        }
        for (i = 0; i < limit; i++) {
          ContentValues cv = new ContentValues();
          cv.put("filename", list.get(i));
          db.insert(FilelistInfoTable, null, cv);
        }
        filelistDBHelper.close();

        Log.i(TAG, "##################SAVED FILELIST TO DB :"
            + String.valueOf(i) + "files");

      } else
        filelistDBHelper.close();
    }
  }

  /**
   * The builder and its message are made on the first call; later calls show it again only when
   * GlobalData reports it is not already displayed.
   */
  void display_info() {
    if (info == null) {
      info = new AlertDialog.Builder(this);
      info.setTitle(INFORMATION);

      String dev_name = GlobalData.dev_name;
      String app_name = this.getString(R.string.app_name);
      // A connected session also shows the head unit version; both texts include the app version
      // and GlobalData's device name.
      if (GlobalData.isBTConnected()) {
        info.setMessage(app_name + "\nAPP VERSION " + GlobalData.TNN_VERSION
            + "\nHEADUNIT VERSION " + GlobalData.getHeadUnitVersion()
            + "\n\n" + app_name
            + " operates mini Hi-Fi Audio '" + dev_name + "' with Bluetooth.");
      } else {
        info.setMessage(app_name
            + "\nVERSION "
            + GlobalData.TNN_VERSION
            + "\n\n"
            + app_name
            + " operates mini Hi-Fi Audio '" + dev_name + "' with Bluetooth.");
      }
      info.setCancelable(false);
      // Dismissing with OK clears GlobalData's info-display flag and re-enables touch.
      info.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          GlobalData.setInfo_display(false);

          GlobalData.setTouchable(T60LEDCubeActivity.this, true);
        }
      });

      info.show();
      GlobalData.setInfo_display(true);
      GlobalData.setTouchable(T60LEDCubeActivity.this, true);

    } else if (!GlobalData.isInfo_display()) {
      info.show();
      GlobalData.setInfo_display(true);
      GlobalData.setTouchable(T60LEDCubeActivity.this, true);
    }
  }

  /**
   * Status bar height is the top of the visible display frame, and title bar height is the content
   * view's top minus that, each clamped at 0; example: a frame top of 24 and a content top of 80
   * give 24 + 56 = 80.
   */
  private int GetFrameBarHeight() {
    /*
     * 取得框架大小With the Rectangle.top, we can get the StatusBar height.
     */
    Rect cRect = new Rect();
    Window cWindow = getWindow();
    cWindow.getDecorView().getWindowVisibleDisplayFrame(cRect);
    int nStatusBarHeight = cRect.top;
    if (nStatusBarHeight < 0) {
      nStatusBarHeight = 0;
    }

    // getTop()
    int nContentViewTop = cWindow.findViewById(Window.ID_ANDROID_CONTENT)
        .getTop();

    // Window.ID_ANDROID_CONTENT.getTop()
    int nTitleBarHeight = nContentViewTop - nStatusBarHeight;
    if (nTitleBarHeight < 0) {
      nTitleBarHeight = 0;
    }
    int nFrameBarHeight = nStatusBarHeight + nTitleBarHeight;

    return nFrameBarHeight;
  }

  /**
   * Asks the current mode to redraw; onCreate also calls this with the system configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.e("msg", "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    
    Mode mode = GlobalData.getCurMode();
    mode.reDisplay();
  }
  
  /**
   * Stops GlobalData's device connection when one exists, the same step onDestroy performs.
   */
  public void BTStop() {

        TNNBTDeviceConnect con = GlobalData.getTNNBTDeviceConnect();
        if (con != null)
          con.stop();
        
    }

    public void BTStart() {

        GlobalData.getTNNBTDeviceConnect();
        
    }

  /**
   * SD and USB each get a filename table with an integer selection column and an info table of
   * integer rows, and A2DP gets one table of text selections; an upgrade drops all five tables and
   * recreates them, so cached lists are lost.
   */
  class FilelistDBHelper extends SQLiteOpenHelper {
    public FilelistDBHelper(Context context) {
      super(context, FilelistDBName, null, FilelistDBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE " + SDFilelistTable
          + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, selection INTEGER);");
      db.execSQL("CREATE TABLE " + USBFilelistTable
          + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, selection INTEGER);");
      db.execSQL("CREATE TABLE " + SDFilelistInfoTable
          + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, info INTEGER);");
      db.execSQL("CREATE TABLE " + USBFilelistInfoTable
          + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, info INTEGER);");
      db.execSQL("CREATE TABLE " + A2DPFilelistInfoTable
              + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, selection TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS " + SDFilelistTable);
      db.execSQL("DROP TABLE IF EXISTS " + USBFilelistTable);
      db.execSQL("DROP TABLE IF EXISTS " + SDFilelistInfoTable);
      db.execSQL("DROP TABLE IF EXISTS " + USBFilelistInfoTable);
      db.execSQL("DROP TABLE IF EXISTS " + A2DPFilelistInfoTable);
      onCreate(db);
    }
  }
  
  // Mutes the device and pauses A2DP playback while the phone rings
  private class MyPhoneStateListener extends PhoneStateListener {

  /**
   * Ringing sends the mute command and, if the player is playing, pauses it and sets GlobalData's
   * phone-call flag; idle queues a restart only when that flag is set, then unmutes, while
   * off-hook only logs, so playback stays paused until the call ends.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
          Log.e(TAG, " --------------Ringggggggggggggggggggg------------" + state + " "
                  + incomingNumber);
          if (mPlayer != null) {
              Log.e(TAG, "getAudioSessionId" + mPlayer.getAudioSessionId());
          }
          if (state == TelephonyManager.CALL_STATE_RINGING) {
              Log.e(TAG, "!!!!!!!!!!! CALL_STATE_RINGING !!!!!!!!!!!");
              sendMuteMessage(true);
              if (mPlayer != null) {
                  if (mPlayer.isPlaying()) {
                      Log.e(TAG, "!!!!!!!!!!! mPlay.Pause cuz RINGING !!!!!!!!!!!");
                      mPlayer.pause();
                      GlobalData.setPhoneCall(true);
                  }
              }
          } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
              Log.e(TAG, "!!!!!!!!!!! CALL_STATE_OFFHOOK !!!!!!!!!!!");
          } else if (state == TelephonyManager.CALL_STATE_IDLE) {
              Log.e(TAG, "!!!!!!!!!!! CALL_STATE_IDLE !!!!!!!!!!!");
              if (mPlayer != null && GlobalData.getPhoneCall()) {
                  GlobalData.setPhoneCall(false);
                  // Playback the ring paused restarts 2000 ms after the call goes idle, through
                  // MESSAGE_A2DP_START, which checks mPlayer again when it runs.
                  mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_A2DP_START), 2000);
              }
              sendMuteMessage(false);
          }
  }

}

}
