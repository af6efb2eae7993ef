/*
 * A settings screen mode that binds the views of its layout, wires the quit, color, display, info,
 * alarm and dimmer buttons, and turns button releases into either a mode switch through ChangeMode
 * or a command sent with the Bluetooth command service's getCmd860(). The quit button and the back
 * key both return to MAIN_MODE. Volume views and the progress bar are fields inherited from Mode,
 * bound here to this layout's IDs.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TimeSetting extends Mode {
    public static final int MESSAGE_SLEEP_TIME = 524289;

    ImageView quit_btn;
    ImageButton display_btn;
    ImageButton info_btn;
    ImageButton alram_btn;
    ImageButton dimmer_btn;
    LinearLayout main_bg;

    TimeSetting(Activity act, GlobalData.display_mode disp_mode, int id) {
        super(act, disp_mode, id);
    }

    @Override
    void SetContent() {
        // The base setup runs first; after that, the mode's view is installed as content and every
        // lookup below goes through getCurView().
        super.SetContent();

        getCurActivity().setContentView(getCurView());

        main_bg = (LinearLayout) getCurView().findViewById(R.id.time_setting_main_bg);
        main_bg.setBackgroundResource(R.drawable.background_setting);

        vol_icon = (ImageView) getCurView().findViewById(R.id.time_setting_vol_icon);
        vol_down_btn = (ImageView) getCurView().findViewById(R.id.time_setting_vol_down_btn);
        vol_up_btn = (ImageView) getCurView().findViewById(R.id.time_setting_vol_up_btn);
        vol_label = (TextView) getCurView().findViewById(R.id.time_setting_vol_label);
        // Needs the four volume views above to be bound first.
        setVolumeResource();


        quit_btn = (ImageView) getCurView().findViewById(R.id.time_setting_quit_btn);
        QuitButtOnTouchAction quitBtnClickAction = new QuitButtOnTouchAction();
        quit_btn.setOnTouchListener(quitBtnClickAction);

        color_btn = (ImageView) getCurView().findViewById(R.id.time_setting_color_btn);

        ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
        color_btn.setOnClickListener(colorBtnOnClickAction);

        // One listener instance serves all four function buttons and tells them apart by comparing
        // the view reference with each field.
        BtnTouchListener btnTouchListener = new BtnTouchListener();

        display_btn = (ImageButton) getCurView().findViewById(R.id.time_setting_display_btn);
        display_btn.setOnTouchListener(btnTouchListener);

        info_btn = (ImageButton) getCurView().findViewById(R.id.time_setting_info_btn);
        info_btn.setOnTouchListener(btnTouchListener);

        alram_btn = (ImageButton) getCurView().findViewById(R.id.time_setting_alram_btn);
        alram_btn.setOnTouchListener(btnTouchListener);

        dimmer_btn = (ImageButton) getCurView().findViewById(R.id.time_setting_dimmer_btn);
        dimmer_btn.setOnTouchListener(btnTouchListener);

        progressbar = (ProgressBar) getCurView().findViewById(R.id.time_setting_progressbar);
    }

    @Override
    protected void ChangeMode(GlobalData.display_mode changeMode) {
        super.ChangeMode(changeMode);
    }

    @Override
    void BackKeyUp() {
        // Switches to MAIN_MODE before the base back-key handling runs.
        ChangeMode(GlobalData.display_mode.MAIN_MODE);
        super.BackKeyUp();
    }

    @Override
    void showProgressBar(boolean on) {
        // The progress bar is looked up again in the current view before the base class shows or
        // hides it, so it always acts on this layout's bar.
        progressbar = (ProgressBar) getCurView().findViewById(R.id.time_setting_progressbar);
        super.showProgressBar(on);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Every message goes to the base handler unchanged.
        super.handleMessage(msg);
    }

    /**
     * Returns false without sending anything when Bluetooth is not connected. The mode goes as the
     * single int argument of the mode-change command.
     */
    boolean sendMessageForModeChange(int mode) {
        boolean res = false;
        if (GlobalData.isBTConnected()) {
            int[] args = new int[]{mode};
            // The last argument equals the length of args here, and it is 0 with null args in the
            // dimmer command below.
            res = GlobalData.GetBluetoothCommandService()
                    .getCmd860()
                    .sendMessage(TNN860Cmd.CMD.MAIN_MODE, TNN860Cmd.MainMode.ModeChange.HEADER_TO860, args, 1);
        }

        return res;
    }

    /**
     * Sends the dimmer command with no arguments. Returns false when Bluetooth is not connected.
     */
    boolean sendMessageForDimmer() {
        boolean res = false;
        if (GlobalData.isBTConnected()) {
            res = GlobalData.GetBluetoothCommandService()
                    .getCmd860()
                    .sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.DIMMER_HEADER_TO860, null, 0);
        }

        return res;
    }

    /**
     * Sets the pressed look on down and switches to MAIN_MODE on up; returning true for every
     * event keeps the up event coming to this listener.
     */
    class QuitButtOnTouchAction implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    v.setPressed(true);

                    break;
                case android.view.MotionEvent.ACTION_UP:
                    v.setPressed(false);

                    ChangeMode(GlobalData.display_mode.MAIN_MODE);

                    break;
            }
            return true;
        }
    }

    class BtnTouchListener implements View.OnTouchListener {

        /**
         * Returns true for down, up and cancel, and false for any other action.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ImageButton extends ImageView, so the cast holds for the four buttons this listener
            // is set on.
            ImageView btn = (ImageView) v;
            boolean res = false;
            GlobalData.display_mode changeMode = null;
            switch (event.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    v.setPressed(true);

                    res = true;
                    break;
                case android.view.MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // ImageView: up action
                    res = true;


                    // When the display is on, ARG_APD_MODE_TO860 is sent and the screen stays here.
                    // Otherwise the app switches to APD_MODE.
                    if (btn == display_btn) {
                        if (GlobalData.isDisplayOn()) {
                            changeMode = null;
                            sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_APD_MODE_TO860);
                        } else {
                            changeMode = GlobalData.display_mode.APD_MODE;
                        }
                    } else if (btn == info_btn) {
                        changeMode = GlobalData.display_mode.INFO_MODE;
                    } else if (btn == alram_btn) {
                        // Alarm and dimmer stay on this screen and only send a command when
                        // connected; the send result is not checked.
                        changeMode = null;
                        if (GlobalData.isBTConnected()) {
                            sendMessageForModeChange(TNN860Cmd.MainMode.ModeChange.ARG_ALARM_SETTING_MODE_TO860);
                        }
                    } else if (btn == dimmer_btn) {
                        changeMode = null;
                        if (GlobalData.isBTConnected()) {
                            sendMessageForDimmer();
                        }
                    }


                    // Only the info button, and the display button while the display is off, set a
                    // mode to switch to.
                    if (changeMode != null) {
                        ChangeMode(changeMode);
                    }

                    break;
                case android.view.MotionEvent.ACTION_CANCEL:
                    // ImageView: cancel action
                    res = true;

                default:
                    break;
            }

            return res;
        }
    }
}
