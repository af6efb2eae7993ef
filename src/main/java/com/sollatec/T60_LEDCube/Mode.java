/*
 * Base behaviour for each display screen. The constructor inflates the screen's layout from a
 * resource id, takes the activity's Handler and registers this object with GlobalData under its
 * display mode. Work that must reach the views is posted as Message codes on that handler, and
 * handleMessage / handleDefaultMessage turn those codes into toasts, volume redraws, progress-bar
 * visibility, touchability and a popup. Volume is driven by touch listeners and a repeating worker
 * thread. display_current_volume sends the level to the connected Bluetooth device, or stores it
 * locally when there is no connection. Mode switches post MESSAGE_CHANGE_MODE to the activity, and
 * most lifecycle and menu hooks are empty or return false.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

public
class Mode
{
    static final String TAG = "Mode";
    
    /**
     * What codes for the shared handler; handleDefaultMessage acts on volume, toast, device name
     * and traffic popup, while the framebar and segment codes are not handled in this class.
     */
    final static public int MESSAGE_DISPLAY_VOLUME = 0x1001;
    final static public int MESSAGE_DISPLAY_TOAST = 0x1002;
    final static public int MESSAGE_DEVICE_NAME = 0x1003;
    final static public int MESSAGE_GET_FRAMEBAR_HEIGHT = 0x1021;
    final static public int MESSAGE_DISPLAY_SEGS = 0x1022;
    final static public int MESSAGE_DISPLAY_SEGS_BLINK = 0x1023;
    final static public int MESSAGE_DISPLAY_TRAFFIC_POPUP = 0x1024;
    
    /**
     * Kept in fields so reloadVolumeResource can reattach the same listener objects instead of
     * creating new ones.
     */
    private VolumeIconOnTouchListener mVolumeIconOnTouchListener = null;
    private VolumeButtonOnTouchListener mVolumeButtonOnTouchListener = null;
    
    /**
     * Pairs with KEY_SHOW_PROGRESS: showProgressBar puts the boolean under this key and
     * handleDefaultMessage reads it back.
     */
    final static public int MESSAGE_SHOW_PROGRESSBAR = 0x1011;
    final static public String KEY_SHOW_PROGRESS = "progressbar";
    /**
     * Null unless assigned elsewhere; showProgressBar and showProgressBarMsg read this field from
     * GlobalData's current mode, not necessarily from this instance.
     */
    public ProgressBar progressbar = null;
    
    final static public int MESSAGE_TOUCHABLE = 0x1019;
    /**
     * Read with a default of true, so a MESSAGE_TOUCHABLE without this key makes the activity
     * touchable.
     */
    final static public String KEY_TOUCHABLE = "touchable";
    
    /**
     * Built on the first popup request and reused afterwards; trafficState_display is true from
     * show() until OK is pressed, which stops a second copy from opening.
     */
    private AlertDialog.Builder trafficState = null;
    private boolean trafficState_display = false;
    /**
     * The repeat thread for the volume button that is currently held; it is replaced on every
     * ACTION_DOWN.
     */
    buttonThread mthread;
    
    protected boolean bUseMenukeyAction = false;
    
    protected Timer flag_blink_timer = null;
    protected boolean flag_blink_on = false;
    
    /**
     * Taken from the activity in the constructor; every message this class sends goes through it.
     */
    protected Handler mHandler;
    
    /**
     * These views are not set by the constructor and must be assigned before setVolumeResource,
     * reloadVolumeResource or display_volume run, because those methods dereference them.
     */
    TextView vol_label;
    
    ImageView vol_up_btn;
    ImageView vol_down_btn;
    ImageView vol_icon;
    ImageView color_btn;
    
    Typeface mTypeface;
    Typeface mKoreanTypeface;
    
    
    /**
     * Kept so that reDisplay and reDisplay2 can inflate a fresh view from the same layout.
     */
    private int mCurViewResId;
    
    
    GlobalData.display_mode m_cur_mode;
    private View mCurView;
    Activity mCurActivity;
    
    public GlobalData.display_mode getCurDisplayMode()
    {
        return m_cur_mode;
    }
    
    public void setCurDisplayMode(GlobalData.display_mode mode)
    {
        m_cur_mode = mode;
    }
    
    /**
     * The activity must not be null because the inflater comes from it. It must also be a
     * T60LEDCubeActivity, or the cast for the handler throws ClassCastException before the mode is
     * registered.
     */
    Mode(Activity act, GlobalData.display_mode mode, int resId)
    {
        if(act == null) throw new NullPointerException("act==null");
        mCurActivity = act;
        m_cur_mode = mode;
        
        mCurViewResId = resId;
        LayoutInflater inflater = (LayoutInflater) getCurActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view is not attached to any hierarchy here.
        setCurView(inflater.inflate(mCurViewResId, null));
        
        mHandler = ((T60LEDCubeActivity)getCurActivity()).getHandler();
        
        // Registers this object as the handler for its mode in GlobalData before the typefaces are
        // loaded.
        GlobalData.saveMode(mode, this);
        
        mTypeface = GlobalData.getTypeface();
        mKoreanTypeface = GlobalData.getKoreanTypeface();
    }
    
    public Activity getCurActivity()
    {
        return mCurActivity;
    }
    
    public void setCurActivity(Activity mCurActivity)
    {
        this.mCurActivity = mCurActivity;
    }
    
    public View getCurView()
    {
        return mCurView;
    }
    
    public void setCurView(View mCurView)
    {
        this.mCurView = mCurView;
    }
    
    void SetContentEx()
    {
        // Hands this object's mode to GlobalData.changeDisplayMode; SetContent and reDisplay reach
        // the screen switch through this call.
        GlobalData.changeDisplayMode(m_cur_mode);
    }
    
    void SetContent()
    {
        SetContentEx();
    }
    
    /**
     * Always creates new listeners, which replaces any earlier ones. It applies the shared
     * typeface to the label, then redraws the current volume through GlobalData.
     */
    void setVolumeResource()
    {
        mVolumeButtonOnTouchListener = new VolumeButtonOnTouchListener();
        vol_down_btn.setOnTouchListener(mVolumeButtonOnTouchListener);
        vol_up_btn.setOnTouchListener(mVolumeButtonOnTouchListener);
    
        mVolumeIconOnTouchListener = new VolumeIconOnTouchListener();
        vol_icon.setOnTouchListener(mVolumeIconOnTouchListener);
        
    
        vol_label.setTypeface(mTypeface);
        GlobalData.display_current_volume();
    }
    
    void reloadVolumeResource()
    {
        // Unlike setVolumeResource, this only creates listeners when none exist yet, and it leaves
        // the label typeface as it is.
        if(mVolumeButtonOnTouchListener == null) mVolumeButtonOnTouchListener = new VolumeButtonOnTouchListener();
        vol_down_btn.setOnTouchListener(mVolumeButtonOnTouchListener);
        vol_up_btn.setOnTouchListener(mVolumeButtonOnTouchListener);
    
        if(mVolumeIconOnTouchListener == null) mVolumeIconOnTouchListener = new VolumeIconOnTouchListener();
        vol_icon.setOnTouchListener(mVolumeIconOnTouchListener);
        
        GlobalData.display_current_volume();
    }
    
    /**
     * When connected, the level and the maximum go to the device as a two-element argument, for
     * example vol 7 with max 30 becomes {7, 30}, and the local volume is not changed here. When
     * disconnected, the level is stored locally and redrawn.
     */
    protected void display_current_volume(int vol)
    {
        if( GlobalData.isBTConnected() == true )
        {
            int [] arg = new int[2];
            arg[0] = vol;
            arg[1] = GlobalData.getMaxVolume();
            GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.VOLUME_HEADER_TO860, arg, 2);
        }
        else
        {
            GlobalData.setCurrentVolume(vol);
            GlobalData.display_current_volume();
        }
    }
    
    void display_connection_status_in_restart()
    {
        // Posted through vol_icon so the connection toast runs on that view's UI thread instead of
        // the caller's.
        vol_icon.post(new Runnable()
        {
            public void run()
            {
                if( GlobalData.isBTConnected() == true )
                {
                    display_toast("Connected to " + GlobalData.GetConnectedDeviceName());
                }
                else
                {
                    display_connect_device();
                }
            }
        });
    }
    
    void display_connect_device()
    {
        display_toast("Please connect " + GlobalData.dev_name);
    }
    
    /**
     * The icon depends only on the mute flag; the level does not change it. The label is
     * zero-padded to two digits, so 5 shows as "05", while 100 still shows as "100".
     */
    void display_volume()
    {
        int cur_vol = GlobalData.getCurrentVolume();
        if (false == GlobalData.isMute()) {
            if (cur_vol > 0) {
                vol_icon.setImageResource(R.drawable.side_vol_box);
            }
            else
            {
                vol_icon.setImageResource(R.drawable.side_vol_box);
            }
        }
        else
        {
            vol_icon.setImageResource(R.drawable.side_vol_box_mute);
        }
        vol_label.setText(String.format("%02d",cur_vol));
    }
    
    void display_toast(String msg)
    {
        // Uses the application context and LENGTH_LONG, so the toast does not depend on which
        // activity window is in front.
        Toast.makeText(getCurActivity().getApplicationContext(),
                    msg,
                Toast.LENGTH_LONG).show();
    }
    
    /**
     * Replaces the toast's default view with a centred single-line TextView at size 40 (sp by
     * default), held in a wrap-content LinearLayout.
     */
    void display_custom_toast(String msg)
    {
        TextView tv = new TextView(getCurActivity().getApplicationContext());
        tv.setText(msg);
        tv.setTextSize(40);
        tv.setSingleLine();
    
        LinearLayout ll = new LinearLayout(getCurActivity().getApplicationContext());
        ll.addView(tv);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    
        Toast t = Toast.makeText(getCurActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setView(ll);
        t.show();
    }
    
    
    /**
     * Does not touch the view directly: it posts MESSAGE_SHOW_PROGRESSBAR, and only when the
     * current mode has a progress bar, so nothing is posted when the bar is null.
     */
    void showProgressBar(boolean show)
    {
        if(GlobalData.getCurMode().progressbar != null)
        {
            Message msg = getHandler().obtainMessage(Mode.MESSAGE_SHOW_PROGRESSBAR);
            Bundle bundle = new Bundle();
            bundle.putBoolean(Mode.KEY_SHOW_PROGRESS, show);
            msg.setData(bundle);
            getHandler().sendMessage(msg);
        }
    }
    
    void showProgressBarMsg(boolean show)
    {
        Log.e(TAG, "showProgressBarMsg");
        // The null case is logged and ignored, so a message that arrives after the bar is cleared
        // does nothing.
        if(GlobalData.getCurMode().progressbar == null)
        {
            Log.e(TAG, "showProgressBarMsg : error");
        }
        else
        {
            if( show != true )
            {
                GlobalData.getCurMode().progressbar.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Brought to the front before it is made visible, so it is drawn above its sibling
                // views rather than under them.
                GlobalData.getCurMode().progressbar.bringToFront();
                GlobalData.getCurMode().progressbar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    void handleDefaultMessage(Message msg)
    {
        // Codes not listed here fall through and are ignored. The toast text is read under
        // GlobalData.TOAST, and touchability defaults to true when its key is missing.
        switch (msg.what) {
            case MESSAGE_DISPLAY_VOLUME:
                display_volume();
                break;
            case MESSAGE_DISPLAY_TOAST:
                display_toast(msg.getData().getString(GlobalData.TOAST));
                break;
            case MESSAGE_DEVICE_NAME:
                display_toast("Connected to " + GlobalData.GetConnectedDeviceName());
                break;
            case MESSAGE_SHOW_PROGRESSBAR:
                showProgressBarMsg(msg.getData().getBoolean(KEY_SHOW_PROGRESS));
                break;
            
            case MESSAGE_TOUCHABLE:
                GlobalData.setTouchable(getCurActivity(), msg.getData().getBoolean(KEY_TOUCHABLE, true));
                break;
            
            case MESSAGE_DISPLAY_TRAFFIC_POPUP:
                displayTrafficStatePopUp();
                break;
        }
    }
    
    public void handleMessage(Message msg)
    {
        // Default entry point for handler messages; it only processes the shared codes in
        // handleDefaultMessage.
        handleDefaultMessage(msg);
    }
    
    
    
    protected void startAnimation(View v)
    {
        // The volume buttons show feedback through their pressed state. Any other view gets an
        // alpha animation between 1.0 and 0.5 that repeats until stopAnimation clears it.
        if (v == vol_up_btn || v == vol_down_btn)
            v.setPressed(true);
        else {
            Log.e("eq", "startAnimation");
            AnimationSet animationSet = new AnimationSet(true);
            
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            animationSet.addAnimation(alphaAnimation);
            
            v.startAnimation(animationSet);
        }
    }
    
    protected void stopAnimation(View v)
    {
        // Mirrors startAnimation, so each view is reset the same way it was started.
        if (v == vol_up_btn || v == vol_down_btn)
            v.setPressed(false);
        else
            v.clearAnimation();
    }
    
    /**
     * Adds the left/top offsets of v and of each ancestor up to, but not including, the window's
     * content view, giving a Rect relative to the content area. Example: v at left 10 inside a
     * parent at left 40 that sits directly in the content view gives x = 50.
     */
    Rect getPos(View v){
        int x = v.getLeft();
        int y = v.getTop();
        View contents = getCurActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View root = v;
        do
        {
            root = (View)root.getParent();
            // Stops before adding the content view's own offset, or at the top of the hierarchy if
            // the content view is never reached.
            if (null == root || root == contents) break;
            x += root.getLeft();
            y += root.getTop();
        }while (root != null);
        
        return new Rect(x, y, x + v.getWidth(), y + v.getHeight());
    }
    
    /**
     * Blocks the calling thread, checking every 100 ms until the command service no longer reports
     * a packet being sent; an interrupt is printed and the wait carries on. If there is no
     * connection it returns at once.
     */
    void waitSendingPacket()
    {
        if (true == GlobalData.isBTConnected()) {
            while (true == GlobalData.GetBluetoothCommandService().getCmd860().isSendingPacket()) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    void waitSendingPacket(int sent[])
    {
        // Acts only when sent has exactly three values; for any other length it returns at once
        // without waiting at all.
        if (sent.length == 3 ) {
            if (true == GlobalData.isBTConnected()) {
                // First waits until searchPacket no longer finds a packet matching these three
                // values, then waits for any send still in progress.
                while (null != GlobalData.GetBluetoothCommandService().getCmd860().searchPacket(sent[0], sent[1], sent[2]))
                {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            waitSendingPacket();
        }
    }
    
    /**
     * Starts at cur_text_size sp and lowers the size by 1 sp per step while the measured width is
     * still at least measured_width. If the next step would reach 10 sp or less, it restores
     * cur_text_size and stops. A final step then lowers one more sp, with 10 as the floor.
     * Example: start 14, text fits at 12, so 14 → 13 → 12 and the result is 11.
     */
    protected void fitTextSize(int measured_width, TextView tv, String txt, float cur_text_size)
    {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur_text_size);
        
        
        float text_display_size = tv.getPaint().measureText(txt);
        // getTextSize is in pixels, so it is divided by the scaled density to step and set in sp.
        float sp = tv.getResources().getDisplayMetrics().scaledDensity;
        while ((int)text_display_size >= measured_width)
        {
            float text_size = tv.getTextSize() / sp;
            // Example where the text never fits, starting at 12: 12 → 11. Then 11 − 1 = 10 is not
            // above 10, so the size goes back to 12, and the final step after the loop sets 11.
            if ((text_size-1) > 10)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size - 1);
                text_display_size = tv.getPaint().measureText(txt);
            }
            else
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur_text_size);
                break;
            }
        }
        
        // Runs whether or not the loop shrank anything, so the result is always at least 1 sp
        // below the size the loop ended on, or exactly 10.
        if ((tv.getTextSize() / sp - 1) <= 10)
        {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        else
        {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv.getTextSize() / sp - 1);
        }
    }
    
    /**
     * Same algorithm as the other overload, but the floor is min_text_size, which is raised to 10
     * when it is smaller. For example, min 6 behaves as 10, while min 14 makes the loop give up
     * before reaching 14.
     */
    protected void fitTextSize(int measured_width, TextView tv, String txt, float cur_text_size, float min_text_size)
    {
        if (min_text_size < 10) min_text_size = 10;
        
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur_text_size);
        
        
        float text_display_size = tv.getPaint().measureText(txt);
        float sp = tv.getResources().getDisplayMetrics().scaledDensity;
        while ((int)text_display_size >= measured_width)
        {
            
            float text_size = tv.getTextSize() / sp;
            if ((text_size-1) > min_text_size)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size - 1);
                text_display_size = tv.getPaint().measureText(txt);
            }
            else
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur_text_size);
                break;
            }
        }
    
        if ((tv.getTextSize() / sp - 1) <= min_text_size)
        {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, min_text_size);
        }
        else
        {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv.getTextSize() / sp - 1);
        }
    }
    
    protected void GotoMainMenu()
    {
        // Skips ChangeMode when already in main mode, so no mode-change command or message is
        // sent. The first-touch flag is cleared in both cases.
        if( GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.MAIN_MODE )
        {
            ChangeMode(GlobalData.display_mode.MAIN_MODE);
        }
        GlobalData.setFirstTouchAfterConnection(false);
    }
    
    protected void ChangeModeForMainMenu(GlobalData.display_mode mode)
    {
        // Only SD and USB clear the received-filename flag before switching; the other modes go
        // straight to clearing the first-touch flag and calling ChangeMode.
        if (mode == GlobalData.display_mode.SD_MODE)
        {
            GlobalData.setReceived_filename(false);
            if (GlobalData.isBTConnected() == true)
            {
            }
        }
        else if (mode == GlobalData.display_mode.USB_MODE)
        {
            GlobalData.setReceived_filename(false);
            if (GlobalData.isBTConnected() == true)
            {
            }
        }
        else if (mode == GlobalData.display_mode.RADIO_MODE)
        {
            if (GlobalData.isBTConnected() == true)
            {
            }
        }
        else if (mode == GlobalData.display_mode.AUX_MODE)
        {
        }
        
        GlobalData.setFirstTouchAfterConnection(false);
        ChangeMode(mode);
    }
    
    protected void ChangeMode(GlobalData.display_mode mode)
    {
        Log.e("msg", "ChangeMode");
        // Single entry point for mode switches; all the work happens in ChangeModeEx.
        ChangeModeEx(mode);
    }
    
    protected void ChangeModeEx(GlobalData.display_mode mode)
    {
        Log.e("msg", "onChangeModeEx");
        // USB, radio and AUX pause the local A2DP player if it is playing; for every other mode
        // the player is left alone.
        if( (mode == GlobalData.display_mode.USB_MODE) || (mode == GlobalData.display_mode.RADIO_MODE) || (mode == GlobalData.display_mode.AUX_MODE) )
        {
            if(A2DPPlay.mPlayer != null && A2DPPlay.mPlayer.isPlaying()) {
                A2DPPlay.mPlayer.pause();
            }
        }
        else
        {
            if (A2DPPlay.mPlayer == null)
            {
            }
        }
        
        // Only main mode tells the connected device about the switch here; the radio mode command
        // is sent from reDisplay instead.
        if( mode == GlobalData.display_mode.MAIN_MODE )
        {
            if( GlobalData.isBTConnected() ==  true )
                {
                int [] arg = new int[1];
                arg[0] = TNN860Cmd.MainMode.ModeChange.ARG_MAIN_MODE_TO860;
                GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 1);
            }
        }
        
        // The handler gets MESSAGE_CHANGE_MODE with the mode as an int; the activity does the actual swap.
        Bundle b = new Bundle();
        b.putInt(T60LEDCubeActivity.KEY_CHANGE_MODE, GlobalData.displayMode2Int(mode));
        Message msg = mHandler.obtainMessage(T60LEDCubeActivity.MESSAGE_CHANGE_MODE);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }
    
    /**
     * AlertDialog.Builder.show() builds a new dialog on each call. The flag stops a second one
     * from opening while one is showing, and because the dialog cannot be cancelled, only OK
     * clears the flag.
     */
    void displayTrafficStatePopUp()
    {
        if( trafficState == null )
        {
            trafficState = new AlertDialog.Builder( getCurActivity() );
            trafficState.setTitle(GlobalData.TRAFFIC_STATE_POPUP_TITLE);
            trafficState.setMessage(GlobalData.TRAFFIC_STATE_POPUP_MSG);
            trafficState.setCancelable( false );
            trafficState.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which)
                {
                    trafficState_display = false;
                }
            });
            trafficState.show();
            trafficState_display = true;
        }
        else if( trafficState_display == false)
        {
            trafficState.show();
            trafficState_display = true;
        }
    }
    
    void BackKeyDown()
    {
    }
    
    void BackKeyUp()
    {
    }
    
    /**
     * On resume without a Bluetooth connection, the app falls back to main mode. ChangeModeEx then
     * sends no device command, because the connection check fails.
     */
    void onResumAction()
    {
        Log.e(TAG, "onResumAction");
        if( GlobalData.isBTConnected() == false )
        {
            ChangeMode(GlobalData.display_mode.MAIN_MODE);
        }
    }
    
    void onStopAction()
    {
        
        Log.e("mode", "onStopAction --- ");
    }
    
    void onPauseAction()
    {
        Log.e("mode", "onPauseAction --- ");
    }
    
    void onDestroyAction()
    {
    }
    
    public boolean isUseMenukeyAction()
    {
        return bUseMenukeyAction;
    }
    
    public void setUseMenukeyAction(boolean bUse)
    {
        bUseMenukeyAction = bUse;
    }
    
    /**
     * The menu hooks all return false by default, so this class adds no menu entries and handles
     * no items.
     */
    boolean onCreateOptionsMenuAction(Menu menu)
    {
        return false;
    }
    
    boolean onOptionsItemSelectedAction(MenuItem item)
    {
        return false;
    }
    
    boolean onPrepareOptionsMenuAction(Menu menu)
    {
        return false;
    }
    
    public Handler getHandler()
    {
        return mHandler;
    }
    
    /**
     * Posts MESSAGE_TOUCHABLE instead of changing the activity directly; handleDefaultMessage
     * later passes the flag to GlobalData.setTouchable.
     */
    public void setTouchable(boolean touchable)
    {
        Message msg = getHandler().obtainMessage(MESSAGE_TOUCHABLE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_TOUCHABLE, touchable);
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }
    
    /**
     * Builds a DOWN and an UP at (0,0) with the same timestamps and dispatches them straight to v,
     * so v's touch listener sees a tap. On a volume button, the DOWN starts a repeat thread and
     * the UP stops it, which gives a single volume step.
     */
    void sendTouchEvent(View v)
    {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent_down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
        MotionEvent motionEvent_up = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
        v.dispatchTouchEvent(motionEvent_down);
        v.dispatchTouchEvent(motionEvent_up);
    }
    
    void loadSegs()
    {}
    
    void contentRelease()
    {}
    
    /**
     * Sets GlobalData.vReDisplay only for the duration of the rebuild. It also raises the A2DP or
     * EQ redisplay flag for those modes, and those flags are not cleared here. It then inflates a
     * fresh view, reapplies the mode through SetContent, and for radio with a connection resends
     * the radio mode command.
     */
    public void reDisplay()
    {
        Log.e("msg", "reDisplay");
        GlobalData.setBg_layout_swap();
        
        Log.e("msg", "reDisplay - on" + GlobalData.getCurrentDisplayMode());
        GlobalData.vReDisplay = true;
        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.A2DP_MODE)
        {
            GlobalData.a2dpRedisplay = true;
        }
        
        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.USER_EQ_SETTING_MODE)
        {
            GlobalData.setEqRedisplay(true);
            Log.e("msg",  "--------GlobalData.eqRedisplay = " + GlobalData.getEqRedisplay());
        }
        
        LayoutInflater inflater = (LayoutInflater) getCurActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setCurView(inflater.inflate(mCurViewResId, null));
        SetContent();
        
        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.RADIO_MODE)
        {
            if (GlobalData.isBTConnected() == true)
            {
                int arg[] = new int[1];
                arg[0] = TNN860Cmd.MainMode.ModeChange.ARG_RADIO_MODE_TO860;
                GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 1);
            }
        }
        
        GlobalData.vReDisplay = false;
        Log.e("msg", "reDisplay - off");
    }
    
    /**
     * Only replaces the view with a fresh inflation. It sets no flags, does not call SetContent
     * and sends no device command.
     */
    public void reDisplay2()
    {
        Log.e("msg", "reDisplay2");
        LayoutInflater inflater = (LayoutInflater) getCurActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setCurView(inflater.inflate(mCurViewResId, null));
    }
    
    /**
     * When connected, it only asks the device to switch to colour mode and makes no local change.
     * When disconnected, it switches locally to COLOR_MODE.
     */
    class ColorBtnOnClickAction implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            
            if( GlobalData.isBTConnected() ==  true )
            {
                int [] arg = new int[1];
                arg[0] = TNN860Cmd.MainMode.ModeChange.ARG_COLOR_MODE_TO860;
                GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, arg, 1);
            
            }
            else
            {
                ChangeMode(GlobalData.display_mode.COLOR_MODE);
            }
        }
    }
    
    /**
     * DOWN, MOVE and CANCEL only redraw the icon from the mute flag. UP toggles mute and then
     * redraws it. Returning true consumes every event.
     */
    class VolumeIconOnTouchListener implements View.OnTouchListener
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (GlobalData.isMute())
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box_mute);
                    }
                    else
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (GlobalData.isMute())
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box_mute);
                    }
                    else
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // BT AMP Mute, Unmute 토글가능
                    { 
                        // When connected, a MUTE command with no arguments is sent and the local
                        // mute flag is not touched here, so the icon redrawn below shows the flag
                        // as it was before the press.
                        if( GlobalData.isBTConnected() ==  true )
                        {
                            GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.Mute.MUTE_HEADER_TO860, null, 0);
                        }
                        else
                        {
                            if (GlobalData.isMute())
                            {
                                GlobalData.setMute(false);
                            }
                            else
                            {
                                GlobalData.setMute(true);
                            }
                            GlobalData.display_current_volume();
                        }
                    }
                    
                    if (GlobalData.isMute()) 
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box_mute);
                    }
                    else
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (GlobalData.isMute())
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box_mute);
                    }
                    else
                    {
                        vol_icon.setImageResource(R.drawable.side_vol_box);
                    }
                    break;
            }
            return true; // Event is handled.
        }
    }
    
    /**
     * Any event on a volume button, including MOVE, clears mute first, so pressing up or down
     * always unmutes.
     */
    class VolumeButtonOnTouchListener implements View.OnTouchListener
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event){
            View btn = v;
            
            if (GlobalData.isMute())
            {
                GlobalData.setMute(false);
            }
    
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed button is stored in GlobalData, and changeVol on the worker
                    // thread reads it back to decide the direction.
                    GlobalData.setVolBtn(btn);
                    GlobalData.resetVolBtnEnable();
                    // Holding a button repeats the change every 300 ms until UP or CANCEL stops
                    // the thread. An UP without a DOWN would throw, since mthread is null then.
                    // A thread still running for another held button is stopped first.
                    if (mthread != null)
                        mthread.onTerminate();
                    mthread = new buttonThread();
                    mthread.start();
                    startAnimation(v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // Only sets the stop flag. The thread finishes its current sleep and makes one
                    // more step before it exits.
                    mthread.onTerminate();
                    stopAnimation(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopAnimation(v);
                    mthread.onTerminate();
                    break;
            }
            return true;  // Event is handled
        }
    }
    
    /**
     * A daemon thread, so it does not keep the JVM alive. Because it sleeps before each step, the
     * first change comes 300 ms after DOWN. A tap released at 100 ms still gives exactly one step,
     * since bRun is only checked after changeVol runs.
     */
    class buttonThread extends Thread
    {
        /**
         * Set from the UI thread and read by the worker; volatile, so the worker sees the stop.
         */
        volatile boolean bRun;
        public buttonThread()
        {
            this.setDaemon(true);
            bRun = true;
        }
        public void run()
        {
            while(bRun){
                try{
                    Thread.sleep(300);
                }catch(Exception e){}
                changeVol();
            };
        }
        public void onTerminate()
        {
            bRun = false;
        }
        
        /**
         * Runs on the worker thread. The up button only counts while GlobalData's enable flag is
         * true, the down button always counts, and any other stored view returns without a change.
         * The result is clamped to 0..max, for example max 30, current 30, up gives 31, which is
         * clamped to 30.
         */
        void changeVol()
        {
            View v = GlobalData.getVolBtn();
            int max_vol = GlobalData.getMaxVolume();
            int cur_vol = GlobalData.getCurrentVolume();
            
            if (v == vol_up_btn && GlobalData.getVolBtnEnable() == true)
            {
                ++cur_vol;
            }
            else if (v == vol_down_btn)
            {
                --cur_vol;
            }
            else
                return;
            
            if (cur_vol < 0)
            {
                cur_vol = 0;
            }
            else if(cur_vol > max_vol)
            {
                cur_vol = max_vol;
            }
            
            display_current_volume(cur_vol);
        }
    }
}
