/*
 * USB playback screen built on Play: it installs the mode's view, binds the inherited volume,
 * transport, label, seek bar, random/repeat and progress-bar fields to the usb_* layout IDs, then
 * runs the base SetContent. When the previous mode was FILELIST_MODE, it refreshes the file name,
 * artist and play-status labels from saved state. The progress bar is looked up again each time it
 * is shown or hidden.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class USBPlay extends Play {
    USBPlay(Activity act, GlobalData.display_mode mode, int layout_id) {
        super(act, mode, layout_id);
    }

    @Override
    void SetContent() {
        // The enable flag is set before any view work in this mode.
        GlobalData.setEnableFlag(2);

        getCurActivity().setContentView(getCurView());

        vol_icon = (ImageView) getCurView().findViewById(R.id.usb_vol_icon);
        vol_down_btn = (ImageView) getCurView().findViewById(R.id.usb_vol_down_btn);
        vol_up_btn = (ImageView) getCurView().findViewById(R.id.usb_vol_up_btn);
        vol_label = (TextView) getCurView().findViewById(R.id.usb_vol_label);
        // Needs the four volume views just bound.
        setVolumeResource();

        loadResourcesForPlaying();

        // Called last, after all usb_* views are bound, so any use of those inherited fields in
        // the base setup sees this layout's views.
        super.SetContent();
    }

    void loadResourcesForPlaying() {
        color_btn = (ImageView) getCurView().findViewById(R.id.usb_color_btn);

        ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
        // Of the controls bound here, only the color button gets a listener in this class.
        color_btn.setOnClickListener(colorBtnOnClickAction);

        quit_btn = (ImageView) getCurView().findViewById(R.id.usb_quit_btn);

        // playing file name label
        filename_label = (TextView) getCurView().findViewById(R.id.usb_filename);

        left_arrow = (ImageButton) getCurView().findViewById(R.id.usb_left_arrow);

        right_arrow = (ImageButton) getCurView().findViewById(R.id.usb_right_arrow);

        play_icon = (ImageView) getCurView().findViewById(R.id.usb_play_icon);
        pause_icon = (ImageView) getCurView().findViewById(R.id.usb_pause_icon);

        play_pause_btn = (ImageButton) getCurView().findViewById(R.id.usb_play_pause_btn);

        filename_layout = (RelativeLayout) getCurView().findViewById(R.id.usb_filename_layout);

        artist_label = (TextView) getCurView().findViewById(R.id.usb_artist);

        play_status_label = (TextView) getCurView().findViewById(R.id.usb_play_status);

        list_btn = (ImageView) getCurView().findViewById(R.id.usb_list_icon);

        eq_btn = (ImageView) getCurView().findViewById(R.id.usb_eq_icon);

        current_time_label = (TextView) getCurView().findViewById(R.id.usb_current_time);

        total_time_label = (TextView) getCurView().findViewById(R.id.usb_total_time);

        time_seekbar = (SeekBar) getCurView().findViewById(R.id.usb_time_seek_bar);

        eq_status_label = (TextView) getCurView().findViewById(R.id.usb_eq_status);

        repeat_status_label = (TextView) getCurView().findViewById(R.id.usb_repeat_status);

        // Runs after SetContent has bound the volume views, so it works on this layout's volume
        // controls.
        reloadVolumeResource();

        progressbar = (ProgressBar) getCurView().findViewById(R.id.usb_progressbar);

        // Example: coming back from the file list, the name at filename_index and the current
        // artist are shown again, and changePlayStautsLabel gets true when the status label's text
        // equals PLAY_STATUS_LABEL; the three labels used must already be bound above.
        if (GlobalData.getPrevDisplayMode() == GlobalData.display_mode.FILELIST_MODE) {
            changeFileName(filename_index);
            changeArtist(GlobalData.getCurrentPlayingArtist());
            changePlayStautsLabel(play_status_label.getText().toString()
                    .equals(PLAY_STATUS_LABEL));
        }

        // The random and repeat controls are bound after the refresh block, so they are not yet
        // assigned while it runs.
        random_btn = (ImageButton) getCurView().findViewById(R.id.usb_random_btn);
        repeat_btn = (ImageButton) getCurView().findViewById(R.id.usb_repeat_btn);
        random_on = (ImageButton) getCurView().findViewById(R.id.usb_random_on);
        random_off = (ImageButton) getCurView().findViewById(R.id.usb_random_off);
        repeat_off = (ImageButton) getCurView().findViewById(R.id.usb_repeat_off);
        repeat_on = (ImageButton) getCurView().findViewById(R.id.usb_repeat_on);
        repeat_one = (ImageButton) getCurView().findViewById(R.id.usb_repeat_one);
    }

    @Override
    void showProgressBar(boolean on) {
        // Looks up the USB layout's bar again so the base class acts on the bar in the current
        // view.
        progressbar = (ProgressBar) getCurView().findViewById(R.id.usb_progressbar);
        super.showProgressBar(on);
    }
}
