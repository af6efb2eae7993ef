/*
 * install builds the database that query and openFile read, so it must run before the app touches
 * the media provider.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the phone's music library: Android's media provider (authority "media"), which
 * Robolectric does not fill. It answers the MediaStore audio queries of A2DPPlay (Media, Albums,
 * Playlists, Playlist members, album art) from a small in-memory SQLite table, and gives
 * Robolectric's MediaPlayer shadow the length of each track, so the tracks play to their end.
 */
public final class MusicLibrary extends ContentProvider {
  // path under the external storage, title, artist, album, album id, seconds, is_music, days since added
  private static final Object[][] TRACKS = {
    {"Music/Mira Sands/Blue Harbour/01 Morning Tide.mp3", "Morning Tide", "Mira Sands", "Blue Harbour", 1, 185, 1, 2},
    {"Music/Mira Sands/Blue Harbour/02 Salt Air.mp3", "Salt Air", "Mira Sands", "Blue Harbour", 1, 212, 1, 120},
    {"Music/The Lanterns/Night Drive/01 City Lights.mp3", "City Lights", "The Lanterns", "Night Drive", 2, 241, 1, 5},
    {"Music/The Lanterns/Night Drive/02 Last Exit.mp3", "Last Exit", "The Lanterns", "Night Drive", 2, 198, 1, 60},
    {"Music/Oskar Lind/Field Notes/01 Quiet Room.mp3", "Quiet Room", "Oskar Lind", "Field Notes", 3, 47, 1, 300},
    {"Notifications/Beep Once.ogg", "Beep Once", "<unknown>", "Notifications", 4, 1, 0, 400},
  };
  // album id and the colour of its plain placeholder art; the other albums have no art
  private static final int[][] ART = {{1, 0xff3f6fb5}, {2, 0xff2e8b57}};
  // playlist name, then pairs of track number (1-based row of TRACKS) and play order
  private static final Object[][] PLAYLISTS = {
    {"Favourites", new int[] {1, 2, 5, 1, 3, 3}},
    {"Road Trip", new int[] {4, 1, 3, 2}},
  };

  private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URIS.addURI(MediaStore.AUTHORITY, "external/audio/media", 1);
    URIS.addURI(MediaStore.AUTHORITY, "external/audio/albums", 2);
    URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists", 3);
    URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", 4);
    URIS.addURI(MediaStore.AUTHORITY, "external/audio/albumart/#", 5);
  }

  private SQLiteDatabase db;

  /** Registers the library as the "media" provider and tells the MediaPlayer shadow its tracks. */
  public static void install(Context context) {
    MusicLibrary lib = Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
    SQLiteDatabase db = lib.db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
        + " title_key TEXT, artist TEXT, album TEXT, album_key TEXT, album_id INTEGER, duration INTEGER,"
        + " is_music INTEGER, date_added INTEGER)");
    db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
    db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist,"
        + " album_art._data AS album_art FROM audio LEFT JOIN album_art USING (album_id) GROUP BY album_id");
    db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
    db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
        + " play_order INTEGER)");
    db.execSQL("CREATE VIEW members AS SELECT playlist_map._id AS _id, audio_id, playlist_id, play_order,"
        + " _data, _display_name, title, title_key, artist, album, album_key, album_id, duration, is_music,"
        + " date_added FROM playlist_map JOIN audio ON audio._id = audio_id");

    long now = System.currentTimeMillis() / 1000;
    for (Object[] t : TRACKS) {
      File file = new File(Environment.getExternalStorageDirectory(), (String) t[0]);
      db.execSQL("INSERT INTO audio (_data, _display_name, title, title_key, artist, album, album_key,"
          + " album_id, duration, is_music, date_added) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
          new Object[] {file.getPath(), file.getName(), t[1], MediaStore.Audio.keyFor((String) t[1]), t[2],
              t[3], MediaStore.Audio.keyFor((String) t[3]), t[4], (Integer) t[5] * 1000, t[6],
              now - (Integer) t[7] * 86400});
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
          new ShadowMediaPlayer.MediaInfo((Integer) t[5] * 1000, 0));
    }
    for (int[] a : ART) {
      File file = new File(context.getCacheDir(), "albumart" + a[0] + ".png");
      Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(a[1]);
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      db.execSQL("INSERT INTO album_art (album_id, _data) VALUES (?,?)", new Object[] {a[0], file.getPath()});
    }
    for (int p = 0; p < PLAYLISTS.length; p++) {
      db.execSQL("INSERT INTO playlists (_id, name) VALUES (?,?)", new Object[] {p + 1, PLAYLISTS[p][0]});
      int[] m = (int[]) PLAYLISTS[p][1];
      for (int i = 0; i < m.length; i += 2) {
        db.execSQL("INSERT INTO playlist_map (playlist_id, audio_id, play_order) VALUES (?,?,?)",
            new Object[] {p + 1, m[i], m[i + 1]});
      }
    }
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String table;
    switch (URIS.match(uri)) {
      case 1: table = "audio"; break;
      case 2: table = "albums"; break;
      case 3: table = "playlists"; break;
      case 4:
        table = "members";
        selection = DatabaseUtils.concatenateWhere(selection, "playlist_id=?");
        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(3)});
        break;
      default: throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
    }
    return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    if (URIS.match(uri) == 5) {
      try (Cursor c = db.rawQuery("SELECT _data FROM album_art WHERE album_id=?",
          new String[] {uri.getLastPathSegment()})) {
        if (c.moveToFirst()) {
          return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
      }
    }
    throw new FileNotFoundException("No album art for " + uri);
  }

  @Override
  public String getType(Uri uri) {
    // This stub gives null for every URI, while Android's media provider returns a MIME type for
    // its media URIs.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Writes throw here, unlike Android's media provider, which accepts inserts, deletes and
    // updates of media rows.
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
