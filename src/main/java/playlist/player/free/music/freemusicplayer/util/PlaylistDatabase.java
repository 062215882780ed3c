/*
 * One SQLiteOpenHelper backs four tables; it is created lazily and shared through a static field,
 * and every public method works on the writable database that open returns. Add methods first
 * check for a duplicate with exists and return 0 instead of inserting. Only then do they insert
 * and reload the matching MediaLibrary cache. The rename, remove and delete methods only change
 * rows and return counts. Song ids go in as decimal text, so every lookup must pass that same text
 * form.
 */
package playlist.player.free.music.freemusicplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import playlist.player.free.music.freemusicplayer.model.Song;

/**
 * Stores favorites, playlists, playlist songs and recent plays in one SQLite database. Song ids are
 * kept as text, and MediaLibrary reads the tables by column index; each add reloads its cached list.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    /**
     * The shared helper; null before first use and again after closeDatabase.
     */
    private static PlaylistDatabase instance = null;

    private PlaylistDatabase(Context context) {
        // Built from the application context so the static helper never keeps an activity alive.
        super(context.getApplicationContext(), "playlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. AUTOINCREMENT keys grow with each
        // insert and are never reused, so a higher index always marks a later row.
        db.execSQL("CREATE TABLE FavoriteSongTable (MusicIndex INTEGER PRIMARY KEY AUTOINCREMENT, SongId TEXT)");
        db.execSQL("CREATE TABLE PlayListNameTable (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE PlayListSongTable (MusicIndex INTEGER PRIMARY KEY AUTOINCREMENT, SongId TEXT, PlaylistId INTEGER)");
        db.execSQL("CREATE TABLE RecentSongPlayTable (RecentIndex INTEGER PRIMARY KEY AUTOINCREMENT, SongId TEXT, Time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so that two threads cannot build two helpers. After the first call,
     * getWritableDatabase hands back the helper's cached connection.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        if (instance == null) {
            instance = new PlaylistDatabase(context);
        }
        return instance.getWritableDatabase();
    }

    /**
     * Closes the database; the next call opens it again.
     */
    static synchronized void closeDatabase() {
        // Nulling the field makes the next open build a fresh helper instead of reusing the closed
        // one.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private static boolean exists(Context context, String table, String where, String... args) {
        // Counts matching rows with a full query and closes the cursor before returning, so no
        // cursor is left open per check.
        Cursor cursor = open(context).query(table, null, where, args, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * All four getters return the same connection; the caller's queries choose the table.
     */
    public static SQLiteDatabase getFavoriteDatabase(Context context) {
        return open(context);
    }

    public static SQLiteDatabase getPlaylistNameDatabase(Context context) {
        return open(context);
    }

    public static SQLiteDatabase getPlaylistSongDatabase(Context context) {
        return open(context);
    }

    public static SQLiteDatabase getRecentSongDatabase(Context context) {
        return open(context);
    }

    /**
     * Returns the new playlist's id, or 0 when a playlist of that name exists.
     */
    public static int createPlaylist(String name, Context context) {
        // The name must match exactly; SQLite's default text comparison is case-sensitive.
        if (exists(context, "PlayListNameTable", "name=?", name)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert yields the new row id, or -1 on failure, narrowed to int.
        return (int) open(context).insert("PlayListNameTable", null, values);
    }

    /**
     * Returns the rows changed, or 0 when a playlist of that name exists.
     */
    public static long renamePlaylist(String playlistId, Context context, String name) {
        // Renaming a playlist to its own current name also returns 0, since that name already
        // exists. update likewise returns 0 when no row has that id.
        if (exists(context, "PlayListNameTable", "name=?", name)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        return open(context).update("PlayListNameTable", values, "id=?", new String[]{playlistId});
    }

    public static long deletePlaylist(String playlistId, Context context) {
        return open(context).delete("PlayListNameTable", "id=?", new String[]{playlistId});
    }

    public static long deletePlaylistSongs(String playlistId, Context context) {
        return open(context).delete("PlayListSongTable", "PlaylistId=?", new String[]{playlistId});
    }

    /**
     * Returns the new row id, or 0 when the song is already in that playlist.
     */
    public static long addSongToPlaylist(long songId, String playlistId, Context context) {
        // Both conditions must match, so the same song may sit in several playlists.
        if (exists(context, "PlayListSongTable", "SongId=? AND PlaylistId=?", "" + songId, playlistId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("SongId", "" + songId);
        // playlistId must be decimal text. Otherwise parseInt throws NumberFormatException, after
        // the duplicate check has already run.
        values.put("PlaylistId", Integer.parseInt(playlistId));
        long id = open(context).insert("PlayListSongTable", null, values);
        // Reloads the cached playlist songs after the insert, so readers of MediaLibrary see the
        // new row.
        MediaLibrary.loadPlaylistSongs(context);
        return id;
    }

    public static int removeSongFromPlaylist(String playlistId, long songId, Context context) {
        return open(context).delete("PlayListSongTable", "PlaylistId=? AND SongId=?",
                new String[]{playlistId, "" + songId});
    }

    /**
     * Returns the new row id, or 0 when the song is already a favorite.
     */
    public static long addToFavorites(long songId, Context context) {
        if (exists(context, "FavoriteSongTable", "SongId=?", "" + songId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("SongId", "" + songId);
        long id = open(context).insert("FavoriteSongTable", null, values);
        MediaLibrary.loadFavorites(context);
        return id;
    }

    public static long removeFromFavorites(long songId, Context context) {
        // Returns the number of rows deleted and leaves the MediaLibrary cache as it was.
        return open(context).delete("FavoriteSongTable", "SongId=?", new String[]{"" + songId});
    }

    /**
     * Removes the song from every playlist.
     */
    public static long removeFromPlaylists(long songId, Context context) {
        return open(context).delete("PlayListSongTable", "SongId=?", new String[]{"" + songId});
    }

    public static long removeFromRecent(long songId, Context context) {
        return open(context).delete("RecentSongPlayTable", "SongId=?", new String[]{"" + songId});
    }

    /**
     * Records a play at the current time, keeping one row per song.
     */
    public static void addToRecentPlaylist(Song song, Context context) {
        // Deleting first keeps one row per song, and the new row's higher RecentIndex places it
        // after all older plays.
        removeFromRecent(song.getId(), context);
        ContentValues values = new ContentValues();
        values.put("SongId", "" + song.getId());
        values.put("Time", "" + System.currentTimeMillis());
        open(context).insert("RecentSongPlayTable", null, values);
        MediaLibrary.loadRecentSongs(context);
    }
}
