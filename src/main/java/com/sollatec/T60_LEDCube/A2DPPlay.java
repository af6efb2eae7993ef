/*
 * Plays audio files from the device's MediaStore through one static MediaPlayer, and keeps the
 * on-screen title, artist, album art, time bar and repeat/shuffle icons in step with it.
 * SetContent binds the views and opens cursors sorted by title, artist and album. It builds the
 * album-key-to-id map, then fills the shared static lists either by restoring the saved list
 * (compareLastPlay) or from the title cursor (MakeFilelistUsingCursor). For the file-list mode,
 * the static helpers changeCursor, enterChild and selectFileInChild build the parent list, then
 * one group's child list, then the playing list; MESSAGE_PLAY_SELECTION then loads and starts the
 * chosen entry. Arrow buttons, next/back messages and playback completion move filename_index
 * (normally through changeFilenameIndexForChangedFilelist), reset the player and call LoadMedia.
 * Titles, artists and art for playlist index i are read from a cursor row found through
 * childCursorPositionForA2DP and cursorRow.
 */
package com.sollatec.T60_LEDCube;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * List, cursor and player state is static so that the static entry points (changeCursor,
 * enterChild, selectFileInChild and the remote next/back helpers) can read and rebuild it without
 * an A2DPPlay instance.
 */
public class A2DPPlay extends Play {


   /**
    * Starts as the list GlobalData returns for A2DP_MODE. After MakeFilelistUsingCursor or
    * compareLastPlay with a non-empty playlist, it points to a clone of playlist instead, while
    * the GlobalData list is left cleared. Code that holds either object must not assume they are
    * the same list.
    */
   static ArrayList<String> filelistView_list; //UI 파일 리스트

   private static final String TAG = "A2DPPlay"; //Log console에서 검색용 tag

   // Message Define
   static final public int MESSAGE_PLAY_SELECTION = 589842;
   /**
    * Message ids handled in handleMessage below. Any id not matched there, including
    * MESSAGE_DISPLAY_REPEAT_STATUS, falls through to Play.handleMessage.
    */
   static final public int MESSAGE_DISPLAY_CURRENT_TIME_SEEKBAR = 589843;
   static final public int MESSAGE_CHANGE_FILELIST = 589844;
   static final public int MESSAGE_DISPLAY_USER_EQ = 589845;
   static final public int MESSAGE_DISPLAY_REPEAT_STATUS = 589846;
   static final public int MESSAGE_PLAY_SELECTION_MODE = 589847;
   static final public int MESSAGE_PLAY_STOP = 589848;
   static final public int MESSAGE_NEXT_TRACK = 589849;
   static final public int MESSAGE_BACK_TRACK = 589856;
   static final public int MESSAGE_PLAY_PAUSE = 589857;
   static final public int MESSAGE_REPEAT_ALL = 589858;
   static final public int MESSAGE_REPEAT_ONE = 589859;
   static final public int MESSAGE_SHUFFLE_ALL = 589860;
   static final public int MESSAGE_DISCONNECTED = 589861;

   static final public int MESSAGE_REPEAT = 589862;
   static final public int MESSAGE_SHUFFLE = 589863;

   /**
    * The single player shared by instance and static code. SetContent creates it only when it is
    * null, and onDestroyAction releases it and sets it back to null. Callers that set a new source
    * call reset() first, because setDataSource only works on an idle player.
    */
   public static MediaPlayer mPlayer = null;
   // Song Playing List
   static ArrayList<String> playlist = new ArrayList<String>(); //playing 시 파일 리스트

   // Artist, Album, Playlist에서 효율을 위해 사용하는 변수 (child mode 진입시 parent-child offset 저장)
   static ArrayList<Integer> AlbumArray = new ArrayList<Integer>();
   /**
    * For ARTIST and ALBUM, changeCursor stores here the row of the first track of each distinct
    * name. enterChild then replaces that with the row of every track in the opened group.
    * PlaylistArray holds playlist ids in the parent list, with -1 for the recently-added entry at
    * index 0, and column 0 of each member row in the child list.
    */
   static ArrayList<Integer> ArtistArray = new ArrayList<Integer>();
   static ArrayList<Long> PlaylistArray = new ArrayList<Long>();

   /**
    * Set in SetContent before any query. Every static query method (cursorQuery, make_album_list,
    * changeCursor, enterChild) dereferences it, so those calls need SetContent to have run first.
    */
   static ContentResolver m_cr = null;

   // Cursor
   static Cursor mCursor = null;
   static Cursor mCursorArtistList = null;
   /**
    * mCursor is limited to IS_MUSIC=1 and sorted by title. mCursorArtist and mCursorAlbum pass the
    * bare IS_MUSIC column as the condition, which SQLite treats as true for any non-zero value;
    * they are sorted by artist and album, so tracks sharing a name sit in adjacent rows.
    */
   static Cursor mCursorArtist = null;
   static Cursor mCursorAlbumList = null;
   static Cursor mCursorAlbum = null;
   /**
    * Rows of the playlist, or of the recently-added query, that the current playing list was built
    * from. getCursor returns it in PLAYLLIST mode, so it must stay open while such a list plays.
    */
   static Cursor playListCursor = null;

   /**
    * Absolute paths of the playing list; filename_index indexes it. Every read and write is
    * synchronized on this object. That is why SetContent creates it before anything else touches
    * it: synchronizing on a null reference throws. filepathlist2 is filled and trimmed alongside
    * it.
    */
   static ArrayList<String> filepathlist = null;
   static ArrayList<String> filepathlist2 = null;

   static ArrayList<String> filepathlistArtist = null;

   static ArrayList<String> filepathlistAlbum = null;

   /**
    * Set when MESSAGE_CHANGE_FILELIST rebuilds the list for a new sort order. The next step in
    * changeFilenameIndexForChangedFilelist then restarts from index 0 and clears it. While it is
    * set, display_album_art keeps the previous bitmap instead of decoding again.
    */
   static boolean bChangedFilelist = false;

   /**
    * Values are stored as the String form of the album _ID, not as numbers. Readers cast to String
    * and parse it with Integer.valueOf.
    */
   static HashMap<String, Object> m_album_list = null;    // key : album key(string type) /  value : local id
   /**
    * Small thumbnails (50×50) keyed by album id, filled by getCachedArtwork. Entries are only ever
    * added here.
    */
   private static final HashMap<Integer, Bitmap> sArtCache = new HashMap<Integer, Bitmap>();
   /**
    * getBitmapImage appends an album id to this URI to open that album's art through the
    * ContentResolver.
    */
   private final static Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

   // Cursor의 Indexing을 위해 사용하는 변수 (FileList mode에서의 parent-child mode 사이에서 사용)
   static int childCursorPositionForFileList = 0;
   /**
    * Written by enterChild: the first cursor row of the opened artist or album group, and how many
    * consecutive rows belong to it.
    */
   static int childListSizeForFileList = 0;

   // FileList와 A2DP mode 사이의 Indexing을 위해 사용되는 변수
   static int childCursorPositionForA2DP = 0;
   /**
    * Copied from the FileList pair in selectFileInChild once a child entry is chosen, or set by
    * compareLastPlay. cursorRow adds childCursorPositionForA2DP to a playlist index. For example,
    * an album starting at row 12 with filename_index 3 reads row 15. TITLE mode resets both to 0.
    */
   static int childListSizeForA2DP = 0;

   /**
    * album_art is first bound as an ImageButton in SetContent and then rebound as an ImageView in
    * loadResourcesForPlaying. Both casts point at the same view id.
    */
   ImageView album_art, album_art_frame;

   ImageButton random_on, repeat_on;
   ImageButton random_off, repeat_off;
   ImageButton repeat_one;
   ImageView play_icon, pause_icon;
   ImageButton play_pause_btn;

   /**
    * The navigation mode in effect before entering this screen. It is restored in ChangeMode when
    * returning to MAIN_MODE.
    */
   FileList.ListNaviMode currentNaviMode;
   boolean wasPlaying;
   /**
    * Instance flag, so each new A2DPPlay builds or restores the playing list once in SetContent.
    */
   boolean bMakeFilelist = false;

   /**
    * True only while SetContent is building the list; the file-list mode can read it through
    * isMakingFilelist.
    */
   boolean bMakingFilelist = false;

   private AudioManager amanager = null;

   A2DPPlay(Activity act, GlobalData.display_mode mode, int key_event) {
      super(act, mode, key_event);
   }



   /**
    * The art currently shown. It is recycled before a replacement is decoded, so it must not be
    * drawn anywhere else after display_album_art runs again.
    */
   Bitmap albumArt_bm = null;

