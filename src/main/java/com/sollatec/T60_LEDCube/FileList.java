package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SD/USB file list. It shows the source's flat list (FILE_NAVI_MODE) or its current folder
 * (FULL_NAVI_MODE) and returns to the source screen. Connected, a tap is sent to the speaker and
 * its answer (TNN860Cmd) enters the folder or leaves with the file; offline it is done here.
 */
public class FileList extends Mode {

    private final static String TAG = "FileList";

    enum CurrentDisplayMode {
        SD_DISPLAY_MODE, CD_DISPLAY_MODE, USB_DISPLAY_MODE, A2DP_DISPLAY_MODE
    };

    enum ListNaviMode {
        FULL_NAVI_MODE, FILE_NAVI_MODE
    };

    TextView title;
    ListView list;
    ArrayList<String> filelist = null;
    private ArrayAdapter<String> filelistAdapter;
    GlobalData.display_mode prev_mode;
    // The navi mode the list is built for; read by the receive thread and the poll timer.
    volatile ListNaviMode naviMode;
    Timer timer = null;
    // First missing flat-list entry already asked for (checkBadList, receive thread only).
    int badListRequest = 0;

    FileList(Activity act, GlobalData.display_mode mode, int resId) {
        super(act, mode, resId);
    }

    /**
     * super.SetContent() runs first, so getPrevDisplayMode() is the source screen.
     */
    @Override
    void SetContent() {
        super.SetContent();
        getCurActivity().setContentView(getCurView());

        vol_icon = (ImageView) getCurView().findViewById(R.id.filelist_vol_icon);
        vol_down_btn = (ImageView) getCurView().findViewById(R.id.filelist_vol_down_btn);
        vol_up_btn = (ImageView) getCurView().findViewById(R.id.filelist_vol_up_btn);
        vol_label = (TextView) getCurView().findViewById(R.id.filelist_vol_label);
        setVolumeResource();

        setUseMenukeyAction(false);

        // Taken once. The quit button, the back key and a file choice all return to this screen,
        // and getInfo picks the SD or USB list from it.
        prev_mode = GlobalData.getPrevDisplayMode();

        getCurView().findViewById(R.id.filelist_quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeMode(prev_mode);
            }
        });

        color_btn = (ImageView) getCurView().findViewById(R.id.filelist_color_btn);
        color_btn.setOnClickListener(new ColorBtnOnClickAction());

        progressbar = (ProgressBar) getCurView().findViewById(R.id.filelist_progressbar);
        title = (TextView) getCurView().findViewById(R.id.filelist_title);

        // The adapter holds only " " placeholders; getView reads the names from GlobalData.
        filelist = new ArrayList<String>();
        filelistAdapter = new FileListAdapter(filelist);
        list = new ListView(getCurActivity());
        ((RelativeLayout) getCurView().findViewById(R.id.filelist_list_layout)).addView(list,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        list.setCacheColorHint(0);
        list.setDivider(new ColorDrawable(0xff5D5D5D));
        list.setDividerHeight(1);
        list.setAdapter(filelistAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the 0-based row; 1 is added because index 0 means the parent folder.
                selectIndex(position + 1);
            }
        });

        refreshList();

        // The cursor goes to the current file. The speaker's list number (TNN860Cmd LIST_NUM) is
        // 1-based; the offline index is 0-based.
        int index = GlobalData.getCurrentFileIndex(prev_mode);
        // Example: the speaker's list number 3 puts the cursor on row 2, while an offline index of
        // 2 stays 2. Anything out of range goes to the top.
        if (GlobalData.isBTConnected()) index--;
        list.setSelection((index >= 0 && index < filelist.size()) ? index : 0);

        // Names arrive while the list is shown without a message, and the speaker's switch to
        // FULL_NAVI_MODE sends none either, so both are polled until the screen is left.
        if (timer != null) timer.cancel();
        // A daemon timer. The task cancels the local poll, not the field, so it stops its own
        // timer even after a later visit replaces timer.
        final Timer poll = timer = new Timer(true);
        poll.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts messages; refreshList runs on the handler. The poll
                // stops itself as soon as another screen shows.
                if (GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.FILELIST_MODE) {
                    poll.cancel();
                    return;
                }
                boolean update = GlobalData.isBTConnected() && GlobalData.GetBluetoothCommandService().getCmd860().isFileListUpdate();
                // The update flag is cleared as it is taken, so one batch of names gives one
                // refresh.
                if (update) GlobalData.GetBluetoothCommandService().getCmd860().setFileListUpdate(false);
                // A refresh also runs when the navi mode no longer matches the one the rows were
                // built for.
                if (update || GlobalData.getCurrentNaviMode() != naviMode)
                    getHandler().sendMessage(getHandler().obtainMessage(A2DPFileList.MESSAGE_REFRESH_LIST));
            }
        }, 500, 500);

        Log.e(TAG, "setContent");
    }

    /**
     * The lock the receive thread holds while it writes this source's list.
     */
    FileListInfo getInfo(ListNaviMode navi) {
        // Any source other than SD_MODE uses the USB list.
        return GlobalData.getFileListInfo(prev_mode == GlobalData.display_mode.SD_MODE ?
                CurrentDisplayMode.SD_DISPLAY_MODE : CurrentDisplayMode.USB_DISPLAY_MODE, navi);
    }

    /**
     * Re-reads the navi mode and rebuilds the placeholder rows and the folder title.
     */
    public void refreshList() {
        // naviMode is read once here, so the lock, the size and the title all use the same mode.
        naviMode = GlobalData.getCurrentNaviMode();
        int size;
        // The size is read under the lock the receive thread writes with.
        synchronized (getInfo(naviMode)) {
            size = (naviMode == ListNaviMode.FILE_NAVI_MODE) ? GlobalData.getFileList(prev_mode).size()
                    : GlobalData.getFilelistSizeForFullNaviMode(GlobalData.getCurrentDir(prev_mode));
        }
        filelist.clear();
        for (int i = 0; i < size; i++) {
            // The rows only set the count; getView reads the names fresh, so names that arrive
            // later show on the next redraw without rebuilding the rows.
            filelist.add(" ");
        }
        filelistAdapter.notifyDataSetChanged();

        title.setVisibility(naviMode == ListNaviMode.FULL_NAVI_MODE ? View.VISIBLE : View.INVISIBLE);
        title.setText(getLabel(GlobalData.getCurrentDir(prev_mode)));
    }

    /**
     * A folder map shows its "name"; every name is shown trimmed (the speaker pads with NULs).
     */
    static String getLabel(Object obj) {
        if (obj instanceof HashMap) obj = ((HashMap<?, ?>) obj).get(A2DPFileList.NAME_KEY);
        // Entries are either a String or a folder map. An entry not yet received (null) shows as a
        // blank " ".
        return (obj == null) ? " " : ((String) obj).trim();
    }

    /**
     * Row position's entry: a flat-list name, or a current-folder file name or folder map.
     */
    Object getEntry(int position) {
        synchronized (getInfo(naviMode)) {
            // Folder entries are keyed by their 0-based position as text, for example "0" and "1".
            if (naviMode == ListNaviMode.FULL_NAVI_MODE)
                return GlobalData.getCurrentDir(prev_mode).get(String.valueOf(position));
            ArrayList<String> names = GlobalData.getFileList(prev_mode);
            // Rows past the end of the list give null and show blank.
            return (position < names.size()) ? names.get(position) : null;
        }
    }

    /**
     * Runs on the Bluetooth receive thread for the speaker's 18/3 answer (position is 0-based).
     */
    public boolean isSelectedDir(int position) {
        // In the flat list nothing is a folder.
        return naviMode == ListNaviMode.FULL_NAVI_MODE && getEntry(position) instanceof HashMap;
    }

    /**
     * index is the 1-based row, 0 the parent folder. Connected it goes to the speaker, whose answer
     * comes back through TNN860Cmd; offline it is done here as the speaker would.
     */
    void selectIndex(int index) {
        if (GlobalData.isBTConnected()) {
            TNN860Cmd cmd = GlobalData.GetBluetoothCommandService().getCmd860();
            // In FULL mode the list writer waits until the answer has switched folders, so the
            // new folder's names do not go into the old one.
            cmd.setFileListRefresh(naviMode == ListNaviMode.FULL_NAVI_MODE);
            if (sendIndex(naviMode == ListNaviMode.FILE_NAVI_MODE ? TNN860Cmd.SDUSBCDMode.SELECTED_FILEINDEX_HEADER_TO860 : TNN860Cmd.SDUSBCDMode.SELECTED_INDEX_NUMBER_HEADER_TO860, index)) {
                showProgressBar(true);
            } else {
                // The packet was refused, so no answer will come; the list writer is released at
                // once.
                cmd.setFileListRefresh(false);
            }
        } else if (index == 0) {
            enterParentDir();
        } else if (isSelectedDir(index - 1)) {
            enterSubDir(index);
        } else {
            ChangeModeForFileSelection(index - 1);
        }
    }

    boolean sendIndex(int header, int index) {
        // High byte first, so index can be 0..65535. Example: 300 goes as {1, 44}.
        int[] arg = { (index >> 8) & 0xff, index & 0xff };
        return GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SD_USB_CD_MODE, header, arg, 2);
    }

    /**
     * index is the 1-based row of a sub-folder of the current folder.
     */
    void enterSubDir(int index) {
        HashMap<String, Object> cur = GlobalData.getCurrentDir(prev_mode);
        // index is 1-based and the entry is 0-based. The parent link is stored so that
        // enterParentDir can walk back up.
        HashMap<String, Object> child = (HashMap<String, Object>) getEntry(index - 1);
        child.put(A2DPFileList.PARENT_KEY, cur);
        enterDir(child, cur);
    }

    void enterParentDir() {
        HashMap<String, Object> up = GlobalData.getParentDir(prev_mode);
        HashMap<String, Object> upper = (HashMap<String, Object>) up.get(A2DPFileList.PARENT_KEY);
        // The old parent becomes current. Its own stored parent becomes the new parent; at the
        // top, the full list stands in.
        enterDir(up, (upper != null) ? upper : GlobalData.getFullList(prev_mode));
    }

    void enterDir(HashMap<String, Object> dir, HashMap<String, Object> parent) {
        // Both are set under the FULL list lock, so the receive thread never sees a new current
        // folder with an old parent.
        synchronized (getInfo(ListNaviMode.FULL_NAVI_MODE)) {
            GlobalData.setParenttDir(parent, prev_mode);
            GlobalData.setCurrentDir(dir, prev_mode);
        }
        // The folder switch is done, so the writer held by selectIndex is released and the spinner
        // goes.
        if (GlobalData.isBTConnected()) GlobalData.GetBluetoothCommandService().getCmd860().setFileListRefresh(false);
        showProgressBar(false);
        refreshList();
        // A new folder always opens at its top row.
        list.setSelection(0);
    }

    /**
     * Also runs on the Bluetooth receive thread (TNN860Cmd, with 0), also when the list is no
     * longer shown. Offline, the picked file is stored for the source screen.
     */
    public void ChangeModeForFileSelection(int position) {
        // An answer that arrives after the list was left does nothing.
        if (GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.FILELIST_MODE) return;
        if (!GlobalData.isBTConnected()) {
            // Only offline is the choice stored here.
            GlobalData.setCurrentFileIndex(position, prev_mode);
            GlobalData.setCurrentPlayingFileName(getLabel(getEntry(position)), prev_mode);
        }
        ChangeMode(prev_mode);
    }

    /**
     * Runs on the Bluetooth receive thread after a flat-list entry is queued. When the stored and
     * queued entries have a hole below the highest one, the first missing entry is asked for
     * (1-based), once while that hole lasts.
     */
    void checkBadList() {
        ArrayList<TNN860Cmd.SimplePacketData> queue = GlobalData.GetBluetoothCommandService().getCmd860().recvFilelists;
        int missing, last;
        // The queue lock is taken first and the list lock inside it. Any code taking both must use
        // this order, or the two threads can deadlock.
        synchronized (queue) {
            if (queue.isEmpty()) return;
            // The newest queued packet decides which source is checked.
            CurrentDisplayMode mode = queue.get(queue.size() - 1).mode;
            FileListInfo info = GlobalData.getFileListInfo(mode, ListNaviMode.FILE_NAVI_MODE);
            synchronized (info) {
                ArrayList<String> names = (ArrayList<String>) info.list;
                last = names.size();
                for (TNN860Cmd.SimplePacketData p : queue) {
                    if (p.mode == mode && p.naviMode == ListNaviMode.FILE_NAVI_MODE) last = Math.max(last, packetIndex(p));
                }
                // known[i] is 1-based entry i. The extra slot at last + 1 stays false, so the scan
                // below always stops. Example: four stored names, entry 2 still " ", and entry 5
                // queued give last 5, known 1, 3, 4 and 5, so missing is 2. With 1 to 5 all known,
                // missing is 6 and the hole is closed.
                boolean[] known = new boolean[last + 2];
                for (int i = 0; i < names.size(); i++) {
                    // A " " placeholder counts as missing.
                    known[i + 1] = !names.get(i).equals(" ");
                }
                for (TNN860Cmd.SimplePacketData p : queue) {
                    if (p.mode == mode && p.naviMode == ListNaviMode.FILE_NAVI_MODE) known[packetIndex(p)] = true;
                }
                missing = 1;
                while (known[missing]) missing++;
            }
        }
        // No hole: the marker is cleared, so the same entry can be asked for again if a later hole
        // opens there.
        if (missing > last) {
            badListRequest = 0;
        } else if (missing != badListRequest && sendIndex(TNN860Cmd.SDUSBCDMode.FILELIST_BAD_LIST_REQUEST_HEADER_TO860, missing)) {
            badListRequest = missing;
        }
    }

    static int packetIndex(TNN860Cmd.SimplePacketData p) {
        // Reads the two bytes high first, the same layout sendIndex writes. Example: {1, 44} gives
        // 300.
        return ((p.data[0] & 0xff) << 8) | (p.data[1] & 0xff);
    }

    /**
     * Back in a sub-folder goes up (through the speaker when connected); at the root it leaves.
     */
    @Override
    void BackKeyUp() {
        // The root is the full list object itself, compared by identity.
        if (naviMode == ListNaviMode.FULL_NAVI_MODE && GlobalData.getCurrentDir(prev_mode) != GlobalData.getFullList(prev_mode)) {
            // 0 asks for the parent folder.
            selectIndex(0);
        } else {
            ChangeMode(prev_mode);
        }
        super.BackKeyUp();
    }

    /**
     * Every way out (also the speaker's) releases the list writer held by selectIndex.
     */
    @Override
    protected void ChangeMode(GlobalData.display_mode mode) {
        if (GlobalData.isBTConnected()) GlobalData.GetBluetoothCommandService().getCmd860().setFileListRefresh(false);
        super.ChangeMode(mode);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case A2DPFileList.MESSAGE_REFRESH_LIST:
            // All three just rebuild the rows from GlobalData.
            case A2DPFileList.MESSAGE_DISPLAY_PARENT_TITLE:
            case A2DPFileList.MESSAGE_CHANGE_NAVI_MODE:
                refreshList();
                break;
            case A2DPFileList.MESSAGE_FILE_SELECTION:
                ChangeModeForFileSelection(msg.getData().getInt(A2DPFileList.KEY_FILE_SELECTION));
                break;
            case A2DPFileList.MESSAGE_ENTER_PARENT_DIR:
                enterParentDir();
                break;
            case A2DPFileList.MESSAGE_ENTER_SUB_DIR:
                enterSubDir(msg.getData().getInt(A2DPFileList.KEY_ENTER_SUB_DIR));
                break;
            default:
                break;
        }
        // Every message also goes on to super.
        super.handleMessage(msg);
    }

    class FileListAdapter extends ArrayAdapter<String> {

        FileListAdapter(ArrayList<String> filelist) {
            super(getCurActivity(), R.layout.filelist_item, filelist);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and all its fields are set again below.
            View row = (convertView != null) ? convertView
                    : getCurActivity().getLayoutInflater().inflate(R.layout.filelist_item, parent, false);
            Object entry = getEntry(position);
            TextView label = (TextView) row.findViewById(R.id.filelist_item_label);
            label.setText(getLabel(entry));
            label.setTextSize(20);
            label.setTextColor(0xffC4C4C4);
            // The folder icon shows only for folder maps.
            row.findViewById(R.id.filelist_item_folder_icon_layout).setVisibility(entry instanceof HashMap ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.filelist_item_album_art).setVisibility(View.GONE);
            return row;
        }
    }
}
