/*
 * Runs the screen that lists A2DP tracks. It shows a list of entries taken from
 * GlobalData.getFileList for the previous display mode, along with four sort buttons (title,
 * artist, album, playlist) and volume, quit and color controls. SetContent builds the views and a
 * new FileListView backed by FileListAdapter over the filelist array. That array holds only
 * placeholder strings: its size sets the row count, while getView reads each row's text by
 * position. Taps on sort buttons and rows, and messages arriving through handleMessage, update
 * GlobalData's sort mode and A2DPPlay's static browsing state, then either redraw the list or
 * return to prev_mode. ThumbnailTask loads album art per row in the background and sets it only if
 * the row still shows the same album id.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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

public class A2DPFileList extends Mode {

	private final static String TAG = "A2DPFileList";

	/**
	 * Message codes read by handleMessage. ENTER_PARENT_DIR, ENTER_SUB_DIR and
	 * DISPLAY_PARENT_TITLE only log there, while ADD_FILENAME and ADD_DIR have no case and fall to
	 * default. The values are not in declaration order (DISPLAY_PARENT_TITLE is 262149,
	 * ADD_FILENAME is 262151), so always match on the constant, not on its position.
	 */
	public static final int MESSAGE_REFRESH_LIST = 262145;
	public static final int MESSAGE_FILE_SELECTION = 262146;
	public static final int MESSAGE_ENTER_PARENT_DIR = 262147;
	public static final int MESSAGE_ENTER_SUB_DIR = 262148;
	public static final int MESSAGE_ADD_FILENAME = 262151;
	public static final int MESSAGE_ADD_DIR = 262152;
	public static final int MESSAGE_DISPLAY_PARENT_TITLE = 262149;
	public static final int MESSAGE_SHOW_PROGRESSBAR = 262150;
	public static final int MESSAGE_CUR_POS_SELECTION = 262153;
	public static final int MESSAGE_CHANGE_NAVI_MODE = 262154;

	/**
	 * Bundle keys for Message data. Only KEY_FILE_SELECTION (read as an int) and KEY_SHOW_PROGRESS
	 * (read as a boolean) are read in this class.
	 */
	public final static String KEY_FILENAME = "filelist_filename";
	public final static String KEY_SHOW_PROGRESS = "filelist_progressbar";
	public final static String KEY_ENTER_SUB_DIR = "enter_sub_dir";
	public final static String KEY_FILE_SELECTION = "file_selection";
	public final static String KEY_FILELIST_INDEX = "filelist_index";

	/**
	 * Keys into per-directory HashMaps. Only NAME_KEY is read here, by getFilenameForFullName,
	 * when the entry at a position is itself a map.
	 */
	public static final String NAME_KEY = "name";
	public static final String PARENT_KEY = "parent";
	public static final String TOTALNUM_KEY = "total";
	public static final String PWDTOTAL_KEY = "pwd_total";
	public static final String SIGNATURE_KEY = "signature";
	/**
	 * Decoded on each SetContent. It is shown at once in ARTIST and ALBUM rows, and ThumbnailTask
	 * returns it when the cache has no artwork for an album id.
	 */
	Bitmap DefaultAlbumIcon;

    enum CurrentDisplayMode {
        SD_DISPLAY_MODE, CD_DISPLAY_MODE, USB_DISPLAY_MODE, A2DP_DISPLAY_MODE, NUM_DISPLAY_MODE
    };

	enum ListNaviMode {
		FULL_NAVI_MODE, FILE_NAVI_MODE, NUM_NAVI_MODE
	};

	Rect main_rect = null;
	Rect quit_btnRect = null;

	String filename_selected = null;
	/**
	 * Placeholder list backing the adapter. changeDisplayForNaviMode fills it with one " " per
	 * entry, so its size decides the row count while getModel supplies the displayed text.
	 */
	ArrayList<String> filelist = null;
    FileListView listForChild = null;

	/**
	 * list_touched is set on ACTION_DOWN and cleared on ACTION_UP in FileListView.onTouchEvent;
	 * list_scrolling is set and cleared in onScrollStateChanged.
	 */
	private boolean list_touched = false;
	private boolean list_scrolling = false;

	ImageView background_img;
	ImageView quit_btn;
	ImageView song_btn;
	ImageView artist_btn;
	ImageView album_btn;
	ImageView genre_btn;
	ImageView song_icon;
	ImageView song_icon_on;
	ImageView artist_icon;
	ImageView artist_icon_on;
	ImageView album_icon;
	ImageView album_icon_on;
	ImageView genre_icon;
	ImageView genre_icon_on;

    private ArrayAdapter<String> filelistAdapter;
	RelativeLayout mainLayout;
	/**
	 * Display mode that was active before this screen, read in SetContent. It is the key for every
	 * GlobalData lookup here and the target of ChangeMode when this screen is left.
	 */
	GlobalData.display_mode prev_mode;
    private boolean create_flag = false;

	FileListView list;
    /**
     * True while the ARTIST, ALBUM or PLAYLLIST view shows its top level. A tap at this level
     * opens a group through A2DPPlay.enterChild and clears the flag; a tap inside the group plays
     * the file and sets it back. Sort-button presses, TITLE selections and SetContent also reset
     * it to true.
     */
    boolean rootPosition = true;

    int listType = 0;

    /**
     * Lets MESSAGE_REFRESH_LIST restore the saved scroll position only on the first refresh after
     * SetContent.
     */
    boolean mFirst = true ;

	A2DPFileList(Activity act, GlobalData.display_mode mode, int resoureId) {
		super(act, mode, resoureId);
	}

    Timer timer = null;

    /**
     * Builds the screen each time this mode is shown. It sets the content view, looks up every
     * control and wires its listener, clears prev_mode's directory map, and swaps in a new
     * FileListView bound to a new adapter. The placeholder rows and sort icons are filled by
     * changeDisplayForNaviMode only after the adapter is attached.
     */
    @Override
	void SetContent() {
		super.SetContent();
        mFirst = true;
        getCurActivity().setContentView(getCurView());

        DefaultAlbumIcon = ((BitmapDrawable) getCurActivity().getResources().getDrawable(R.drawable.icon_albumart_small)).getBitmap();

        // 볼륨관련 (아이콘, 라벨, up/down 버튼)초기화 및 이벤트 처리.
        vol_icon = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_vol_icon);
        vol_down_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_vol_down_btn);
        vol_up_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_vol_up_btn);
        vol_label = (TextView) getCurView().findViewById(R.id.a2dp_filelist_vol_label);

        // Called once the inherited volume view fields have been assigned by the four lookups
        // above.
        setVolumeResource();

        setUseMenukeyAction(false);


        // Must be read before getCurrentDir and changeDisplayForNaviMode below, because both are
        // keyed by prev_mode.
        prev_mode = GlobalData.getPrevDisplayMode();

		quit_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_quit_btn);
		QuitButtonOnTouchAction quitBtnClickAction = new QuitButtonOnTouchAction();
		quit_btn.setOnTouchListener(quitBtnClickAction);

		this.background_img = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_a2dp_background_img);
		background_img.setBackgroundResource(R.drawable.background_list);

		song_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_song_btn);
		artist_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_artist_btn);
		album_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_album_btn);
		genre_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_genre_btn);
		song_icon = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_song_icon);
		song_icon_on = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_song_icon_on);
		artist_icon = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_artist_icon);
		artist_icon_on = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_artist_icon_on);
		album_icon = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_album_icon);
		album_icon_on = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_album_icon_on);
		genre_icon = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_genre_icon);
		genre_icon_on = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_genre_icon_on);

		FolderButtonOnTouchAction folderButtonOnTouchAction = new FolderButtonOnTouchAction();
		song_btn.setOnTouchListener(folderButtonOnTouchAction);
		artist_btn.setOnTouchListener(folderButtonOnTouchAction);
		album_btn.setOnTouchListener(folderButtonOnTouchAction);
		genre_btn.setOnTouchListener(folderButtonOnTouchAction);

		// A new backing list and adapter are made on every SetContent. makeListView binds this
		// adapter to the new FileListView created below, so the adapter has to exist before that
		// call.
		filelist = new ArrayList<String>();
        filelistAdapter = new FileListAdapter(filelist);
		HashMap<String, Object> dir = GlobalData.getCurrentDir(prev_mode);
		// Empties the directory map that GlobalData holds for prev_mode.
		dir.clear();

		mainLayout = (RelativeLayout) getCurView().findViewById(R.id.a2dp_filelist_list_layout);

		// Removes the list view added by an earlier SetContent before a new one is added. On the
		// first call, list has not been created yet.
		mainLayout.removeView(list);

        list = new FileListView(getCurActivity());
		makeListView(list);

        background_img.setVisibility(View.VISIBLE);

		list_touched = false;
		list_scrolling = false;

        // Called before changeDisplayForNaviMode reads the sort mode, the same order the
        // sort-button handler uses.
        A2DPPlay.changeCursor();

		changeDisplayForNaviMode();


        // Every rebuild starts browsing at the top grouping level.
        rootPosition = true;

		color_btn = (ImageView) getCurView().findViewById(R.id.a2dp_filelist_color_btn);
		ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
		color_btn.setOnClickListener(colorBtnOnClickAction);

        Log.e(TAG, "setContent");
	}

	@Override
	void contentRelease() {
		background_img = null;
		System.gc();
	}

	/**
	 * Adds the given list to mainLayout at full size, styles it and binds filelistAdapter, then
	 * sends each item tap to ChangeModeForFileSelection with the tapped row index. A cache color
	 * hint of 0 keeps the background image visible behind the list while it scrolls.
	 */
	void makeListView(ListView list) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(list, params);
        list.setCacheColorHint(0);
		list.setSmoothScrollbarEnabled(true);
		list.setScrollingCacheEnabled(true);
		list.setScrollbarFadingEnabled(true);
		list.setDrawingCacheEnabled(true);
		list.setDivider(new ColorDrawable(0xff5D5D5D));
		list.setDividerHeight(1);
		list.setAdapter(filelistAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChangeModeForFileSelection(position);
			}
		});
	}

	/**
	 * Fills filelist with one " " per entry counted by getFilelistSizeForFullNaviMode for
	 * prev_mode's current directory. A size of 0 leaves the list empty.
	 */
	void reloadFilelistForFullNaviMode() {
        Log.e(TAG,"reloadFilelistForFullNaviMode");
		filelist.clear();
		int size = GlobalData.getFilelistSizeForFullNaviMode(GlobalData.getCurrentDir(prev_mode));
		for (int i = 0; i < size; i++) {
			filelist.add(" ");
		}
	}

	/**
	 * Does anything only when playlist mode is off. It hides all eight sort icons, rebuilds the
	 * placeholders, then shows the "on" icon for the active sort mode and the plain icon for the
	 * other three, and stores that mode with setSaveSortMode. It does not notify the adapter
	 * itself; handleMessage calls refreshList right after it.
	 */
	void changeDisplayForNaviMode() {

        Log.e(TAG,"changeDisplayForNaviMode  1");

        if(GlobalData.getCurrentPlaylistMode() == false){

            Log.e(TAG,"changeDisplayForNaviMode  2");

            song_icon.setVisibility(View.INVISIBLE);
            song_icon_on.setVisibility(View.INVISIBLE);
            artist_icon.setVisibility(View.INVISIBLE);
            artist_icon_on.setVisibility(View.INVISIBLE);
            album_icon.setVisibility(View.INVISIBLE);
            album_icon_on.setVisibility(View.INVISIBLE);
            genre_icon.setVisibility(View.INVISIBLE);
            genre_icon_on.setVisibility(View.INVISIBLE);

            // Only the count matters here, because getModel supplies the text. For example, 12
            // entries from GlobalData give 12 rows, and a null list gives none.
            filelist.clear();
            ArrayList cur_list = GlobalData.getFileList(prev_mode);
            if (cur_list != null) {
                for (int i = 0, size = cur_list.size(); i < size; i++) {
                    filelist.add(" ");
                }
            }

            GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_list_sorting();
            Log.e(TAG, "mode : " + mode);
            switch (mode) {
                case TITLE:
                    song_icon_on.setVisibility(View.VISIBLE);
                    artist_icon.setVisibility(View.VISIBLE);
                    album_icon.setVisibility(View.VISIBLE);
                    genre_icon.setVisibility(View.VISIBLE);

                    GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.TITLE);

                    break;
                case ARTIST:
                    song_icon.setVisibility(View.VISIBLE);
                    artist_icon_on.setVisibility(View.VISIBLE);
                    album_icon.setVisibility(View.VISIBLE);
                    genre_icon.setVisibility(View.VISIBLE);

                    GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.ARTIST);

                    break;
                case ALBUM:
                    song_icon.setVisibility(View.VISIBLE);
                    artist_icon.setVisibility(View.VISIBLE);
                    album_icon_on.setVisibility(View.VISIBLE);
                    genre_icon.setVisibility(View.VISIBLE);

                    GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.ALBUM);

                    break;
                case PLAYLLIST:
                    song_icon.setVisibility(View.VISIBLE);
                    artist_icon.setVisibility(View.VISIBLE);
                    album_icon.setVisibility(View.VISIBLE);
                    genre_icon_on.setVisibility(View.VISIBLE);

                    GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.PLAYLLIST);

                    break;
                // Any other sort value is shown and saved as TITLE.
                default:
                    song_icon_on.setVisibility(View.VISIBLE);
                    artist_icon.setVisibility(View.VISIBLE);
                    album_icon.setVisibility(View.VISIBLE);
                    genre_icon.setVisibility(View.VISIBLE);

                    GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.TITLE);

                    break;
            }
        }
	}

	/**
	 * Does anything only when playlist mode is on, and rebuilds filelist with the real strings
	 * from GlobalData.getFileList(prev_mode). When prev_mode is not A2DP_MODE, it also clears the
	 * Play mode's selection flags and appends one false flag per entry, so the flag count matches
	 * the list size.
	 */
	void changeDisplayForPlaylistMode() {

        Log.e(TAG,"changeDisplayForPlaylistMode DEL??????");

		if (GlobalData.getCurrentPlaylistMode() == true) {

			Play playMode = (Play) GlobalData.getMode(prev_mode);

			if (playMode != null) {
                if(prev_mode != GlobalData.display_mode.A2DP_MODE) {
                    playMode.delAllSelected();
                }
			}

			filelist.clear();
			ArrayList cur_list = GlobalData.getFileList(prev_mode);
			if (cur_list != null) {
				for (int i = 0, size = cur_list.size(); i < size; i++) {

					filelist.add((String) cur_list.get(i));

					if (playMode != null) {
                        if(prev_mode != GlobalData.display_mode.A2DP_MODE) {
                            playMode.addSelected(false);
                        }
					}

				}
			}
		}
	}

	/**
	 * Finds the entry for position in prev_mode's directory map, keyed by the decimal string of
	 * the position (3 becomes "3"). A map entry yields its NAME_KEY value, and any other object is
	 * cast to String. A null directory map gives " ", while a missing key gives null.
	 */
	String getFilenameForFullName(int position) {

        Log.e(TAG,"getFilenameForFullName  DEL???");

        String filename = null;

		@SuppressWarnings("unchecked")
		HashMap<String, Object> list = GlobalData.getCurrentDir(prev_mode);
		if (list != null) {
            Object obj = list.get(String.format("%d", position));
			if (obj instanceof HashMap<?, ?>) {
                filename = (String) ((HashMap) obj).get(NAME_KEY);
			} else {
				filename = (String) obj;
			}
		} else {
			filename = " ";
		}
		return filename;
	}

	/**
	 * Gives the display text for a row: the string at position in
	 * GlobalData.getFileList(prev_mode), or " " when that list is null or too short. For example,
	 * position 5 of a 5-entry list gives " ".
	 */
	private String getModel(int position) {

        String str = " ";

        ArrayList cur_list = GlobalData.getFileList(prev_mode);

        if (cur_list != null && cur_list.size() > position) {
            str = (String) cur_list.get(position);
        }

        return str;
	}

	/**
	 * The bounds are checked against filelist, so it must already be filled. With 5 rows, a stored
	 * index of 7 or -1 falls back to row 0.
	 */
	void setCurrentPostion() {
        Log.e(TAG,"setCurrentPostion");
		if (GlobalData.getCurrentFileIndex(prev_mode) >= 0 && GlobalData.getCurrentFileIndex(prev_mode) < filelist.size()) {
            // 현재 재생중이던 파일로 커서 위치를 설정한다.
			list.setSelection(GlobalData.getCurrentFileIndex(prev_mode));
        } else {
            // 해당 모드에서 한번도 재생하지 않았을 경우, 위부터 선택되도록 한다.
			list.setSelection(0);
		}
	}

	public void refreshList() {
		// a2dp 리스트를 새로 그려주는 함수
		Log.e(TAG, "refresh");
        // Only notifies the adapter. filelist must already have its new size from
        // changeDisplayForNaviMode.
        filelistAdapter.notifyDataSetChanged();
    }

	/**
	 * Measures the window's visible frame on the first call and caches it in main_rect. Later
	 * calls return the same Rect without measuring again.
	 */
	Rect getMainRect() {
		if (main_rect == null) {
			main_rect = new Rect();
			Window win = getCurActivity().getWindow();
			win.getDecorView().getWindowVisibleDisplayFrame(main_rect);
		}
		return main_rect;
	}

	void folderIconDisplay(View v, boolean on) {
	}

    public boolean isSelectedDir(int position) {
        return false;
    }

	/**
	 * Does anything only when prev_mode is A2DP_MODE. It resets the current index to 0 and the
	 * playing name to " ", posts MESSAGE_PLAY_SELECTION_MODE if an A2DPPlay instance exists, and
	 * switches back.
	 */
	void ChangeModeForA2dpPlaylistPlay() {
		if (prev_mode == GlobalData.display_mode.A2DP_MODE) {

			GlobalData.setCurrentFileIndex(0, prev_mode);
			GlobalData.setCurrentPlayingFileName(" ", prev_mode);

			A2DPPlay a2dpMode = (A2DPPlay) GlobalData.getMode(prev_mode);
			if (a2dpMode != null) {
				getHandler().sendMessage(
						getHandler().obtainMessage(
								A2DPPlay.MESSAGE_PLAY_SELECTION_MODE));
			}

			ChangeMode(prev_mode);
		}
	}

	/**
	 * Handles a row tap according to the sort mode. In TITLE, the row is selected in A2DPPlay, the
	 * screen returns to prev_mode, the index and file name are recorded, and
	 * MESSAGE_PLAY_SELECTION is posted. ARTIST, ALBUM and PLAYLLIST work on two levels. Example in
	 * ALBUM: tapping row 2 at the top level opens the album in row 2 and stays on this screen;
	 * tapping row 0 inside it plays that track, leaves the screen and returns to the top level.
	 */
	public void ChangeModeForFileSelection(int position) {
        Log.e(TAG,"ChangeModeForFileSelection : " + position);

        GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_list_sorting();
        switch (mode) {
            case TITLE:
            {
                A2DPPlay.selectFileInChild(position);

                ChangeMode(prev_mode);

                Log.e(TAG, "ChangeModeForExitButton 2");

                A2DPPlay a2dpMode = (A2DPPlay) GlobalData.getMode(prev_mode);
                if (a2dpMode != null) {

                    Log.e(TAG, "ChangeModeForExitButton 3");

                    GlobalData.setCurrentFileIndex(position, prev_mode);
                    // The name comes from A2DPPlay for the same position that was just passed to
                    // selectFileInChild.
                    GlobalData.setCurrentPlayingFileName(a2dpMode.getFileName(position), prev_mode);

                    getHandler().sendMessage(getHandler().obtainMessage(A2DPPlay.MESSAGE_PLAY_SELECTION));
                }

                rootPosition = true;
            }
                break;
            case ARTIST:
            case ALBUM:
            case PLAYLLIST:
            {
                Log.e(TAG, "rootPosition" + rootPosition);

                if(rootPosition){

                    A2DPPlay.enterChild(position);

                    // Rebuilds the placeholders so the row count matches the entries GlobalData
                    // now reports for the opened group.
                    changeDisplayForNaviMode();
                    rootPosition = false;
                }else{

                    A2DPPlay.selectFileInChild(position);

                    ChangeMode(prev_mode);

                    Log.e(TAG, "ChangeModeForExitButton 2");

                    A2DPPlay a2dpMode = (A2DPPlay) GlobalData.getMode(prev_mode);
                    if (a2dpMode != null) {

                        Log.e(TAG, "ChangeModeForExitButton 3");

                        GlobalData.setCurrentFileIndex(position, prev_mode);
                        GlobalData.setCurrentPlayingFileName(a2dpMode.getFileName(position), prev_mode);

                        getHandler().sendMessage(getHandler().obtainMessage(A2DPPlay.MESSAGE_PLAY_SELECTION));
                    }

                    rootPosition = true;
                    // Leaves the group after playing, so the next tap in this sort mode starts
                    // from the top level.
                    A2DPPlay.exitChild();
                }
            }
                break;
            // Any other sort value: leaves the child, stores the sort mode back unchanged, takes
            // the label from getModel, hides the progress bar and switches back. In A2DP_MODE it
            // then replaces the file name with A2DPPlay's and posts MESSAGE_PLAY_SELECTION.
            default:
                A2DPPlay.exitChild();

		GlobalData.setA2dp_sorting(GlobalData.getA2dp_list_sorting());

		boolean a2dp_mode = false;
		filename_selected = getModel(position);

		Log.e(TAG, "ChangeModeForExitButton 1 " + filename_selected);


		if (prev_mode == GlobalData.display_mode.A2DP_MODE) {
			a2dp_mode = true;
		}
			// Example: connected with prev_mode A2DP_MODE sets only the index, and the name is set
			// from A2DPPlay below. Disconnected sets both the index and the name from the tapped
			// row.
			if (GlobalData.isBTConnected() == false || prev_mode == GlobalData.display_mode.A2DP_MODE){
                GlobalData.setCurrentFileIndex(position, prev_mode);
                if (GlobalData.isBTConnected() == false) {
                    GlobalData.setCurrentPlayingFileName(filename_selected, prev_mode);
                }
            }

		create_flag = false;

			showProgressBar(false);

		ChangeMode(prev_mode);

		if (a2dp_mode == true) {

			Log.e(TAG, "ChangeModeForExitButton 2");

			A2DPPlay a2dpMode = (A2DPPlay) GlobalData.getMode(prev_mode);
			if (a2dpMode != null) {

				Log.e(TAG, "ChangeModeForExitButton 3");

				GlobalData.setCurrentPlayingFileName(
						a2dpMode.getFileName(position), prev_mode);

				getHandler().sendMessage(
						getHandler().obtainMessage(
								A2DPPlay.MESSAGE_PLAY_SELECTION));
			}
		}
			break;
        }
	}


	/**
	 * Used by the quit button and BackKeyUp. It hides the progress bar, then returns to prev_mode.
	 */
	public void ChangeModeForExitButton() {
		showProgressBar(false);

		ChangeMode(prev_mode);
	}

	@Override
	public void onPauseAction() {
	}

	@Override
	void BackKeyUp() {
		ChangeModeForExitButton();
		super.BackKeyUp();
	}

	/**
	 * Every message, handled here or not, is passed on to Mode.handleMessage afterwards.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

			// Redraws the list. On the first refresh after SetContent, it also scrolls to the
			// saved song position when the last sort mode is 0, and to the saved sort position
			// otherwise. Example: sort mode 2 with sort position 4 puts row 4 at the top edge.
			case A2DPFileList.MESSAGE_REFRESH_LIST:
                Log.e(TAG, "1");

                changeDisplayForNaviMode();
                refreshList();

                int lastSortMode = GlobalData.getLastSortMode();
                int s_index = GlobalData.getLastSortPosition();
                int si_index = GlobalData.getLastSongPosition();
                int index = 0;

                if (lastSortMode == 0) {
                    index = si_index;
                } else {
                    index = s_index;
                }

                if (mFirst == true) {
                    list.setSelectionFromTop(index, 0);

                    mFirst = false;
                }

                break;

			case A2DPFileList.MESSAGE_FILE_SELECTION:
                Log.e(TAG,"2");
                // The row index travels in the Bundle under KEY_FILE_SELECTION. A missing key
                // reads as 0, which selects the first row.
                ChangeModeForFileSelection(msg.getData().getInt(KEY_FILE_SELECTION));
				break;

			case A2DPFileList.MESSAGE_ENTER_PARENT_DIR:
                Log.e(TAG,"3");
				break;

			case A2DPFileList.MESSAGE_ENTER_SUB_DIR:
                Log.e(TAG,"4");
				break;

			case A2DPFileList.MESSAGE_DISPLAY_PARENT_TITLE:
                Log.e(TAG,"5");
				break;

			case A2DPFileList.MESSAGE_SHOW_PROGRESSBAR:
				// A missing key reads as false, which hides the bar.
				showProgressBar(msg.getData().getBoolean(KEY_SHOW_PROGRESS));
				break;

			case A2DPFileList.MESSAGE_CUR_POS_SELECTION:
                Log.e(TAG,"6");
				setCurrentPostion();
				break;

			// Same as MESSAGE_REFRESH_LIST, but without restoring the scroll position.
			case A2DPFileList.MESSAGE_CHANGE_NAVI_MODE:
                Log.e(TAG,"7");
				changeDisplayForNaviMode();
                refreshList();
				break;

			default:
				break;
		}

		super.handleMessage(msg);
	}

	/**
	 * Per-row holder stored as the row's tag. It looks up each child view on first use and keeps
	 * it, and it records the album id the row currently shows so ThumbnailTask can tell when a
	 * recycled row has moved on.
	 */
	class ViewWrapper {
		View base;
		TextView label = null;
		ImageView icon = null;
		RelativeLayout icon_layout = null;

        ImageView album_art = null;

		ViewWrapper(View base) {
			this.base = base;
			label = null;
			icon = null;
			icon_layout = null;

            album_art = null;
		}

        /**
         * Written by getView for ARTIST and ALBUM rows, and compared by ThumbnailTask both in the
         * background and on the UI thread.
         */
        public long albumId;

        long getAid(){
            return albumId;
        }

        void setAid(long num){
            Log.e(TAG,"setAid : " + num);
            this.albumId = num;
        }

		TextView getLabel() {
			if (label == null) {
				label = (TextView) base.findViewById(R.id.filelist_item_label);
			}
			return label;
		}

		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) base.findViewById(R.id.filelist_item_folder_icon);
			}
			return icon;
		}

		RelativeLayout getIconLayout() {
			if (icon_layout == null) {
				icon_layout = (RelativeLayout) base.findViewById(R.id.filelist_item_folder_icon_layout);
			}
			return icon_layout;
		}

        ImageView getAlbumArt(){
            if (album_art == null) {
                album_art = (ImageView) base.findViewById(R.id.filelist_item_album_art);
            }
            return album_art;
        }
	}

	/**
	 * Adapter whose items are only placeholders. getView ignores the item value and builds each
	 * row from getModel(position), reusing recycled rows through the ViewWrapper tag.
	 */
	class FileListAdapter extends ArrayAdapter<String> {

		FileListAdapter(ArrayList<String> filelist) {
			super(getCurActivity(), R.layout.filelist_item, filelist);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            Log.e(TAG, "getView : " + position);

			View row = convertView;
			ViewWrapper wrapper;

			if (row == null) {
				LayoutInflater inflater = getCurActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.filelist_item, parent, false);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			String temp = getModel(position);
			wrapper.getLabel().setText(temp);
			// The folder icon is always hidden, and every label gets 20-size grey text.
			wrapper.getIconLayout().setVisibility(View.GONE);
			wrapper.getLabel().setTextSize(20);
			wrapper.getLabel().setTextColor(0xffC4C4C4);

            // TITLE and PLAYLLIST rows show no art. ARTIST and ALBUM rows first show
            // DefaultAlbumIcon, record the album id for the position and start a ThumbnailTask;
            // with no A2DPPlay instance, the art view is hidden and the padding removed. Any other
            // sort value leaves the art view as the recycled row had it.
            GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_list_sorting();
            switch (mode) {
                case TITLE:
                case PLAYLLIST:
                    wrapper.getAlbumArt().setVisibility(View.GONE);
                    wrapper.getLabel().setPadding(5,0,0,0);
                    break;
                case ARTIST:
                case ALBUM:
                    if (wrapper.getAlbumArt() != null) {

                        wrapper.getAlbumArt().setImageBitmap(DefaultAlbumIcon);

                        A2DPPlay a2dpPlayMode = (A2DPPlay)GlobalData.getMode(prev_mode);
						if(a2dpPlayMode != null){
                            // 현재의 앨범 아이디 저장.(비동기 작업시에, 현재의 앨범 아이디를 받아서 표시하기위해서)
                            wrapper.setAid(a2dpPlayMode.get_album_art_albumid(mode, position));

                            // Before HONEYCOMB, execute() is the only entry point. From HONEYCOMB
                            // on, SERIAL_EXECUTOR is named explicitly so thumbnail loads run one at
                            // a time.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                new ThumbnailTask(wrapper.albumId, wrapper).execute(getCurActivity());
                            } else {
                                new ThumbnailTask(wrapper.albumId, wrapper).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, getCurActivity());
                            }

                            wrapper.getAlbumArt().setVisibility(View.VISIBLE);
                            wrapper.getLabel().setPadding(5,0,0,0);
                        } else {
						    wrapper.getAlbumArt().setVisibility(View.GONE);
                            wrapper.getLabel().setPadding(0,0,0,0);
                        }
					}
                    break;
            }

			return row;
		}
	}

	/**
	 * Loads one row's album art away from the UI thread. Both steps first check that the holder
	 * still shows mAlbumId, so a late result never lands on a row reused for another album.
	 * Example: a row reused from album 11 to album 42 makes the task for album 11 return null.
	 */
	class ThumbnailTask extends AsyncTask<Context, Integer, Bitmap>
	{
		private long mAlbumId;
		private ViewWrapper mHolder;

		public ThumbnailTask(long id, ViewWrapper holder) {
			this.mAlbumId = id;
			this.mHolder = holder;
		}

		@Override
		protected Bitmap doInBackground(Context... arg0) {

			Bitmap ret = null;

			if(mHolder.getAid() == mAlbumId) {
                // 캐쉬에서 이미지 얻어오도록
				A2DPPlay a2dpMode = (A2DPPlay) GlobalData.getMode(prev_mode);
                Bitmap bitmap = a2dpMode.getCachedArtwork((int)mAlbumId);

                // On a cache miss it falls back to DefaultAlbumIcon, so a task for a current row
                // never returns null.
                if(bitmap == null){
                    bitmap = DefaultAlbumIcon;
                }

                ret = bitmap;
            }else {
                cancel(isCancelled());
            }

			return ret;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
            if(mHolder.getAid() == mAlbumId){
			    // The result is null only when the row had already moved on during doInBackground.
			    if(result != null) {
                    mHolder.getAlbumArt().setImageBitmap(result);
                }
            }else{
                cancel(isCancelled());
            }
		}
	}

	/**
	 * ListView subclass that records touch and scroll state in the outer list_touched and
	 * list_scrolling flags, and passes every touch event on to ListView unchanged.
	 */
	class FileListView extends ListView implements AbsListView.OnScrollListener {

		public FileListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				Log.e(TAG, "ACTION_CANCEL");
			}

			if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
				Log.e(TAG, "ACTION_OUTSIDE");
			}

			// Only DOWN and UP change list_touched. CANCEL and OUTSIDE are only logged, so after a
			// cancelled gesture the flag stays true.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				Log.e(TAG, "ACTION_UP 1");
				list_touched = false;
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				Log.e(TAG, "ACTION_DOWNS");
				list_touched = true;
			}
			return super.onTouchEvent(ev);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fling leaves the flag unchanged.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				list_scrolling = true;
			} else if (scrollState == SCROLL_STATE_IDLE) {
				list_scrolling = false;
			}
		}

	}

	/**
	 * Shows the pressed state on DOWN and leaves the screen on UP. Returning true consumes every
	 * event, so the button receives the whole gesture.
	 */
	class QuitButtonOnTouchAction implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				ChangeModeForExitButton();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * On UP it resets browsing to the top level, leaves any open group, stores the pressed
	 * button's sort mode as both current and saved, then redraws the icons and placeholders.
	 * CANCEL and OUTSIDE call stopAnimation without changing the sort. Returning true consumes
	 * every event.
	 */
	class FolderButtonOnTouchAction implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
                Log.e(TAG, "ACTION_UP 2");
				v.setPressed(false);

                // Reset before the sort changes, so the new mode starts at its top level no matter
                // where the old mode was browsing.
                rootPosition = true;

                A2DPPlay.exitChild();

				if( v == song_btn){
					GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.TITLE);
					GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.TITLE);
				}else  if( v == artist_btn){
					GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.ARTIST);
					GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.ARTIST);
				}else  if( v == album_btn){
					GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.ALBUM);
					GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.ALBUM);
				}else  if( v == genre_btn){
					GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.PLAYLLIST);
					GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.PLAYLLIST);
				}

                A2DPPlay.changeCursor();

                changeDisplayForNaviMode();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				stopAnimation(v);
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Points the inherited progressbar field at this layout's bar on every call, then delegates to
	 * Mode.showProgressBar.
	 */
	@Override
	void showProgressBar(boolean on) {
		progressbar = (ProgressBar) getCurView().findViewById(R.id.a2dp_filelist_progressbar);
		super.showProgressBar(on);
	}
}