   /**
    * Order matters: views and m_cr come first, then cursors and the album map, then the player,
    * then the lists, then loadResourcesForPlaying. Listeners come last, because they attach to
    * views that loadResourcesForPlaying looks up.
    */
   void SetContent() {
      super.SetContentEx();

      Log.e(TAG, "SetContent");
      Log.e(TAG, "setPhoneCall" + GlobalData.getPhoneCall());

      GlobalData.setEnableFlag(1);

      this.getCurActivity().setContentView(getCurView());

      // Bound again, as an ImageView, in loadResourcesForPlaying.
      album_art = (ImageButton)this.getCurView().findViewById(R.id.a2dp_album_art);
      vol_icon = (ImageView) this.getCurView().findViewById(R.id.a2dp_vol_icon);
      vol_down_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_vol_down_btn);
      vol_up_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_vol_up_btn);
      vol_label = (TextView) this.getCurView().findViewById(R.id.a2dp_vol_label);
      setVolumeResource();

      color_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_color_btn);

      ColorBtnOnClickAction colorBtnOnClickAction = new ColorBtnOnClickAction();
      color_btn.setOnClickListener(colorBtnOnClickAction);

      filelistView_list = GlobalData.getFileList(GlobalData.display_mode.A2DP_MODE);

      m_cr = getCurActivity().getContentResolver();

      // Must follow the m_cr assignment above, because cursorQuery and make_album_list query
      // through m_cr.
      cursorQuery(GlobalData.getA2dp_sorting());

      make_album_list();

      //무한 생성을 방지 하기 위한 if 구문
      if (mPlayer == null) {
         //미디어파일 플레이를 위한 내부 객체 생성 및 각종 listener 설정
         mPlayer = new MediaPlayer();
         mPlayer.setOnCompletionListener(mOnComplete);
         mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
         // On a player error, the entry at filename_index is removed from the lists. Returning
         // false tells MediaPlayer the error was not handled, so it also calls the completion
         // listener, and nextPlay moves on to another track.
         mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
               Log.e(TAG, "___________onERROR");
               delFilelist(filename_index);
               return false;
            }
         });

         // With looping off, every track end reaches mOnComplete, so repeat-one and repeat-all are
         // carried out in nextPlay instead of by the player.
         mPlayer.setLooping(false);    // 루핑 시키지 않음
      }

      // The previous mode is saved, then FILE_NAVI_MODE is forced while this screen is active.
      currentNaviMode = GlobalData.getCurrentNaviMode();
      GlobalData.setCurrentNaviMode(FileList.ListNaviMode.FILE_NAVI_MODE);


      amanager = (AudioManager) this.getCurActivity().getSystemService(Context.AUDIO_SERVICE);

      // When Bluetooth A2DP output is on, SCO is enabled and the audio mode is set to
      // MODE_IN_CALL. ChangeMode(MAIN_MODE) and onDestroyAction set MODE_NORMAL and turn SCO off
      // again.
      if (amanager.isBluetoothA2dpOn() == true) {
         amanager.setBluetoothScoOn(true);
         amanager.setMode(AudioManager.MODE_IN_CALL);
      }

      // Both lists are created once and then kept. compareLastPlay and MakeFilelistUsingCursor
      // synchronize on filepathlist, so it must exist before they run.
      if (filepathlist == null) {
         filepathlist = new ArrayList<String>();
      }

      if (filepathlist2 == null) {
         filepathlist2 = new ArrayList<String>();
      }

      // The list is built only on the first SetContent of this instance.
      if (bMakeFilelist == false) {
         Log.e(TAG, "___if(!bMakeFilelist)");
         bMakeFilelist = true;

         bMakingFilelist = true;


         // compareLastPlay returns true only when the saved sort mode, group and song still match
         // the media store. Otherwise the full list is rebuilt for the current sort mode.
         if (compareLastPlay() == false) {
            MakeFilelistUsingCursor(GlobalData.getA2dp_sorting());
         }
         bMakingFilelist = false;

         bChangedFilelist = false;

         // If the file-list mode exists, its progress bar is hidden now that building has
         // finished.
         Mode mode = GlobalData.getMode(GlobalData.display_mode.A2DP_FILELIST_MODE);
         if (mode != null) {
            // MESSAGE_SHOW_PROGRESSBAR is the message id the file-list mode handles to hide its
            // progress bar once building ends.
            Message msg = mode.getHandler().obtainMessage(A2DPFileList.MESSAGE_SHOW_PROGRESSBAR);
            Bundle data = new Bundle();
            data.putBoolean(A2DPFileList.KEY_SHOW_PROGRESS, false);
            msg.setData(data);
            mode.getHandler().sendMessage(msg);
         }
      }

      // Binds quit_btn, eq_btn, the arrows, play_pause_btn and the labels. It must run before the
      // listeners below are attached and before display_current_repeat_status uses
      // repeat_status_label.
      loadResourcesForPlaying();

      QuitButtOnTouchAction quitBtnClickAction = new QuitButtOnTouchAction();
      quit_btn.setOnTouchListener(quitBtnClickAction);

      SettingButtonTouchAction settingBtnTouchAction = new SettingButtonTouchAction();
      eq_btn.setOnTouchListener(settingBtnTouchAction);

      ListButtonTouchAction listBtnTouchAction = new ListButtonTouchAction();
      list_btn.setOnTouchListener(listBtnTouchAction);
      list_btn_enabled = true;

      ArrowButtonTouchAction arrowBtnTouchAction = new ArrowButtonTouchAction();
      left_arrow.setOnTouchListener(arrowBtnTouchAction);
      right_arrow.setOnTouchListener(arrowBtnTouchAction);

      //Filename label이 담겨 있는 ViewLayout.
      FilenameLayoutTouchAction filenameLayoutTouchAction = new FilenameLayoutTouchAction();
      filename_layout = (RelativeLayout) this.getCurView().findViewById(R.id.a2dp_filename_layout);
      // The play/pause button, not filename_layout, gets the handler that toggles playback.
      play_pause_btn.setOnTouchListener(filenameLayoutTouchAction);

      // One handler serves all five repeat and shuffle variant buttons. It tells them apart by
      // identity and sets the pressed state on repeat_btn or random_btn.
      RandomButtonTouchAction randomBtnTouchAction = new RandomButtonTouchAction();
      //Shuffle mode, 즉 랜덤 재생을 위한 버튼.
      random_btn = (ImageButton) this.getCurView().findViewById(R.id.a2dp_random_btn);

      //Repeat mode, 즉 플레이리스트  반복 재생을 위해 버튼.
      repeat_btn = (ImageButton) this.getCurView().findViewById(R.id.a2dp_repeat_btn);

      //Shuffle mode가 On이 되었을 때의 Layout.
      random_on = (ImageButton) this.getCurView().findViewById(R.id.a2dp_random_on);
      random_on.setOnTouchListener(randomBtnTouchAction);

      //Shuffle mode가 Off가 되었을 때의 Layout, 즉 기본 Layout.
      random_off = (ImageButton) this.getCurView().findViewById(R.id.a2dp_random_off);
      random_off.setOnTouchListener(randomBtnTouchAction);

      //Repeat mode가 Off가 되었을 때의 Layout, 즉 기본 Layout.
      repeat_off = (ImageButton) this.getCurView().findViewById(R.id.a2dp_repeat_off);
      repeat_off.setOnTouchListener(randomBtnTouchAction);

      //Repeat mode가 On이 되었을 때의 Layout.
      repeat_on = (ImageButton) this.getCurView().findViewById(R.id.a2dp_repeat_on);
      repeat_on.setOnTouchListener(randomBtnTouchAction);

      //Repeat mode가 One이 되었을 때의 Layout.
      repeat_one = (ImageButton) this.getCurView().findViewById(R.id.a2dp_repeat_one);
      repeat_one.setOnTouchListener(randomBtnTouchAction);

      //ProgressBar의 최대값 초기 설정.
      time_seekbar.setMax(60 * 60);

      //ProgressBar의 onChange 이벤트에 따른 세부 동작을 위해 설정.
      time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds, because LoadMedia and changeTimeSeekBar set the maximum
            // to the track duration in milliseconds.
            int value = seekBar.getProgress(); // milliseconds
            changeCurrentTimeLabel(value / 1000);
            mPlayer.seekTo(value);
            // Clearing the flag lets changeTimeSeekBar move the bar again. While it is true, the
            // 200 ms updates leave the thumb where the finger is.
            timeSeeking = false;
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            timeSeeking = true;
            wasPlaying = mPlayer.isPlaying();
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               changeCurrentTimeLabel(progress / 1000);
            }
         }
      });

      filename_selected = null;

      changeFileName(" ");
      changeArtist(" ");

      // Posting defers display_resume until after SetContent returns. Until layout, album_art
      // reports width 0, and display_album_art then falls back to a 1×1 art size.
      filename_layout.post(new Runnable() {
         @Override
         public void run() {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISPLAY_RESUME));
         }
      });

      display_current_repeat_status();

      // The bar and labels start at zero, then the self-repeating 200 ms time update loop begins.
      sendChangeTimeSeekbarMsg(0, 0);
      sendDisplayCurrentTimeSeekbarMsg();
   }

   /**
    * Puts the current and total times into a Bundle. MESSAGE_CHANGE_TIME_SEEKBAR is not matched in
    * handleMessage here, so Play.handleMessage processes it.
    */
   void sendChangeTimeSeekbarMsg(int cur, int total) {
      Message msg = mHandler.obtainMessage(MESSAGE_CHANGE_TIME_SEEKBAR);
      Bundle data = new Bundle();
      data.putInt(KEY_CHANGE_TIME_SEEKBAR, cur);
      data.putInt(KEY_CHANGE_TOTAL_TIMELABEL, total);
      msg.setData(data);
      mHandler.sendMessage(msg);
   }

   /**
    * handleMessage calls this again each time it processes the message while mPlayer is non-null.
    * The result is a 200 ms loop that stops once onDestroyAction sets mPlayer to null.
    */
   void sendDisplayCurrentTimeSeekbarMsg() {
      Message msg = mHandler.obtainMessage(MESSAGE_DISPLAY_CURRENT_TIME_SEEKBAR);
      mHandler.sendMessageDelayed(msg, 200);
   }


   //A2DP mode 진입시, 이전 재생 목록을 재현하기 위한 함수
   //last_play 변수는 GlobalData.java에 기록함
   public boolean compareLastPlay() {
      Log.e(TAG, "compareLastPlay");

      // lastMode picks the query: 0 is all music by TITLE, 1 by ALBUM, 2 by ARTIST, and 3 is a
      // playlist (sort position 0 means files added recently). Each branch checks that the saved
      // positions are in range, finds the saved row and compares its trimmed title with the saved
      // one. Any mismatch closes the cursor and returns false.
      int lastMode = GlobalData.getLastSortMode(); //마지막 재생 목록의 소트 모드
      int lastSortPosition = GlobalData.getLastSortPosition(); //마지막 재생 목록의 소트 포지션
      int lastSongPosition = GlobalData.getLastSongPosition(); //마지막 재생 곡의 위치
      String lastSongTitle = GlobalData.getLastSongTitle(); // 마지막 재생 곡의 타이틀
      Log.e(TAG, "compareLastPlay " + lastMode + " / " + lastSortPosition + " / " + lastSongPosition + " / " + lastSongTitle);

      int offset = 0;
      int numInChild = 0;
      StringBuilder where = new StringBuilder();
      Cursor tmpCursor = null;
      // In title mode, lastSongPosition is an absolute cursor row and offset stays 0.
      if (lastMode == 0) {
         where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
         tmpCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null, MediaStore.Audio.Media.TITLE);

         // With 10 rows, position 10 or more fails here; positions 0 to 9 pass.
         if (tmpCursor.getCount() <= lastSongPosition) {
            Log.e(TAG, "SongPosition ERROR");
            tmpCursor.close();
            return false;
         }

         tmpCursor.moveToPosition(lastSongPosition);

         String curTitle = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).trim();
         String loadTitle = lastSongTitle.trim();

         if (!curTitle.equals(loadTitle)) {
            Log.e(TAG, "SongTitle ERROR : =" + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) + "= / =" + lastSongTitle + "=");
            tmpCursor.close();
            return false;
         }

         GlobalData.setCurrentFileIndex(lastSongPosition);

         Log.e(TAG, "compareLastPlay TITLE : " + lastSongPosition + " " + lastSongTitle);
      } else if (lastMode == 1) {
         where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
         tmpCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null, MediaStore.Audio.Media.ALBUM);

         if (tmpCursor.getCount() <= lastSortPosition || tmpCursor.getCount() <= lastSongPosition) {
            Log.e(TAG, "SortPosition ERROR");
            tmpCursor.close();
            return false;
         }

         int i;
         int tmpSortPosition = 0;
         tmpCursor.moveToFirst();
         String tmpSrt = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

         // Walks rows from 1, counting album-name changes until the count reaches
         // lastSortPosition, leaving offset on the last row visited. For albums A,A,B,B,B,C and
         // lastSortPosition 1: i=1 keeps A (offset 1), i=2 switches to B (count 1, offset 2), then
         // the loop stops. offset 2 is B's first row. With lastSortPosition 0 the loop does not
         // run and offset is 0.
         for (i = 1; i < tmpCursor.getCount() && tmpSortPosition < lastSortPosition && i + lastSongPosition < tmpCursor.getCount(); i++) {
            tmpCursor.moveToPosition(i);
            if (!tmpSrt.equals(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)))) {
               tmpSortPosition++;
               tmpSrt = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            }

            Log.e(TAG, i + " - lastSortPosition:" + lastSortPosition + ", tmpSortPosition:" + tmpSortPosition + ", " + tmpSrt);
            offset = i;
         }

         Log.e(TAG, "offset : " + offset);

         boolean tmpBoolean = true;
         // Counts the rows from offset that share tmpSrt. In the A,A,B,B,B,C example this gives 3.
         // On reaching the differing row, the cursor goes back to offset so the stepping loop
         // below starts from the group's first row.
         for (i = offset; i < tmpCursor.getCount() && tmpBoolean; i++) {
            tmpCursor.moveToPosition(i);
            if (tmpSrt.equals(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)))) {
               numInChild++;
            } else {
               tmpBoolean = false;
               tmpCursor.moveToPosition(offset);
            }
         }
         Log.e(TAG, "numInChild : " + numInChild);

         // Steps lastSongPosition rows forward from the group start. For example, offset 2 and
         // position 1 land on row 3.
         for (i = 0; i < lastSongPosition; i++) {
            tmpCursor.moveToNext();
         }

         String curTitle = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).trim();
         String loadTitle = lastSongTitle.trim();

         if (!curTitle.equals(loadTitle)) {
            Log.e(TAG, "SongTitle ERROR : =" + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) + "= / =" + lastSongTitle + "=");
            tmpCursor.close();
            return false;
         }

         Log.e(TAG, "result title : " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));

         // Makes cursorRow map playlist index 0 to the group's first row in mCursorAlbum, which
         // getCursor returns for ALBUM.
         childCursorPositionForA2DP = offset;
         GlobalData.setCurrentFileIndex(lastSongPosition);
         GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.ALBUM);
      } else if (lastMode == 2) {
         where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
         tmpCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null, MediaStore.Audio.Media.ARTIST);

         if (tmpCursor.getCount() <= lastSortPosition || tmpCursor.getCount() <= lastSongPosition) {
            Log.e(TAG, "SortPosition ERROR");
            tmpCursor.close();
            return false;
         }

         int i;
         int tmpSortPosition = 0;
         tmpCursor.moveToFirst();
         String tmpSrt = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
         // Same group scan as the album branch, using the ARTIST column.
         for (i = 1; i < tmpCursor.getCount() && tmpSortPosition < lastSortPosition && i + lastSongPosition < tmpCursor.getCount(); i++) {
            tmpCursor.moveToPosition(i);
            if (!tmpSrt.equals(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)))) {
               tmpSortPosition++;
               tmpSrt = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            }

            Log.e(TAG, i + " - lastSortPosition:" + lastSortPosition + ", tmpSortPosition:" + tmpSortPosition + ", " + tmpSrt);
            offset = i;
         }

         Log.e(TAG, "offset : " + offset);

         boolean tmpBoolean = true;
         for (i = offset; i < tmpCursor.getCount() && tmpBoolean; i++) {
            tmpCursor.moveToPosition(i);
            if (tmpSrt.equals(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)))) {
               numInChild++;
            } else {
               tmpBoolean = false;
               tmpCursor.moveToPosition(offset);
            }
         }
         Log.e(TAG, "numInChild : " + numInChild);

         for (i = 0; i < lastSongPosition; i++)
            tmpCursor.moveToNext();

         String curTitle = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).trim();
         String loadTitle = lastSongTitle.trim();

         if (!curTitle.equals(loadTitle)) {
            Log.e(TAG, "SongTitle ERROR : =" + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) + "= / =" + lastSongTitle + "=");
            tmpCursor.close();
            return false;
         }

         Log.e(TAG, "result title " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));


         childCursorPositionForA2DP = offset;
         GlobalData.setCurrentFileIndex(lastSongPosition);
         GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.ARTIST);
      } else if (lastMode == 3) {
         // Sort position 0 is the recently-added entry that changeCursor puts at the top of the
         // playlist list.
         if (lastSortPosition == 0) {
            int X = 3600 * 24 * 14;
            // 3600 * 24 * 14 = 1,209,600 seconds. DATE_ADDED is in seconds, so the current time is
            // divided by 1000 before subtracting. playListCursor is opened on the same query so
            // that getCursor reads these rows during playback.
            String whereStr = MediaStore.Audio.Media.DATE_ADDED + ">" + (System.currentTimeMillis() / 1000 - X);
            tmpCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereStr, null, MediaStore.Audio.Media.TITLE_KEY);
            playListCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereStr, null, MediaStore.Audio.Media.TITLE_KEY);

            if (lastSongPosition >= tmpCursor.getCount()) {
               Log.e(TAG, "SongPosition ERROR : count : " + tmpCursor.getCount() + " / saved : " + lastSongPosition);
               tmpCursor.close();
               return false;
            }

            tmpCursor.moveToPosition(lastSongPosition);
            String curTitle = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).trim();
            String loadTitle = lastSongTitle.trim();

            if (!curTitle.equals(loadTitle)) {
               Log.e(TAG, "SongTitle ERROR : =" + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) + "= / =" + lastSongTitle + "=");
               tmpCursor.close();
               return false;
            }

            Log.e(TAG, "result title " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
         } else {
            // The parent list has the recently-added entry at index 0, so the Playlists row is one
            // less. For example, saved position 3 reads row 2.
            lastSortPosition--;
            tmpCursor = m_cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
            Log.e(TAG, "tmpCursor.getCount() : " + tmpCursor.getCount());
            if (lastSortPosition >= tmpCursor.getCount()) {
               Log.e(TAG, "SortPosition ERROR");
               tmpCursor.close();
               return false;
            }

            tmpCursor.moveToPosition(lastSortPosition);
            // The playlist _ID builds the Members URI. The members are then read in PLAY_ORDER,
            // both into tmpCursor for the check and into playListCursor for playback.
            long tmp = tmpCursor.getLong(tmpCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            tmpCursor.close();
            tmpCursor = m_cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", tmp), null, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            playListCursor = m_cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", tmp), null, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (tmpCursor.getCount() <= lastSongPosition) {
               tmpCursor.close();
               Log.e(TAG, "tmpCursor.getCount() <= lastSongPosition ERROR");
               return false;
            }

            tmpCursor.moveToFirst();
            for (int i = 0; i < lastSongPosition; i++)
               tmpCursor.moveToNext();

            String curTitle = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).trim();
            String loadTitle = lastSongTitle.trim();

            if (!curTitle.equals(loadTitle)) {
               Log.e(TAG, "SongTitle ERROR : =" + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) + "= / =" + lastSongTitle + "=");
               tmpCursor.close();
               return false;
            }

            Log.e(TAG, "result title " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
         }
         // Playlist modes keep offset 0, so playlist index i is member row i.
         GlobalData.setCurrentFileIndex(lastSongPosition);
      } else
         return false;

      // Sets the column shown in the list and the sort-mode globals for the restored mode.
      // getCursor later uses that sort mode to choose which cursor matches filepathlist.
      String sorting_column_for_view;
      switch (lastMode) {
         case 1:
            sorting_column_for_view = MediaStore.Audio.Media.ALBUM;
            GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.ALBUM);
            GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.ALBUM);
            GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.TITLE);
            break;
         case 2:
            sorting_column_for_view = MediaStore.Audio.Media.ARTIST;
            GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.ARTIST);
            GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.ARTIST);
            GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.ARTIST);
            break;
         case 3:
            sorting_column_for_view = MediaStore.Audio.Media.TITLE;
            // Playlist and title modes copy every row of tmpCursor, while album and artist copy
            // only the numInChild rows of the group.
            numInChild = tmpCursor.getCount();
            GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.PLAYLLIST);
            GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.PLAYLLIST);
            GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.PLAYLLIST);
            break;
         default: //Title mode
            sorting_column_for_view = MediaStore.Audio.Media.TITLE;
            numInChild = tmpCursor.getCount();
            GlobalData.setA2dp_sorting(GlobalData.a2dp_sort_mode.TITLE);
            GlobalData.setA2dp_list_sorting(GlobalData.a2dp_sort_mode.TITLE);
            GlobalData.setSaveSortMode(GlobalData.a2dp_sort_mode.TITLE);
            break;
      }

      playlist.clear();
      // Clearing and refilling happen under the filepathlist lock so that readers synchronized on
      // it never see a half-cleared pair.
      synchronized (filepathlist) {
         filepathlist.clear();
         filepathlist2.clear();
      }

      Log.e(TAG, "count" + tmpCursor.getCount() + " num-" + numInChild);

      tmpCursor.moveToFirst();
      // Copies rows offset .. offset+numInChild-1. An index i in filepathlist therefore matches
      // cursor row childCursorPositionForA2DP + i until delFilelist drops an entry (see cursorRow).
      for (int i = 0 + offset; i < tmpCursor.getCount() && i < offset + numInChild; i++) {
         Log.e(TAG, "i-" + i + ", count" + tmpCursor.getCount() + " num-" + numInChild);
         tmpCursor.moveToPosition(i);

         synchronized (filepathlist) {
            Log.e(TAG, "data : " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            filepathlist.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            filepathlist2.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
         }

         synchronized (playlist) {
            String view_name = tmpCursor.getString(tmpCursor.getColumnIndex(sorting_column_for_view));
            playlist.add(view_name);
         }

         // Drops the newest entry from whichever list is longer, so playlist and filepathlist keep
         // equal length and index i names the same track in both.
         if (filepathlist.size() > playlist.size()) {
            filepathlist.remove(filepathlist.size() - 1);
         } else if (filepathlist.size() < playlist.size()) {
            playlist.remove(playlist.size() - 1);
         }
      }

      // The GlobalData list is cleared, and the field then points to a copy of playlist. With an
      // empty playlist it stays on the cleared GlobalData list.
      filelistView_list = GlobalData.getFileList(GlobalData.display_mode.A2DP_MODE);
      filelistView_list.clear();
      if (playlist.size() > 0) {
         filelistView_list = (ArrayList) playlist.clone();
      }

      Log.e(TAG, "playlist : " + playlist.size());
      Log.e(TAG, "filelistView_list : " + filelistView_list.size());
      Log.e(TAG, "filepathlist : " + filepathlist.size());
      Log.e(TAG, "filepathlist2 : " + filepathlist2.size());

      if (playlist.size() != filepathlist.size()) {
         Log.e(TAG, "playlist : " + playlist);
         Log.e(TAG, "filepathlist : " + filepathlist);
      }
      tmpCursor.close();

      return true;
   }

   // Media의 cursor를 쿼리하는 함수
   static void cursorQuery(GlobalData.a2dp_sort_mode mode) {
      // The mode argument is only logged: all three cursors are reopened on every call, sorted by
      // title, artist and album.
      Log.e(TAG, "cursorQuery : " + mode);

      StringBuilder where = new StringBuilder();
      where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
      // Previous cursors are closed before being replaced.
      if (mCursor != null) mCursor.close();
      if (mCursorArtist != null) mCursorArtist.close();
      if (mCursorAlbum != null) mCursorAlbum.close();
      mCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null, MediaStore.Audio.Media.TITLE);
      mCursorArtist = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC, null, MediaStore.Audio.Media.ARTIST);
      mCursorAlbum = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC, null, MediaStore.Audio.Media.ALBUM);
   }

   // Sorting된 Current Cursor를 이용하여 filelistView_list를 생성하는 함수
   // parameter로 Sorting mode를 넘긴다
   static void MakeFilelistUsingCursor(GlobalData.a2dp_sort_mode mode) {
      // Rows always come from mCursor in title order. The mode only chooses which column is shown:
      // GENRE shows ALBUM, and any other mode, such as PLAYLLIST, returns after the re-query
      // without touching the lists.
      cursorQuery(mode);

      String sorting_column_for_view;
      if (mode == GlobalData.a2dp_sort_mode.ARTIST) {
         sorting_column_for_view = MediaStore.Audio.Media.ARTIST;
      } else if (mode == GlobalData.a2dp_sort_mode.FILENAME) {
         sorting_column_for_view = MediaStore.Audio.Media.DISPLAY_NAME;
      } else if (mode == GlobalData.a2dp_sort_mode.TITLE) {
         sorting_column_for_view = MediaStore.Audio.Media.TITLE;
      } else if (mode == GlobalData.a2dp_sort_mode.ALBUM) {
         sorting_column_for_view = MediaStore.Audio.Media.ALBUM;
      } else if (mode == GlobalData.a2dp_sort_mode.GENRE) {
         sorting_column_for_view = MediaStore.Audio.Media.ALBUM;
      } else
         return;

      int count = mCursor.getCount();
      Log.e(TAG, "count : " + mCursor.getCount());

      playlist.clear();
      synchronized (filepathlist) {
         filepathlist.clear();
         filepathlist2.clear();
      }

      for (int i = 0; i < count; i++) {
         mCursor.moveToPosition(i);

         synchronized (filepathlist) {
            filepathlist.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            filepathlist2.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
         }

         synchronized (playlist) {
            String view_name = mCursor.getString(mCursor.getColumnIndex(sorting_column_for_view));
            playlist.add(view_name);
         }

         if (filepathlist.size() > playlist.size()) {
            filepathlist.remove(filepathlist.size() - 1);
         } else if (filepathlist.size() < playlist.size()) {
            playlist.remove(playlist.size() - 1);
         }
      }


      filelistView_list = GlobalData.getFileList(GlobalData.display_mode.A2DP_MODE);
      filelistView_list.clear();
      if (playlist.size() > 0) {
         filelistView_list = (ArrayList) playlist.clone();
      }

      Log.e(TAG, "playlist : " + playlist.size());
      Log.e(TAG, "filelistView_list : " + filelistView_list.size());
      Log.e(TAG, "filepathlist : " + filepathlist.size());
      Log.e(TAG, "filepathlist2 : " + filepathlist2.size());

      if (playlist.size() != filepathlist.size()) {
         Log.e(TAG, "playlist : " + playlist);
         Log.e(TAG, "filepathlist : " + filepathlist);
      }
   }


   // album key(key)와 album id(value)를 매핑하는 리스트를 만드는 함수
   static void make_album_list() {
      // The map is created once and then reused. Each call puts every album again, so keys already
      // present get their id overwritten.
      if (m_album_list == null)
         m_album_list = new HashMap<String, Object>();

      String[] cols = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
              MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.Albums.ALBUM_ART};

      Cursor cr = m_cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, null, null, null);
      // The artist- and album-sorted album cursors are used only for the logged counts, and are
      // closed with cr.
      Cursor crArtist = m_cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.Albums.ARTIST);
      Cursor crAlbum = m_cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.Albums.ALBUM);
      Log.e(TAG, "cr count-" + cr.getCount() + " art-" + crArtist.getCount() + " alb-" + crAlbum.getCount());

      for (int i = 0; i < cr.getCount(); i++) {
         cr.moveToPosition(i);

         int id = cr.getInt(cr.getColumnIndex(MediaStore.Audio.Albums._ID));
         String album_key = cr.getString(cr.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
         // String.valueOf turns a null album key into the text "null". The id is stored as a
         // String, which readers parse back with Integer.valueOf.
         m_album_list.put(String.valueOf(album_key), String.valueOf(id));
      }
      cr.close();
      crArtist.close();
      crAlbum.close();
   }

   // Status bar에 album art를 표시하기 위해 사용하는 함수
   void display_album_art() {
      Log.e(TAG, "m_album_list");


      // In selection mode with nothing selected, the art and its frame are hidden.
      if (GlobalData.getCurrentPlaylistMode() == true && getNumSelected() <= 0) {
         //album art bar 를 visible off.
         album_art.setVisibility(album_art.GONE);
         album_art_frame.setVisibility(album_art_frame.GONE);
         return;
      }

      if (mCursor == null || m_album_list == null) {
         return;
      }

      // The art is square. album_art's width is used, or 1 while the view is not yet laid out; a
      // 120-pixel-wide view gives a 120×120 decode. When bChangedFilelist is set, the previous
      // bitmap is shown again.
      if (bChangedFilelist == false) {
         int tmpSize = 1;
         if (album_art != null) {
            if (album_art.getWidth() == 0)
               tmpSize = 1;
            else
               tmpSize = album_art.getWidth();
         }

         // The old bitmap is recycled before decoding. If get_album_art returns null, albumArt_bm
         // becomes null and the art is hidden below.
         if (albumArt_bm != null)
            albumArt_bm.recycle();
         albumArt_bm = get_album_art(filename_index, tmpSize, tmpSize);
      }

      if (albumArt_bm != null) {
         Log.e("a2dp", "album size1 : " + album_art.getWidth() + ", " + album_art.getHeight());
         album_art.setImageBitmap(albumArt_bm);
         album_art.setVisibility(album_art.VISIBLE);
         album_art_frame.setVisibility(album_art_frame.VISIBLE);
         Log.e("a2dp", "album size1 : " + album_art.getWidth() + ", " + album_art.getHeight());
      } else {
         if (album_art != null)
            album_art.setVisibility(album_art.GONE);
         if (album_art_frame != null)
            album_art_frame.setVisibility(album_art_frame.GONE);
      }
   }

   // Artist, Album에 해당하는 album art의 id를 parent cursor를 이용하여 얻어오는 함수
   // 파라미터로 parent mode(artist, album)과 current cursor에서의 cursor index를 넘겨준다
   public long get_album_art_albumid(GlobalData.a2dp_sort_mode mode, int index) {
      long ret = -1;
      Cursor tmpCursor = null;
      int num = index;

      // Only ARTIST and ALBUM assign tmpCursor. A list index is turned into a cursor row through
      // the matching array, and an index past the array returns -1.
      if (mode == GlobalData.a2dp_sort_mode.ARTIST) {
         if (ArtistArray.size() <= index)
            return ret;
         num = ArtistArray.get(index);
         tmpCursor = mCursorArtist;
      } else if (mode == GlobalData.a2dp_sort_mode.ALBUM) {
         if (AlbumArray.size() <= index)
            return ret;
         num = AlbumArray.get(index);
         tmpCursor = mCursorAlbum;
      }

      tmpCursor.moveToPosition(num);
      String album_key = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
      String album_list_key = (String) m_album_list.get(album_key);

      // -1 also covers an album key that make_album_list did not record.
      if (album_list_key != null)
         ret = Integer.valueOf(album_list_key);
      else
         ret = -1;

      return ret;
   }

   // File List를 표시할 때, album art를 얻어오기 위한 함수. 이 경우는 child에서의 동작
   // 파라미터로 parent mode(artist, album)과 current cursor에서의 cursor index를 넘겨준다
   public Bitmap get_album_art_for_list(GlobalData.a2dp_sort_mode mode, int index, int width, int height) {
      Bitmap bitmap;
      Cursor tmpCursor = null;
      int num = index;

      // Same index-to-row mapping as get_album_art_albumid. The art comes from getCachedArtwork,
      // which decodes at a fixed 50×50, so the width and height arguments do not change the
      // result.
      if (mode == GlobalData.a2dp_sort_mode.ARTIST) {
         if (ArtistArray.size() <= index)
            return null;
         num = ArtistArray.get(index);
         tmpCursor = mCursorArtist;
      } else if (mode == GlobalData.a2dp_sort_mode.ALBUM) {
         if (AlbumArray.size() <= index)
            return null;
         num = AlbumArray.get(index);
         tmpCursor = mCursorAlbum;
      }

      // Returns null when the mode gave no cursor, the row is outside the cursor, or the album map
      // is missing.
      if (tmpCursor == null) {
         Log.e(TAG, "get_album_art_for_list 1");
         bitmap = null;
      } else if (num < 0 || num >= tmpCursor.getCount()) {
         Log.e(TAG, "get_album_art_for_list 2");
         bitmap = null;
      } else if (m_album_list == null) {
         Log.e(TAG, "get_album_art_for_list 3");
         bitmap = null;
      } else {
         tmpCursor.moveToPosition(num);
         //TODO:아래 String값 null 처리 필요!!
         String album_key = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
         String album_list_key = (String) m_album_list.get(album_key);
         if (album_list_key == null) {
            bitmap = null;
         } else {
            int id = Integer.valueOf(album_list_key);
            bitmap = getCachedArtwork(id);
         }
      }
      return bitmap;
   }
   // 현재 재생 목록(filepathlist)의 index에 해당하는 album art
   // 파라미터로 재생 목록의 index와 원하는 bitmap 크기를 넘겨준다
   public Bitmap get_album_art(int index, int width, int height) {
      Bitmap bitmap;
      // index is a playing-list index. It must be non-negative and below filepathlist's size, read
      // under its lock, before the row is looked up.
      if (mCursor == null || m_album_list == null)
         bitmap = null;
      else if (index < 0)
         bitmap = null;
      else {
         int nr_filepathlist;
         // Only the size is read under the lock. The row lookup in cursorRow takes the lock again.
         synchronized (filepathlist) {
            nr_filepathlist = filepathlist.size();
         }

         if (index >= nr_filepathlist) {
            bitmap = null;
         } else {
            Cursor tmpCursor = getCursor();

            Log.e(TAG, "index : " + index + " / childCursorPositionForA2DP : " + childCursorPositionForA2DP);
            // Art for playlist index i comes from its row of the current sort-mode cursor.
            tmpCursor.moveToPosition(cursorRow(tmpCursor, index));
            String album_key = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
            String album_list_key = (String) m_album_list.get(album_key);
            if (album_list_key == null) {
               bitmap = null;
            } else {
               int id = Integer.valueOf(album_list_key);
               bitmap = getBitmapImage(id, width, height);
            }
         }
      }
      if (mCursor == null || m_album_list == null || index < 0) {
         Log.e(TAG, "get album 2");
      }
      return bitmap;
   }

   // cache로부터 album art를 얻어내기 위한 함수
   public Bitmap getCachedArtwork(int artIndex) {
      // The cache lock is held only for lookups and inserts, and decoding happens outside it. A
      // failed decode is not cached, so it is tried again on the next call.
      Bitmap d;
      synchronized (sArtCache) {
         d = sArtCache.get(artIndex);
      }
      if (d == null) {
         int w = 50;
         int h = 50;
         d = getBitmapImage(artIndex, w, h);
         if (d != null) {
            // If another thread cached this id while this one was decoding, the stored bitmap wins
            // and is returned, so the cache never holds two bitmaps for one id.
            synchronized (sArtCache) {
               Bitmap value = sArtCache.get(artIndex);
               if (value == null) {
                  sArtCache.put(artIndex, d);
               } else {
                  d = value;
               }
            }
         }
      }
      return d;
   }

   // MediaStore로부터 album art를 얻어내기 위한 함수. 이때 얻어낸 album art는 bitmap으로 scale하여 리턴한다.
   public Bitmap getBitmapImage(int id, int w, int h) {
      // Returns null when the art cannot be opened or decoded. Otherwise it returns a bitmap
      // scaled to exactly w×h, with the aspect ratio not kept.
      ContentResolver res = getCurActivity().getContentResolver();
      Bitmap b = null;
      BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
      Uri uri = ContentUris.withAppendedId(sArtworkUri, id);
      if (uri != null) {
         ParcelFileDescriptor fd = null;
         try {
            fd = res.openFileDescriptor(uri, "r");

            // The first decode reads only the image size, so sampleSize can be chosen before any
            // pixels are allocated.
            int sampleSize = 1;
            // Compute the closes power of 2 that will result in the output
            // being approximately the requested size
            sBitmapOptionsCache.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
            int nextWidth = sBitmapOptionsCache.outWidth >> 1;
            int nextHeight = sBitmapOptionsCache.outHeight >> 1;

            // Halves while both halves still exceed the target. For a 1000×800 source and 120×120:
            // 500×400 gives sample 2, 250×200 gives sample 4, and at 125×100 the height fails, so
            // sample 4 decodes about 250×200.
            while (nextWidth > w && nextHeight > h) {
               sampleSize <<= 1;
               nextWidth >>= 1;
               nextHeight >>= 1;
            }
            sBitmapOptionsCache.inSampleSize = sampleSize;

            sBitmapOptionsCache.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4.
            sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
            sBitmapOptionsCache.inDither = false;    // Disable Dithering mode
            sBitmapOptionsCache.inScaled = true;

            b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
            // The sampled image is stretched to exactly w×h, without filtering, unless it already
            // has that size. The intermediate bitmap is then recycled.
            if (b != null && (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h)) {
               Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, false);
               b.recycle();
               b = tmp;
            }

            // Any exception in the try block leaves b null.
            if (fd != null) {
               fd.close();
               System.gc();
            }
         } catch (FileNotFoundException e) {
            b = null;
            if (fd != null) {
               try {
                  fd.close();
               } catch (IOException e1) {
               }
            }
         } catch (Exception e) {
            b = null;
            if (fd != null) {
               try {
                  fd.close();
               } catch (IOException e1) {
               }
            }
         } finally {
            if (fd != null) {
               try {
                  fd.close();
               } catch (IOException e) {
               }
            }
         }
      }
      return b;
   }

   void delFilelist(int idx) { //재생 리스트에서 지정 파일항목을 삭제하는 함수
      // The view list is guarded by the playlist lock, and the path lists by their own lock.
      // Indexes outside a list leave that list unchanged. playlist itself is not shortened, so
      // after a removal getFilelistSize can exceed filepathlist's size.
      synchronized (playlist) {
         if (idx >= 0 && idx <= filelistView_list.size() - 1) {
            filelistView_list.remove(idx);
         }
      }

      int nr_filepathlist;

      // Both path lists lose the same index so that they stay aligned.
      synchronized (filepathlist) {
         if (idx >= 0 && idx <= filepathlist.size() - 1) {
            filepathlist.remove(idx);
            filepathlist2.remove(idx);
         }
         nr_filepathlist = filepathlist.size();
      }

      // If the current index is past the new last entry, it resets to 0. For example, deleting
      // from a 3-item list leaves 2 items, and any index >= 2 becomes 0.
      if( filename_index >= nr_filepathlist ) {
         filename_index = 0;
      }
   }

   //오디오의 data를 플레이어에 삽입하고 플레이어 관련 label을 변경
   boolean LoadMedia(int idx) {
      Log.e("a2dp", "LoadMedia : " + idx);

      // Returns false without touching the player for a missing list, a negative index or an index
      // at or past the end.
      if (filepathlist == null || idx < 0)
      {
         Log.e("a2dp", "filepathlist == null || idx==0");
         return false;
      }

      int nr_filepathlist;

      synchronized (filepathlist) {
         nr_filepathlist = filepathlist.size();
      }

      if (idx >= nr_filepathlist)
         return false;

      // The labels and the bar are zeroed before loading, so a failed load leaves them at zero.
      changeTotalTimeLabel(0); //UI Action
      changeCurrentTimeLabel(0); //UI Action
      time_seekbar.setProgress(0); //UI Action
      changePlayStautsLabel(false); //UI Action

      // Set mediaplayer's DataSourcePath and prepare.
      String path;
      synchronized (filepathlist) {
         path = filepathlist.get(idx);
         Log.e("a2dp", "path : " + path);
      }

      try {
         mPlayer.setDataSource(path);
      } catch (IllegalArgumentException e) {
         // Unusable paths (bad argument or I/O error) are removed from the lists, and the entry
         // that takes their place is loaded instead, so no caller starts a player left idle. A
         // state error leaves the list as it is.
         delFilelist(idx);
         Log.e("a2dp", "catch (IllegalArgumentException e)");
         // Each retry runs with one entry fewer, and delFilelist may have reset filename_index to
         // 0. The recursion therefore ends at the latest when the list is empty and the size check
         // returns false.
         return LoadMedia(filename_index);
      } catch (IllegalStateException e) {
         Log.e("a2dp", "catch (IllegalStateException e)");
         return false;
      } catch (IOException e) {
         delFilelist(idx);
         Log.e("a2dp", "catch (IOException e)");
         return LoadMedia(filename_index);
      }


      // Synchronous prepare. On failure, the title, artist and duration are not updated.
      if (Prepare() == false) {
         Log.e("a2dp", "if (Prepare() == false) ");
         return false;
      }

      Log.e("a2dp", " --- change : " + idx);
      changeFileName(idx);
      changeArtist(idx);
      GlobalData.setCurrentPlayingFileName(getFileName(idx), GlobalData.display_mode.A2DP_MODE);

      // The bar is in milliseconds and the total label in seconds; a 215000 ms track shows 215.
      time_seekbar.setMax(mPlayer.getDuration());
      changeTotalTimeLabel(mPlayer.getDuration() / 1000);

      return true;
   }

   boolean Prepare() { //플레이어 prepare함수
      boolean ret = false;

      // Both exceptions are absorbed and reported only as false.
      try {
         mPlayer.prepare();
         ret = true;
      } catch (IllegalStateException e) {
      } catch (IOException e) {
      }

      return ret;
   }


   void changePlayStautsLabelEx() {
            // The label is set from the player first, because playPauseIcon decides the icons from
            // the label text.
            if (mPlayer.isPlaying()) {
               this.changePlayStautsLabel(true);
            } else {
               this.changePlayStautsLabel(false);
            }
      playPauseIcon();
   }

   // Playlist에서 다음, 또는 이전으로 가기 위해 filename_index를 변경하는 함수
   // index 값에 대한 가중치로 +1(Next track), -1(Back track) 값을 넘겨준다.
   void changeFilenameIndexForChangedFilelist(int next) {
      // Keeps the current index when a repeat-one mode is active in selection mode, the list is
      // unchanged and the current entry is selected. The same track then plays again.
      if ((GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.REPEAT_ONE ||
              GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE) &&
              true == GlobalData.getCurrentPlaylistMode() &&
              false == bChangedFilelist &&
              IsSelected(filename_index)) {
         return;
      }

      int nr_filepathlist;
      synchronized (filepathlist) {
         nr_filepathlist = filepathlist.size();

         // An empty list leaves filename_index unchanged.
         if (nr_filepathlist <= 0)
            return;
      }

      // In these shuffle modes a random index is chosen first, and the +1 or -1 step below is
      // still applied to it. For example, with 5 entries, a draw of 4 moves forward to 0.
      if ((GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_ALL) ||
              (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_FOLDER) ||
              (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_PLAYLIST) ||
              (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ALL) ||
              (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE)) {
         Log.e(TAG, "random" + GlobalData.getCurrentRepeatModeForA2dpMode());
         Random rd = new Random(System.currentTimeMillis());
         // A new generator seeded with the current time is used on each call; nextInt gives 0 to
         // n-1.
         filename_index = rd.nextInt(nr_filepathlist);
      } else {
         Log.e(TAG, "NOT random " + GlobalData.getCurrentRepeatModeForA2dpMode());
      }

      // The name at the old index is read before any reset, so it can be compared with
      // filename_selected.
      String filename;
      synchronized (playlist) {
         filename = playlist.get(filename_index);
      }

      if (next >= 0) {
         // After a sort change, counting restarts at 0. If the entry at the old index is the
         // selected file, it is skipped, so forward gives 1 and back gives the last index.
         // Otherwise the index wraps: with 5 entries, 4 goes to 0 forward and 0 goes to 4 back.
         if (bChangedFilelist == true) {
            bChangedFilelist = false;

            filename_index = 0;

            if (filename_selected.equals(filename)) {
               filename_index = (filename_index >= (nr_filepathlist - 1)) ? 0 : filename_index + 1;
            }
         } else {
            filename_index = (filename_index >= (nr_filepathlist - 1)) ? 0 : filename_index + 1;
         }

         // In selection mode the index moves on to the next selected entry, checking at most one
         // full round. If none is selected it falls back to 0.
         if (true == GlobalData.getCurrentPlaylistMode()) {
            for (int i = 0; i < (nr_filepathlist) && !IsSelected(filename_index); i++) {
               filename_index = (filename_index >= (nr_filepathlist - 1)) ? 0 : filename_index + 1;
            }
            if (!IsSelected(filename_index)) {
               filename_index = 0;
            }
         }
      } else {
         if (bChangedFilelist == true) {
            bChangedFilelist = false;

            filename_index = 0;

            if (filename_selected.equals(filename)) {
               filename_index = (filename_index <= 0) ? (nr_filepathlist - 1) : filename_index - 1;
            }
         } else {
            filename_index = (filename_index <= 0) ? (nr_filepathlist - 1) : filename_index - 1;
         }

         if (true == GlobalData.getCurrentPlaylistMode()) {
            // The backward search allows one extra step (n+1 checks) before falling back to 0.
            for (int i = 0; i <= (nr_filepathlist) && !IsSelected(filename_index); i++) {
               filename_index = (filename_index <= 0) ? (nr_filepathlist - 1) : filename_index - 1;
            }
            if (!IsSelected(filename_index)) {
               filename_index = 0;
            }
         }
      }
   }
   //java media player 리스너 모음
   MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
      // Every track end comes here, since looping is off.
      public void onCompletion(MediaPlayer mp) {
         A2DPPlay.this.nextPlay(mp);
      }
   };

   MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {

      @Override
      public void onSeekComplete(MediaPlayer mp) {
      }

   };
   //리모트 제어 시 다음 곡으로 이동하여 재생.
   static void nextPlayRemote(MediaPlayer mp) {
      Log.e("a2dp", "nextPlayRemote-------------");

      // The remote path updates no labels. It advances the index stored in GlobalData, then starts
      // the player whatever LoadMediaRemote returned.
      changeFilenameIndexForChangedFilelistRemote(1);
      // reset() returns the player to idle, as setDataSource in LoadMediaRemote requires.
      mp.reset();
      LoadMediaRemote(filename_index);
      Log.e("a2dp", "loadmedia --- 1 / "+filename_index);
      mp.start();
   }
   //리모트 제어 시 이전 곡으로 이동하여 재생.
   static void backPlayRemote(MediaPlayer mp) {
      Log.e("a2dp", "backPlayRemote-------------");
      changeFilenameIndexForChangedFilelistRemote(-1);
      mp.reset();
      LoadMediaRemote(filename_index);
      Log.e("a2dp", "loadmedia --- 2 / " + filename_index);
      mp.start();
   }

   static void exitChild() {
      // Clears only the file-list offsets and the three arrays. The A2DP offsets are kept, so
      // lookups for the track that is playing still map to the right rows.
      childCursorPositionForFileList = 0;
      childListSizeForFileList = 0;

      ArtistArray.clear();
      AlbumArray.clear();
      PlaylistArray.clear();
   }

   /**
    * Rebuilds the parent list for the list sort mode. In PLAYLLIST mode, a new Playlists cursor is
    * opened and closed on every call.
    */
   static void changeCursor() {
      Log.e(TAG, "changeCursor");
      GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_list_sorting();
      Cursor tmpCursor;
      String sorting_column_for_view;
      // ARTIST and ALBUM reuse the shared static cursors. PLAYLLIST opens its own Playlists
      // cursor, which is closed after the loop.
      switch (mode) {
         case ARTIST: {
            tmpCursor = mCursorArtist;
            sorting_column_for_view = MediaStore.Audio.Media.ARTIST;

            break;
         }
         case ALBUM: {
            tmpCursor = mCursorAlbum;
            sorting_column_for_view = MediaStore.Audio.Media.ALBUM;
            break;
         }
         case PLAYLLIST: {
            sorting_column_for_view = MediaStore.Audio.Playlists.NAME;
            tmpCursor = m_cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
            Log.e(TAG, "changeCursor - plist");
            break;
         }
         default: { // 타이틀 순
            tmpCursor = mCursor;
            sorting_column_for_view = MediaStore.Audio.Media.TITLE;
            break;
         }
      }

      int count = tmpCursor.getCount();
      Log.e(TAG, "count : " + count);
      filelistView_list = GlobalData.getFileList(GlobalData.display_mode.A2DP_MODE);
      filelistView_list.clear();

      int num = 0;
      ArtistArray.clear();
      AlbumArray.clear();
      PlaylistArray.clear();

      for (int i = 0; i < count; i++) {
         tmpCursor.moveToPosition(i);
         synchronized (filelistView_list) {
            String view_name = tmpCursor.getString(tmpCursor.getColumnIndex(sorting_column_for_view));
            // Index 0 is the recently-added entry with id -1, so list index k maps to Playlists
            // row k-1. enterChild and compareLastPlay rely on that offset.
            if (mode == GlobalData.a2dp_sort_mode.PLAYLLIST) {
               if (i == 0) {
                  filelistView_list.add("Recent Added Files");
                  PlaylistArray.add((long) -1);
               }
               filelistView_list.add(view_name);
               PlaylistArray.add(tmpCursor.getLong(tmpCursor.getColumnIndex(MediaStore.Audio.Playlists._ID)));
            } else if (mode == GlobalData.a2dp_sort_mode.ARTIST || mode == GlobalData.a2dp_sort_mode.ALBUM) {
               // Names are added only when they differ from the last name added, and the cursor is
               // sorted by that column. Artists X,X,Y therefore give the list [X,Y] and
               // ArtistArray [0,2], the first row of each group.
               if (num <= 0) {
                  filelistView_list.add(view_name); //첫항목은 무조건 add. 중복된 항목이 add 되는 것을 방지.
                  Log.e(TAG, "FIRST ADD");
                  if (mode == GlobalData.a2dp_sort_mode.ARTIST)
                     ArtistArray.add(i);

                  if (mode == GlobalData.a2dp_sort_mode.ALBUM)
                     AlbumArray.add(i);

                  num++;
               } else {
                  if (!view_name.equals(filelistView_list.get(num - 1))) { //직전 항목과 다를 때에만 add
                     filelistView_list.add(view_name);
                     if (mode == GlobalData.a2dp_sort_mode.ARTIST)
                        ArtistArray.add(i);

                     if (mode == GlobalData.a2dp_sort_mode.ALBUM)
                        AlbumArray.add(i);

                     num++;
                  }
               }
            } else {
               filelistView_list.add(view_name);
            }
         }
      }

      Log.e(TAG, "count : " + count);
      // Only the playlist cursor is owned here; the others are shared statics and stay open.
      if (mode == GlobalData.a2dp_sort_mode.PLAYLLIST) tmpCursor.close();
      sendMessageToA2DPFileList(A2DPFileList.MESSAGE_REFRESH_LIST);
   }

   static void sendMessageToA2DPFileList(int msg_num) {
      Mode curMode = GlobalData.getMode(GlobalData.display_mode.A2DP_FILELIST_MODE);
      // Nothing is sent if the file-list mode has not been created.
      if (curMode != null) {
         Log.e(TAG, "send msg!!!!!");
         Message msg = curMode.getHandler().obtainMessage(msg_num);
         curMode.getHandler().sendMessage(msg);
      }
   }


   //FileList에서 부모 항목(Artist, Album, Playlist)을 선택했을 때 child 목록을 만드는 함수.
   static void enterChild(int position) {
      Cursor tmpCursor;
      Log.e(TAG, "enterChild");

      // The selected parent name is read before the list is cleared, since the same list is
      // refilled with the children below.
      String selectedPosition = A2DPPlay.filelistView_list.get(position);
      GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_list_sorting();

      childCursorPositionForFileList = 0;
      childListSizeForFileList = 0;

      GlobalData.setSaveSortPosition(position);

      // The arrays must still hold changeCursor's parent rows for this sort mode, because they are
      // read here and then cleared and refilled with child rows.
      if (mode == GlobalData.a2dp_sort_mode.ALBUM && AlbumArray.size() >= position) {
         tmpCursor = mCursorAlbum;
         childCursorPositionForFileList = AlbumArray.get(position);
      } else if (mode == GlobalData.a2dp_sort_mode.ARTIST && ArtistArray.size() >= position) {
         tmpCursor = mCursorArtist;
         childCursorPositionForFileList = ArtistArray.get(position);
      } else if (mode == GlobalData.a2dp_sort_mode.PLAYLLIST && PlaylistArray.size() >= position) {
         Log.e(TAG, "enterChild - PlaylistArray");
         if (playListCursor != null) playListCursor.close();

         // Position 0 is the recently-added entry, and any other position is a playlist id from
         // PlaylistArray. Two identical cursors are opened: tmpCursor fills the list and is
         // closed, while playListCursor stays open for playback.
         if (position != 0) {
            tmpCursor = m_cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    PlaylistArray.get(position)), null, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);

            playListCursor = m_cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    PlaylistArray.get(position)), null, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
         } else {
            // Same 14-day window as compareLastPlay (1,209,600 seconds before now, against
            // DATE_ADDED in seconds).
            int X = 3600 * 24 * 14;
            String where = MediaStore.Audio.Media.DATE_ADDED + ">" + (System.currentTimeMillis() / 1000 - X);
            tmpCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.TITLE_KEY);
            playListCursor = m_cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.TITLE_KEY);
         }

      } else {
         return;
      }

      int count = tmpCursor.getCount();
      filelistView_list = GlobalData.getFileList(GlobalData.display_mode.A2DP_MODE);
      filelistView_list.clear();

      ArtistArray.clear();
      AlbumArray.clear();
      PlaylistArray.clear();

      String view_name = null;
      String target_name = null;
      if (mode != GlobalData.a2dp_sort_mode.PLAYLLIST) {
         // Starts at the group's first row and stops at the first row whose name differs. For
         // example, with AlbumArray [0,3,7] and position 1, rows 3 to 6 are listed if they share
         // the album, and the size becomes 4.
         for (int i = childCursorPositionForFileList; i < count; i++) {
            tmpCursor.moveToPosition(i);

            synchronized (filelistView_list) {
               if (mode == GlobalData.a2dp_sort_mode.ALBUM)
                  target_name = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
               else if (mode == GlobalData.a2dp_sort_mode.ARTIST)
                  target_name = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

               // Titles of matching rows are shown, and each row is recorded in ArtistArray or
               // AlbumArray, so list index j maps to row childCursorPositionForFileList + j.
               if (selectedPosition.equals(target_name) == true) {
                  view_name = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                  Log.e(TAG, "view_name : " + view_name);

               } else {
                  Log.e(TAG, "enterChild 7");
                  break;
               }

               Log.e(TAG, "enterChild 8 :" + view_name);
               filelistView_list.add(view_name);
               childListSizeForFileList++;

               if (mode == GlobalData.a2dp_sort_mode.ARTIST)
                  ArtistArray.add(i);

               if (mode == GlobalData.a2dp_sort_mode.ALBUM)
                  AlbumArray.add(i);
            }
         }
      } else {
         // Every member row is listed as "artist - title", and column 0 of the row goes into
         // PlaylistArray.
         for (int i = 0; i < count; i++) {
            tmpCursor.moveToPosition(i);
            synchronized (filelistView_list) {
               view_name = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) + " - " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
               Log.e(TAG, "view_name : " + view_name);
               filelistView_list.add(view_name);
               PlaylistArray.add(tmpCursor.getLong(0));
            }
         }
         tmpCursor.close();
      }
      sendMessageToA2DPFileList(A2DPFileList.MESSAGE_REFRESH_LIST);
   }


   //A2DP Mode에서 File List모드를 거쳐서 Play모드로 오게 되었을 때의 함수.
   static void selectFileInChild(int position) {

      // The group's offset and size become the playing mapping, and the list sort becomes the
      // playing sort, so getCursor and cursorRow read the cursor the paths came from.
      childCursorPositionForA2DP = childCursorPositionForFileList;
      childListSizeForA2DP = childListSizeForFileList;
      GlobalData.setA2dp_sorting(GlobalData.getA2dp_list_sorting());
      // Only pauses. The new track is loaded later by MESSAGE_PLAY_SELECTION, which resets the
      // player.
      if (mPlayer.isPlaying()) {
         mPlayer.pause();
      }

      playlist.clear();
      // playlist becomes a copy of the child list being shown, so playlist index i is the child
      // entry i the user saw.
      if (filelistView_list.size() > 0) {
         playlist = (ArrayList) filelistView_list.clone();
      }

      Log.e(TAG, "playlist : " + playlist);
      Cursor tmpCursor = null;
      GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_sorting();
      // position is only range-checked here. Sort modes not listed return after playlist has been
      // replaced, leaving filepathlist as it was.
      if (mode == GlobalData.a2dp_sort_mode.ALBUM && AlbumArray.size() >= position) {
         tmpCursor = mCursorAlbum;
      } else if (mode == GlobalData.a2dp_sort_mode.ARTIST && ArtistArray.size() >= position) {
         tmpCursor = mCursorArtist;
      } else if (mode == GlobalData.a2dp_sort_mode.PLAYLLIST && PlaylistArray.size() >= position) {
         tmpCursor = playListCursor;
      } else if (mode == GlobalData.a2dp_sort_mode.TITLE) {
         tmpCursor = mCursor;
         childCursorPositionForA2DP = 0;
         childListSizeForA2DP = 0;
      } else {
         return;
      }

      synchronized (filepathlist) {
         filepathlist.clear();
         filepathlist2.clear();
      }

      // Playlist and title modes copy every row, so path i is row i (offsets 0). Album and artist
      // copy only the group's rows.
      if (mode == GlobalData.a2dp_sort_mode.PLAYLLIST || mode == GlobalData.a2dp_sort_mode.TITLE) {
         for (int i = 0; i < tmpCursor.getCount(); i++) {
            tmpCursor.moveToPosition(i);
            synchronized (filepathlist) {
               filepathlist.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
               filepathlist2.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            }
         }
      } else {
         // For example, offset 3 and size 4 copy rows 3 to 6, so path i is row 3 + i, matching
         // cursorRow.
         for (int i = childCursorPositionForA2DP; i < childCursorPositionForA2DP + childListSizeForA2DP; i++) {
            tmpCursor.moveToPosition(i);
            synchronized (filepathlist) {
               filepathlist.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
               filepathlist2.add(tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
               Log.e(TAG, "filepathlist : " + tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            }
         }
      }
   }

   /**
    * Static counterpart of LoadMedia for remote control. It has no label updates and no removal or
    * retry: any failure simply returns false.
    */
   static boolean LoadMediaRemote(int idx) {
      Log.e("a2dp", "LoadMediaRemote : " + idx);
      Log.e("a2dp", "filepathlist" + filepathlist);
      if (filepathlist == null || idx < 0)
         return false;

      int nr_filepathlist;

      synchronized (filepathlist) {
         nr_filepathlist = filepathlist.size();
      }

      if (idx >= nr_filepathlist)
         return false;

      boolean LoadSuccess = false;
      String path;
      synchronized (filepathlist) {
         path = filepathlist.get(idx);
      }

      // The player must already be reset to idle; otherwise setDataSource throws
      // IllegalStateException and false is returned.
      try {
         mPlayer.setDataSource(path);
      } catch (IllegalArgumentException e) {
         Log.e("a2dp", "catch (IllegalArgumentException e)");
         return false;
      } catch (IllegalStateException e) {
         Log.e("a2dp", "catch (IllegalStateException e)");
         return false;
      } catch (IOException e) {
         Log.e("a2dp", "catch (IOException e)");
         return false;
      }

      try {
         mPlayer.prepare();
         LoadSuccess = true;
      } catch (IllegalStateException e) {
      } catch (IOException e) {
      }

      return LoadSuccess;
   }

   static void changeFilenameIndexForChangedFilelistRemote(int next) {
      // Starts from the index stored in GlobalData, not from filename_index, and writes the result
      // to both at the end.
      int index = GlobalData.getCurrentFileIndex(GlobalData.display_mode.A2DP_MODE);

      // REPEAT_ONE keeps the index, but SHUFFLE_RPT_ONE still draws a random one below.
      if ((GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.REPEAT_ONE)) {
         return;
      }

      int nr_filepathlist;
      synchronized (filepathlist) {
         nr_filepathlist = filepathlist.size();

         if (nr_filepathlist <= 0)
            return;
         // Here the random draw is the final index, without the extra step the non-remote version
         // applies. SHUFFLE_FOLDER and SHUFFLE_PLAYLIST take the sequential path.
         if (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_ALL
                 || GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ALL
                 || GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE) {
            Log.e("a2dp", "change--------------5 shuffle all");
            Random rd = new Random(System.currentTimeMillis());
            index = rd.nextInt(nr_filepathlist);
         } else {
            if (next >= 0) {
               Log.e("a2dp", "change--------------6 input >= 0");
               if (bChangedFilelist == true) {
                  Log.e("a2dp", "change--------------7 bChanged fileList");
                  bChangedFilelist = false;

                  index = 0;
               } else {
                  Log.e("a2dp", "change--------------8-1 NORMAL NEXT : " + index);
                  index = (index >= (nr_filepathlist - 1)) ? 0 : index + 1;
                  Log.e("a2dp", "change--------------8-2 NORMAL NEXT : " + index);
               }

               // n single steps around a list of n entries bring the index back to where it was.
               // With 5 entries, index 2 stays 2 after this loop.
               if (true == GlobalData.getCurrentPlaylistMode()) {
                  Log.e("a2dp", "change--------------9 ??????");
                  for (int i = 0; i < (nr_filepathlist); i++) {
                     index = (index >= (nr_filepathlist - 1)) ? 0 : index + 1;
                  }
               }
            } else {
               Log.e("a2dp", "change--------------10 : inpubt -1");
               if (bChangedFilelist == true) {
                  Log.e("a2dp", "change--------------11 bChanged fileList");
                  bChangedFilelist = false;

                  index = 0;
               } else {
                  Log.e("a2dp", "change--------------12 NORMAL BACK");
                  index = (index <= 0) ? (nr_filepathlist - 1) : index - 1;
               }

               // This loop takes n+1 steps back, one more than the list size. With 5 entries,
               // index 2 after the first step back becomes 1 and then 0.
               if (true == GlobalData.getCurrentPlaylistMode()) {
                  Log.e("a2dp", "change--------------13 ?????");
                  for (int i = 0; i <= (nr_filepathlist); i++) {
                     index = (index <= 0) ? (nr_filepathlist - 1) : index - 1;
                  }
               }
            }
         }
      }
      GlobalData.setCurrentFileIndex(index, GlobalData.display_mode.A2DP_MODE);
      filename_index = index;
   }

   //미디어파일 플레이를 위한 삽입 함수.리스너에 속한 내부 실행이 종료되었을 시에 동작.
   void nextPlay(MediaPlayer mp) {
      Log.e("a2dp", "-----------------------nextPlay");

      // Three outcomes. With nothing selected in selection mode, playback stops and the labels are
      // blanked. At the last entry with REPEAT_OFF, entry 0 is loaded without starting. Otherwise
      // the next track is loaded and started. For example, 5 entries at index 4 with REPEAT_OFF
      // load entry 0 paused.
      int nr_filepathlist;
      synchronized (filepathlist) {
         nr_filepathlist = filepathlist.size();
      }

      //선택된 곡이 없을때 동작
      if (GlobalData.getCurrentPlaylistMode() == true && getNumSelected() <= 0) {
         mp.stop();
         changeTotalTimeLabel(0);
         changeCurrentTimeLabel(0);
         changePlayStautsLabel(false);
         changeFileName(" ");
         changeArtist(" ");
      } else if ((filename_index + 1) == nr_filepathlist
              && GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.REPEAT_OFF) { // A2DP Mode에서 Repeat All, One 이 아닌경우
         // The list wraps to its start, but mp.start() is not called, so playback halts there.
         filename_index = 0;

         GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
         GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);
         mp.reset();
         LoadMedia(filename_index);
         Log.e("a2dp", "loadmedia --- 3 / " + filename_index);

         changePlayStautsLabelEx();

      } else if (nr_filepathlist > 0) {
         // Outside selection mode, the repeat-one modes skip the index change so the same track
         // reloads. In selection mode the index function itself decides whether to stay.
         if (!(GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.REPEAT_ONE ||
                 GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE)
                 || true == GlobalData.getCurrentPlaylistMode()) {
            changeFilenameIndexForChangedFilelist(1);
         }

         // reset and start
         GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
         GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);
         // Reset to idle so LoadMedia can set the new source.
         mp.reset();

         LoadMedia(filename_index);
         Log.e("a2dp", "loadmedia --- 4 / " + filename_index);
         mp.start();
         changePlayStautsLabelEx();
      } else
         mp.stop();
   }

   //화면 재표시 시 현재 곡 정보를 표시하고, 재생 중이 아니면 현재 곡을 로드하여 재생
   @Override
   void display_resume() {
      Log.e("a2dp", "displayResume");
      // The labels are refreshed first from filename_index.
      super.display_resume();

      changeArtist();
      changeFileName();

      // Set current play list information.
      if (mPlayer != null) {
         Log.e("a2dp", "displayResume 0");
         // Loads and starts only when the player is idle and this is not a redisplay; a redisplay
         // only refreshes labels.
         if (!mPlayer.isPlaying() && GlobalData.a2dpRedisplay != true) {
            Log.e("a2dp", "displayResume 1");
            // reset() runs only when getFirstA2dp() is not true, and setFirstA2dp() is called just
            // before it.
            if (GlobalData.getFirstA2dp() != true) {
               Log.e("a2dp", "displayResume 2");
               GlobalData.setFirstA2dp();
               mPlayer.reset();
            }

            Log.e("a2dp", "displayResume 3");
            boolean loadResult = LoadMedia(filename_index);
            Log.e("a2dp", "loadmedia --- 5 / " + filename_index);
            if (loadResult != true) {
               if (GlobalData.getFirstA2dp() == true) {
                  Log.e("a2dp", "displayResume 4");
                  GlobalData.setFirstA2dp();
               }
            }

            // start() is called even when LoadMedia returned false.
            mPlayer.start();
         }

         GlobalData.a2dpRedisplay = false;
         changePlayStautsLabelEx();
      } else {
         Log.e("a2dp", "displayResume 6");
      }

      //플레이 status에 따른 label 변경
      if (mPlayer.isPlaying()) {
         play_status_label.setText(PLAY_STATUS_LABEL);
      } else {
         play_status_label.setText(PAUSE_STATUS_LABEL);
      }
   }

   void loadResourcesForPlaying(){
      // Binds the fields inherited from Play to this screen's view ids. Every later use of these
      // buttons and labels depends on this having run.
      quit_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_quit_btn);

      eq_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_eq_icon);
      eq_status_label = (TextView) this.getCurView().findViewById(R.id.a2dp_eq_status);

      left_arrow = (ImageButton) this.getCurView().findViewById(R.id.a2dp_left_arrow);
      right_arrow = (ImageButton) this.getCurView().findViewById(R.id.a2dp_right_arrow);

      play_pause_btn = (ImageButton) this.getCurView().findViewById(R.id.a2dp_play_pause_btn);

      play_icon = (ImageView) this.getCurView().findViewById(R.id.a2dp_play_icon);
      pause_icon = (ImageView) this.getCurView().findViewById(R.id.a2dp_pause_icon);

      album_art = (ImageView) this.getCurView().findViewById(R.id.a2dp_album_art);
      album_art_frame = (ImageView) this.getCurView().findViewById(R.id.a2dp_album_art_frame);

      filename_label = (TextView) this.getCurView().findViewById(R.id.a2dp_filename);
      artist_label = (TextView) this.getCurView().findViewById(R.id.a2dp_artist);
      play_status_label = (TextView) this.getCurView().findViewById(R.id.a2dp_play_status);
      repeat_status_label = (TextView) this.getCurView().findViewById(R.id.a2dp_repeat_status);
      list_btn = (ImageView) this.getCurView().findViewById(R.id.a2dp_list_icon);

      current_time_label = (TextView) this.getCurView().findViewById(R.id.a2dp_current_time);
      total_time_label = (TextView) this.getCurView().findViewById(R.id.a2dp_total_time);

      time_seekbar = (SeekBar) this.getCurView().findViewById(R.id.a2dp_time_seek_bar);

      reloadVolumeResource();

      progressbar = (ProgressBar) this.getCurView().findViewById(R.id.a2dp_progressbar);
   }



   // get the file name of cursor from index
   String getFileName(int index) {
      // Returns the TITLE column of the track's cursor row, not a file name; the path is in
      // filepathlist. Returns null for a negative index, a missing cursor or a missing column.
      String s = null;

      if (index >= 0) {
         Cursor tmpCursor = getCursor();

         if (tmpCursor != null) {
            GlobalData.getA2dp_sorting();
            String filename_column = MediaStore.Audio.Media.TITLE;

            tmpCursor.moveToPosition(cursorRow(tmpCursor, index));
            int col_index = tmpCursor.getColumnIndex(filename_column);

            if (col_index >= 0)
               s = tmpCursor.getString(col_index);
         }
      }

      return s;
   }

   Cursor getCursor() {
      Cursor tmpCursor;
      // Must return the cursor the playing list was filled from, because cursorRow and the title,
      // artist and art lookups read rows from it.
      GlobalData.a2dp_sort_mode mode = GlobalData.getA2dp_sorting();
      switch (mode) {
         case ARTIST:
            tmpCursor = mCursorArtist;
            break;
         case ALBUM:
            tmpCursor = mCursorAlbum;
            break;
         case PLAYLLIST:
            tmpCursor = playListCursor;
            break;
         default:
            tmpCursor = mCursor;
            break;
      }
      return tmpCursor;
   }

   // The cursor row of filepathlist entry index: row childCursorPositionForA2DP + index, or a later
   // row holding its path once delFilelist has dropped entries before it.
   int cursorRow(Cursor c, int index) {
      int row = childCursorPositionForA2DP + index;
      synchronized (filepathlist) {
         for (int r = row; index < filepathlist.size() && c.moveToPosition(r); r++)
            if (filepathlist.get(index).equals(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA))))
               return r;
      }
      // If no later row matches before the cursor ends, the expected row is returned. For example,
      // offset 10 with paths p0 to p4 and p1 removed: index 2 (p3) expects row 12, which holds p2,
      // and row 13 matches.
      return row;
   }

   String getTitle(int index) {
      String s = null;

      if (index >= 0) {
         Cursor tmpCursor = getCursor();

         if (tmpCursor != null) {
            Log.e("a2dp", "_______" + index + "__" + childCursorPositionForA2DP);
            tmpCursor.moveToPosition(cursorRow(tmpCursor, index));
            s = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
         }
      }
      return s;
   }

   String getArtist(int index) {
      String s = null;

      if (index >= 0) {
         Cursor tmpCursor = getCursor();

         if (tmpCursor != null) {
            tmpCursor.moveToPosition(cursorRow(tmpCursor, index));
            s = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
         }
      }
      return s;
   }

   // Playing시에 filename label을 change하는 함수들
   void changeFileName() {
      changeFileName(filename_index);
   }

   void changeFileName(int index) { //filename_label 값을 index에 따라 업데이트 함 .override.
      Log.e("a2dp", "--- 1");
      if (index >= 0) {
         // getTitle maps the index to a row through cursorRow.
         String title = getTitle(index);
         changeFileName(title);

         // The shown index and title are stored in GlobalData each time the label changes.
         GlobalData.setSaveSongPosition(index);
         GlobalData.setSaveSongTitle(title);
      }
   }

   void changeFileName(String filename) {
      Log.e(TAG, "changeFileName : " + filename);

      if (filename == null) {
         //music filename label 값 변경
         filename_label.setText(" ");
      } else {
         // Whitespace-only text shows "<untitled>". SetContent's changeFileName(" ") therefore
         // shows "<untitled>", while null shows a blank.
         String trimedFilename = filename.trim();
         if (trimedFilename.length() <= 0) {
            filename_label.setText("<untitled>");
         } else {
            filename_label.setText(trimedFilename);
         }
         filename_label.setSelected(true);
      }

      Log.e(TAG, "changeFileName 2");
      display_album_art();
   }

   void changeArtist(String artist) {
      if (artist == null) {
         artist_label.setText(" ");
      } else {
         String trimedArtist = artist.trim();
         // As for titles, whitespace-only or " " shows "<unknown>", and null shows a blank.
         if (trimedArtist.length() <= 0) {
            artist_label.setText("<unknown>");
         } else {
            artist_label.setText(trimedArtist);
         }
         artist_label.setSelected(true);
      }
   }

   void changeArtist() {
      changeArtist(filename_index);
   }

   void changeArtist(int index) {
      if (index >= 0) {
         String artist = getArtist(index);
         changeArtist(artist);
      }
   }

   // Timer로부터 UI에 따른 음악 재생 상태를 표시함.(maximum-timer/timer-maximum 시간)
   void changeTimeSeekBar(int current, int total) {
      // Values are in milliseconds and the labels in seconds; 95000 shows 95. Nothing changes
      // while the user drags the bar.
      if (!timeSeeking) {
         //seekbar part 수치 변경
         time_seekbar.setMax(total);
         time_seekbar.setProgress(current);

         //label의 current time, total time 변경
         changeCurrentTimeLabel(current / 1000);
         changeTotalTimeLabel(total / 1000);
      }
   }

   int getFilelistSize() {
      // Counts the display list, not filepathlist, so the two can differ after delFilelist.
      return playlist.size();
   }

   void restoreData() {
      // Takes the index and name that the file-list mode stored in GlobalData before it sent a
      // play-selection message.
      filename_selected = GlobalData.getCurrentPlayingFileName(GlobalData.display_mode.A2DP_MODE);
      filename_index = GlobalData.getCurrentFileIndex(GlobalData.display_mode.A2DP_MODE);
   }

   protected void ChangeMode(GlobalData.display_mode mode) {

      //FileList Mode로 전환하는 경우.
      if (mode == GlobalData.display_mode.A2DP_FILELIST_MODE) {
         // The index and title are stored before leaving, so the file list can highlight the track
         // and this screen can restore it.
         GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
         GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);
      }
      //Main Mode로 전환하는 경우.
      else if (mode == GlobalData.display_mode.MAIN_MODE) {
         GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
         GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);

         if (mPlayer.isPlaying()) {
         }

         // Reverses SetContent's SCO and in-call setup, then restores the saved navigation mode.
         if (amanager != null && amanager.isBluetoothA2dpOn() == true) {
            amanager.setMode(AudioManager.MODE_NORMAL);
            amanager.setBluetoothScoOn(false);
         }
         GlobalData.setCurrentNaviMode(currentNaviMode);
      }
      //Settings Mode로 전환하는 경우.
      else if (mode == GlobalData.display_mode.SETTING_MODE) {
         GlobalData.setSettingDisplayMode(GlobalData.getCurrentDisplayMode());

         //Settings mode로 갈때, Music volume 값을 블루투스 연결된 상태일 때에만 val 값을 전달 하는 부분.
         if (GlobalData.isBTConnected()) {
            // Only when Bluetooth is connected is the current playback setting sent to the device
            // before opening settings.
            sendMessageForSettingMode(TNN860Cmd.SettingMode.ARG_PLAY_TO860);
         }
      }

      // After the mode switch, contentRelease runs for this screen.
      super.ChangeModeEx(mode);

      contentRelease();
   }

   //볼륨 레벨 레퍼런스 처리를 위한 command service 전송
   void sendMessageForSettingMode(int mode) {
      //연결된 경우 : 이곳으로 전달
      if (GlobalData.isBTConnected()) {

         // Sends one argument in the SETTING_MODE command; nothing is sent when not connected.
         int[] arg = {mode};
         GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
      }
   }



   //재생 상태 label에 따라 play/pause Icon 표시.
   public void playPauseIcon() {
      // The icons follow the label text, not the player. A paused label shows the play icon, and
      // anything else shows the pause icon.
      if (play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL)) {
         play_icon.setVisibility(ImageView.VISIBLE);
         pause_icon.setVisibility(ImageView.INVISIBLE);
      } else {
         play_icon.setVisibility(ImageView.INVISIBLE);
         pause_icon.setVisibility(ImageView.VISIBLE);
      }
   }

   void noSelection() {
      // Set current play list information.
      if (GlobalData.getCurrentPlaylistMode() == true && getNumSelected() <= 0) {
         // Stops instead of pausing, so a new track must be loaded (after reset) before playing
         // again.
         mPlayer.stop();
         changeTotalTimeLabel(0);
         changeCurrentTimeLabel(0);
         changePlayStautsLabel(false);
         changeFileName(" ");
         changeArtist(" ");
         display_toast("Select songs!");
      }
   }

   void onPauseAction() {
      Log.e(TAG, "onPauseAction");
      // The position is saved before Play's pause handling runs.
      GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
      GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);
      super.onPauseAction();
   }

   void onDestroyAction() {
      // After this, mPlayer is null. The time update loop stops rescheduling, and the next
      // SetContent creates a new player.
      if (mPlayer != null) {
         mPlayer.stop();
         mPlayer.release();
         mPlayer = null;
      }

      if (amanager != null && amanager.isBluetoothA2dpOn() == true) {
         amanager.setMode(AudioManager.MODE_NORMAL);
         amanager.setBluetoothScoOn(false);
      }

      super.onDestroyAction();
   }

   void BackKeyUp() {
      // The switch to MAIN_MODE, with its audio restore, happens before Play's back handling.
      ChangeMode(GlobalData.display_mode.MAIN_MODE);
      super.BackKeyUp();
   }

   public void handleMessage(Message msg) {
      switch (msg.what) {
         // Pauses rather than stops, so the loaded track can resume.
         case MESSAGE_PLAY_STOP:
            if(mPlayer != null) {
               Log.e("a2dp", "MESSAGE_PLAY_STOP:");
               if(mPlayer.isPlaying()) {
                  mPlayer.pause();
               }
            }
            break;
         case MESSAGE_DISPLAY_RESUME: // display resume
            Log.e("a2dp", "MESSAGE_DISPLAY_RESUME");
            display_resume();
            break;
         // Plays the entry the file list chose. bChangedFilelist is cleared so that later steps
         // count from this index.
         case MESSAGE_PLAY_SELECTION:
            Log.e(TAG, "MESSAGE_PLAY_SELECTION");
            bChangedFilelist = false;
            restoreData();
            mPlayer.reset();
            GlobalData.getCurrentPlayingFileName(GlobalData.display_mode.A2DP_MODE);
            this.LoadMedia(filename_index);
            Log.e("a2dp", "loadmedia --- 8 / " + filename_index);
            mPlayer.start();
            changePlayStautsLabelEx();
            break;
         case MESSAGE_PLAY_SELECTION_MODE:
            // Like MESSAGE_PLAY_SELECTION, but first advances one entry from the restored index,
            // using the repeat, shuffle and selection rules.
            bChangedFilelist = false;
            restoreData();
            changeFilenameIndexForChangedFilelist(1);
            GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
            GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);
            mPlayer.reset();
            LoadMedia(filename_index);
            Log.e("a2dp", "loadmedia --- 7 / " + filename_index);
            mPlayer.start();
            changePlayStautsLabelEx();
            break;
         case MESSAGE_DISPLAY_CURRENT_TIME_SEEKBAR:
            if (mPlayer != null) {
               if (mPlayer.isPlaying()) {
                  // In intro modes, playback moves to the next track once past 1000 * 10 + 500 =
                  // 10500 ms.
                  if (GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.INTRO_ALL
                          || GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.INTRO_FOLDER
                          || GlobalData.getCurrentRepeatModeForA2dpMode() == GlobalData.CurrentRepeatMode.INTRO_PLAYLIST) {
                     if (mPlayer.getCurrentPosition() > 1000 * 10 + 500) {
                        nextPlay(mPlayer);
                     } else {
                        changeTimeSeekBar(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                     }
                  } else {
                     changeTimeSeekBar(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                  }
               }
               // Rescheduled whether or not the player is playing, so the loop continues until
               // mPlayer becomes null.
               sendDisplayCurrentTimeSeekbarMsg();
            }
            break;
         case MESSAGE_CHANGE_FILELIST:
            Log.e(TAG, "MESSAGE_CHANGE_FILELIST");
            // The list is rebuilt only when the sort mode changed. bChangedFilelist then makes the
            // next step start from index 0.
            if (GlobalData.get_prev_A2dp_sorting() != GlobalData.getA2dp_sorting()) {
               Log.e(TAG, "MESSAGE_CHANGE_FILELIST 2");
               MakeFilelistUsingCursor(GlobalData.getA2dp_sorting());

               bChangedFilelist = true;
            }

            break;
         case MESSAGE_DISPLAY_USER_EQ:
            display_current_EQ();
            break;   
         case MESSAGE_BACK_TRACK:
            // In selection mode with nothing selected, playback stops and Play also handles the
            // message.
            if ((GlobalData.getCurrentPlaylistMode() == true) && (getNumSelected() <= 0)) {
               noSelection();
               super.handleMessage(msg);
            } else {
               int list_size = getFilelistSize();

               // Change the index value.
               if (list_size > 1) {
                  // Needs at least two entries. Whether the label showed playing is read before
                  // reset, and the new track starts only in that case.
                  changeFilenameIndexForChangedFilelist(-1);

                  boolean bPlaying = false;
                  if( play_status_label.getText().toString().equals(PLAY_STATUS_LABEL)) {
                     bPlaying = true;
                  }
                  changeFileName(filename_index);
                  changeArtist();

                  GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
                  GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);

                  // reset and start
                  mPlayer.reset();
                  // The labels are updated before loading, so they show the target track even if
                  // loading fails.
                  LoadMedia(filename_index);
                  Log.e("a2dp", "loadmedia --- 10 / " + filename_index);
                  if (bPlaying == true) {
                     mPlayer.start();
                     changePlayStautsLabelEx();
                  }
               }
            }
            break;
         case MESSAGE_NEXT_TRACK:
            Log.e(TAG, "MESSAGE_NEXT_TRACK!!!");
            if ((GlobalData.getCurrentPlaylistMode() == true) && (getNumSelected() <= 0)) {
               noSelection();
               super.handleMessage(msg);
            } else {
               int list_size = getFilelistSize();
               // Change the index value.
               if (list_size > 1) {
                  // Same sequence as the back track, stepping forward.
                  changeFilenameIndexForChangedFilelist(1);

                  boolean bPlaying = false;
                  if( play_status_label.getText().toString().equals(PLAY_STATUS_LABEL)) {
                     bPlaying = true;
                  }
                  changeFileName(filename_index);
                  changeArtist();

                  GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
                  GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);

                  // reset and start
                  mPlayer.reset();
                  LoadMedia(filename_index);
                  Log.e("a2dp", "loadmedia --- 9 / " + filename_index);
                  if (bPlaying == true) {
                     mPlayer.start();
                     changePlayStautsLabelEx();
                  }
               }

            }
            break;
         // Only re-syncs the label and icons with the player; the player state is not changed.
         case MESSAGE_PLAY_PAUSE:
            if (mPlayer != null) {
               changePlayStautsLabelEx();
            }
            break;
         case MESSAGE_REPEAT_ALL:

            // Sets the mode directly instead of cycling it, unlike MESSAGE_REPEAT and
            // MESSAGE_SHUFFLE.
            GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ALL);

            display_current_repeat_status();
            break;
         case MESSAGE_REPEAT_ONE:
            GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);

            display_current_repeat_status();
            break;
         case MESSAGE_SHUFFLE_ALL:
            GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);

            display_current_repeat_status();
            break;
         case MESSAGE_DISCONNECTED:
            Log.e(TAG, "MESSAGE_DISCONNECTED");
            // Pause media when disconnect the bluetooth.
            if (mPlayer != null) {
               // Acts only while playing. A paused player stays on this screen.
               if (mPlayer.isPlaying()) {
                  mPlayer.pause();
                  changePlayStautsLabelEx();

                  // After pausing, the enable flag and power state are cleared and the screen
                  // returns to MAIN_MODE.
                  GlobalData.setEnableFlag(0);
                  GlobalData.setPowerOn(false);
                  this.ChangeMode(GlobalData.display_mode.MAIN_MODE);
               }
            }
            break;
         case MESSAGE_REPEAT:
            Log.e("a2dp", "repeat");
            // setRepeatStatus(0) cycles the repeat part, and setRepeatStatus(1) below toggles
            // shuffle.
            this.setRepeatStatus(0);
            break;
         case MESSAGE_SHUFFLE:
            Log.e("a2dp", "shuffle");
            this.setRepeatStatus(1);
            break;
         default:
            super.handleMessage(msg);
            break;
      }
   }



   /**
    * On release, sends the user-EQ request to the device when connected; otherwise it opens the
    * local EQ settings screen.
    */
   class SettingButtonTouchAction implements View.OnTouchListener {


      @Override
      public boolean onTouch(View v, MotionEvent event) {
         boolean ret = false;

         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               ret = true;
               v.setPressed(true);
               break;
            case MotionEvent.ACTION_UP:
               ret = true;
               v.setPressed(false);

               if(GlobalData.isBTConnected() == true) {
                  int[] arg = {TNN860Cmd.SettingMode.ARG_USER_EQ_TO860};
                  GlobalData.GetBluetoothCommandService().getCmd860().sendMessage(TNN860Cmd.CMD.SETTING_MODE, TNN860Cmd.SettingMode.HEADER_TO860, arg, 1);
                  GlobalData.setPressedEQ(true);
               } else {
                  ChangeMode(GlobalData.display_mode.USER_EQ_SETTING_MODE);
               }
               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
               ret = true;
               stopAnimation(eq_btn);
               break;
            case MotionEvent.ACTION_SCROLL:
            default:
               break;
         }

         return ret;
      }
   }

   /**
    * The repeat variants advance the repeat cycle, and the random variants toggle shuffle, each on
    * finger release.
    */
   class RandomButtonTouchAction implements View.OnTouchListener {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         boolean ret = false;
         ImageButton btn = (ImageButton) v;

         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               ret = true;
               // Only the visible variant gets touches, but the pressed look goes to the shared
               // repeat_btn or random_btn behind it.
               if (btn == repeat_on || btn == repeat_off || btn == repeat_one) {
                  repeat_btn.setPressed(true);
               } else {
                  random_btn.setPressed(true);
               }
               break;
            case MotionEvent.ACTION_UP:
               ret = true;

               if (btn == repeat_on || btn == repeat_off || btn == repeat_one) {
                  setRepeatStatus(0);
                  repeat_btn.setPressed(false);
               } else {
                  setRepeatStatus(1);
                  random_btn.setPressed(false);
               }

               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
               ret = true;
               break;
            case MotionEvent.ACTION_SCROLL:
            default:
               break;
         }

         return ret;
      }
   }

   class ArrowButtonTouchAction implements View.OnTouchListener {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         Log.e(TAG, "touch");
         boolean ret = false;
         ImageButton btn = (ImageButton) v;

         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               ret = true;
               v.setPressed(true);
               break;
            case MotionEvent.ACTION_UP:
               Log.e(TAG, "touch 0");
               ret = true;
               v.setPressed(false);
               // Same sequence as MESSAGE_NEXT_TRACK and MESSAGE_BACK_TRACK, picked by which arrow
               // was released; it needs at least two entries.
               int list_size = getFilelistSize();
               // Change the index value.
               if (list_size > 1) {
                  Log.e(TAG, "touch 2");
                  if (btn == left_arrow) {
                     changeFilenameIndexForChangedFilelist(-1);
                  } else if (btn == right_arrow) {
                     changeFilenameIndexForChangedFilelist(1);
                  }

                  //reset and start
                  boolean bPlaying = false;
                  // The playing state is read from the label before reset, and the new track
                  // starts only if the label showed playing.
                  if( play_status_label.getText().toString().equals(PLAY_STATUS_LABEL)) {
                     bPlaying = true;
                  }
                  changeFileName(filename_index);
                  changeArtist();
                  GlobalData.setCurrentFileIndex(filename_index, GlobalData.display_mode.A2DP_MODE);
                  GlobalData.setCurrentPlayingFileName(getFileName(filename_index), GlobalData.display_mode.A2DP_MODE);

                  mPlayer.reset();
                  LoadMedia(filename_index);
                  Log.e("a2dp", "loadmedia --- 6 / " + filename_index);

                  if (bPlaying == true) {
                     mPlayer.start();
                     changePlayStautsLabelEx();
                  }
               }

               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
               ret = true;
               Log.e(TAG,"out");
               break;
            case MotionEvent.ACTION_SCROLL:
            default:
               break;
         }

         return ret;
      }
   }

   class ListButtonTouchAction implements View.OnTouchListener {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         boolean ret = false;

         // While list_btn_enabled is false, touches are not consumed and no mode change happens.
         if (list_btn_enabled == true) {
            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
                  v.setPressed(true);
                  ret = true;
                  break;
               case MotionEvent.ACTION_UP:
                  v.setPressed(false);

                  ChangeMode(GlobalData.display_mode.A2DP_FILELIST_MODE);

                  ret = true;
                  break;
               case MotionEvent.ACTION_CANCEL:

               case MotionEvent.ACTION_OUTSIDE:
                  stopAnimation(list_btn);

                  ret = true;
                  break;
               default:
                  break;
            }
         }

         return ret;
      }
   }



   class FilenameLayoutTouchAction implements View.OnTouchListener {
      private CountDownTimer displayIconTimer = null;

      /**
       * With true, it cancels any pending icon timer and toggles the player according to the label
       * text, then re-syncs the label and icons.
       */
      void displayIcon(boolean pressed) {
         if (pressed) {
            if (displayIconTimer != null) {
               displayIconTimer.cancel();
               displayIconTimer = null;
            }
            // A paused label starts the player, and a playing label pauses it.
            if (play_status_label.getText().toString().equals(PAUSE_STATUS_LABEL)) {
               mPlayer.start();
            } else if (play_status_label.getText().toString().equals(PLAY_STATUS_LABEL)) {
               mPlayer.pause();
            }
            changePlayStautsLabelEx();
         }
         else {
            // A zero-length timer finishes almost at once, and onFinish refreshes the icons from
            // the label.
            displayIconTimer = new CountDownTimer(0, 1000) {
               public void onTick(long millisUntilFinished) {

                  playPauseIcon();
               }

               public void onFinish() {
                  playPauseIcon();
               }
            };

            // Start the timer
            displayIconTimer.start();
         }
      }

      void pressedIcon(View v, boolean pressed) {}

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         boolean ret = false;

         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               ret = true;
               v.setPressed(true);
               break;
            case MotionEvent.ACTION_UP:
               ret = true;
               v.setPressed(false);
               displayIcon(true);
               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
               ret = true;
               break;
            case MotionEvent.ACTION_SCROLL:
            default:
               break;
         }

         return ret;
      }
   }


   void showProgressBar(boolean on) {
      // The bar is looked up again so that Play's showProgressBar acts on this screen's view.
      progressbar = (ProgressBar) this.getCurView().findViewById(R.id.a2dp_progressbar);
      super.showProgressBar(on);
   }

   /**
    * True only during SetContent's list build.
    */
   public boolean isMakingFilelist() {
      return bMakingFilelist;
   }

   public void setMakingFilelist(boolean bMakingFilelist) {
      this.bMakingFilelist = bMakingFilelist;
   }

   // mode 0 : repeat 설정 변경, mode 1 : shuffle 설정 변경
   void setRepeatStatus(int mode) {
      // The repeat cycle is OFF → ONE → ALL → OFF, and with shuffle on RPT_ONE → RPT_ALL →
      // SHUFFLE_ALL. Any other mode becomes REPEAT_ONE.
      if( mode == 0 ) {
         GlobalData.CurrentRepeatMode currentRepeatMode =     GlobalData.getCurrentRepeatModeForA2dpMode();
         switch (currentRepeatMode) {
            case REPEAT_OFF:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);
               break;
            case REPEAT_ONE:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ALL);
               break;
            case REPEAT_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_OFF);
               break;
            case SHUFFLE_RPT_ONE:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ALL);
               break;
            case SHUFFLE_RPT_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);
               break;
            case SHUFFLE_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE);
               break;
            default:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);
               break;
         }
      }
      else if( mode == 1 ) {
         // Toggles shuffle while keeping the repeat part: OFF↔SHUFFLE_ALL, ONE↔SHUFFLE_RPT_ONE,
         // ALL↔SHUFFLE_RPT_ALL. Any other mode becomes REPEAT_OFF.
         GlobalData.CurrentRepeatMode currentRepeatMode =     GlobalData.getCurrentRepeatModeForA2dpMode();
         switch (currentRepeatMode) {
            case REPEAT_OFF:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);
               break;
            case REPEAT_ONE:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE);
               break;
            case REPEAT_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ALL);
               break;
            case SHUFFLE_RPT_ONE:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);
               break;
            case SHUFFLE_RPT_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ALL);
               break;
            case SHUFFLE_ALL:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_OFF);
               break;
            default:
               GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_OFF);
               break;
         }
      }

      Log.e(TAG, "repeat mode : " + GlobalData.getCurrentRepeatModeForA2dpMode());

      display_current_repeat_status();
   }

   void display_current_repeat_status() {

      // All five variants are hidden first, so exactly one repeat and one random button are
      // visible afterwards.
      repeat_on.setVisibility(View.INVISIBLE);
      repeat_off.setVisibility(View.INVISIBLE);
      repeat_one.setVisibility(View.INVISIBLE);
      random_on.setVisibility(View.INVISIBLE);
      random_off.setVisibility(View.INVISIBLE);

      GlobalData.CurrentRepeatMode currentRepeatMode = GlobalData.getCurrentRepeatModeForA2dpMode();
      switch (currentRepeatMode) {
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
         case SHUFFLE_ALL:
            repeat_status_label.setText(GlobalData.STATUS_SHUFFLE_ALL);
            repeat_off.setVisibility(View.VISIBLE);
            random_on.setVisibility(View.VISIBLE);
            break;
         // For modes not listed, such as the intro modes, the off icons are shown and the status
         // text is left as it was.
         default:
            repeat_off.setVisibility(View.VISIBLE);
            random_off.setVisibility(View.VISIBLE);
            break;
      }
   }



   /**
    * Draws its bitmap at the origin without scaling, always reports itself opaque, and ignores
    * alpha and color filters.
    */
   private static class FastBitmapDrawable extends Drawable {
      private Bitmap mBitmap;

      public FastBitmapDrawable(Bitmap b) {
         mBitmap = b;
      }

      @Override
      public void draw(Canvas canvas) {
         canvas.drawBitmap(mBitmap, 0, 0, null);
      }

      @Override
      public int getOpacity() {
         return PixelFormat.OPAQUE;
      }

      @Override
      public void setAlpha(int alpha) {
      }

      @Override
      public void setColorFilter(ColorFilter cf) {
      }
   }
}
