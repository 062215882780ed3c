/*
 * Static, process-wide store for the device's music library and app settings, plus shared helpers
 * for formatting, album art, dialogs, logging and connectivity checks. scanSongs queries the
 * platform audio provider and rebuilds the song list, the id lookup, the album id list and the
 * artist, album and folder groupings. The loadRecentSongs, loadFavorites and loadPlaylistSongs
 * methods read song ids from PlaylistDatabase tables and resolve them through getSongById, so
 * scanSongs must run first. Song ids missing from the last scan are silently dropped. Settings are
 * kept in the "MP3PlayerPrefsFile" shared preferences: savePreference writes them, and
 * getBackgroundResId, getActionBarResId, getSelectedPosition and loadSelectedList read them back.
 */
package playlist.player.free.music.freemusicplayer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;

/**
 * Utility class holding the scanned media library, preferences and shared helpers
 */
public class MediaLibrary {

    // Logging variables
    public static String logTag = "MP3Player";
    /**
     * While false, logDebug writes nothing; logInfo ignores this flag and always logs.
     */
    private static boolean loggingEnabled = false;

    // MP3 player data lists
    private static List<Song> songs = null;
    /**
     * Distinct album ids in the order first seen during a scan; only scanSongs fills it.
     */
    private static List<Integer> albumIds = null;
    /**
     * Rebuilt from scratch by each loadFavorites call, holding Song instances shared with the
     * scanned library.
     */
    private static List<Song> favoriteSongs = null;
    /**
     * Filled by loadPlaylists or replaced wholesale by setPlaylists; stays null until one of them
     * runs.
     */
    private static List<Playlist> playlists = null;
    /**
     * Rebuilt by loadRecentSongs, newest play first.
     */
    private static List<Song> recentSongs = null;
    /**
     * Keys are artist names with the first letter upper-cased, iterated in String natural order,
     * which is case-sensitive.
     */
    private static TreeMap<String, List<Song>> songsByArtist = null;
    private static TreeMap<String, List<Song>> songsByAlbum = null;
    /**
     * Keyed by the bare folder name only, so folders with the same name under different parents
     * share one entry.
     */
    private static TreeMap<String, List<Song>> songsByFolder = null;
    /**
     * Maps a playlist id to its resolved songs; null until loadPlaylistSongs runs.
     */
    private static Map<Integer, List<Song>> playlistSongs = null;
    /**
     * Lookup used by every load method; null until scanSongs runs, so getSongById throws
     * NullPointerException before the first scan.
     */
    private static Map<Long, Song> songsById = null;

    // Playback variables
    private static Typeface font;
    /**
     * Holds -1 until setPlayingSongId stores a real id.
     */
    private static long playingSongId = -1;
    /**
     * Changed only through updateScreenViewCount.
     */
    private static int screenViewCount = 0;

    // UI variables
    private static FragmentActivity currentActivity = null;
    public static boolean firstInterstitialPending = false;

    /**
     * Returns null when the provider has no art for the album, or when opening or decoding fails.
     * Tablets decode the art at full size, while phones scale it down. Each result is a new Bitmap
     * and is not cached.
     */
    public static Bitmap getAlbumArt(Context context, int album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                if (!isTablet(context)) {
                    // On a phone the size is read first, and the art is decoded at the power of
                    // two that keeps its shorter side at 150 pixels or more.
                    options.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    BitmapFactory.decodeFileDescriptor(fd, null, options);
                    // Example: 1000x700 art gives 700/150 = 4, so it decodes at about 250x175. Art
                    // of 100x100 gives 0, which max lifts to 1, meaning no scaling.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 150);
                    options.inJustDecodeBounds = false;
                }
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();
            }
        } catch (OutOfMemoryError ex) {
            // OutOfMemoryError is caught ahead of the general Error clause, so it asks for garbage
            // collection and returns null without logging.
            System.gc();
        } catch (Error et) {
            // Any other Error is only logged, and the method returns whatever bm held, normally
            // null.
            logDebug("getAlbumart.Error : " + et.getMessage());
        } catch (FileNotFoundException fe) {
            logDebug("getAlbumart.FileNotFoundException : " + fe.getMessage());
        } catch (IOException ie) {
            logDebug("getAlbumart.IOException : " + ie.getMessage());
        }
        return bm;
    }

    /**
     * Null until loadTypeface has run.
     */
    public static Typeface getTypeface() {
        return font;
    }

    /**
     * Turns seconds into zero-padded minutes and seconds, for example 185 gives "03:05". Minutes
     * are taken modulo 60, so hours are not shown.
     */
    private static String formatDuration(int sec) {
        int minutes = sec / 60;
        int seconds = sec % 60;
        return String.format("%02d:%02d", minutes % 60, seconds);
    }

    /**
     * Returns null for an id not present in the most recent scan.
     */
    public static Song getSongById(long songId) {
        return songsById.get(songId);
    }

    /**
     * Loads the font from the app's assets folder; a missing file makes createFromAsset throw.
     */
    public static void loadTypeface(Activity activity) {
        font = Typeface.createFromAsset(activity.getAssets(), "Sansation-Regular.ttf");
    }

    /**
     * Column 1 holds the song id as text and column 2 holds play time in epoch milliseconds as
     * text. Rows whose song is not in the current scan are skipped. A non-numeric id or time
     * throws NumberFormatException out of the method.
     */
    public static void loadRecentSongs(Context context) {
        recentSongs = new ArrayList<Song>();
        SQLiteDatabase db = PlaylistDatabase.getRecentSongDatabase(context);
        if (db != null) {
            // "Time DESC" puts the most recently played rows first, so recentSongs is newest
            // first.
            Cursor cursor = db.query("RecentSongPlayTable", null, null, null, null, null, "Time DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongById(Long.parseLong(cursor.getString(1)));
                    String time = cursor.getString(2);

                    if (song != null) {
                        String date = formatDate(time);
                        logDebug("Date : " + date);
                        // setDate changes the shared Song instance, so the formatted date is also
                        // visible through songs, songsById and the grouping maps.
                        song.setDate(date);
                        recentSongs.add(song);
                    }

                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();

        }
    }

    /**
     * Swaps a static Typeface field, named by defaultFontNameToOverride, for a font loaded from
     * assets; the null target works only because the field is static. Any failure, such as a
     * missing asset or no field of that name, is swallowed and leaves the default font unchanged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
        }
    }

    public static void setCurrentActivity(FragmentActivity currentActivity) {
        MediaLibrary.currentActivity = currentActivity;
    }

    /**
     * Shows a one-button message dialog built from custom_alert_dialog; nothing happens when the
     * activity is already finishing, because a dialog needs a live activity window.
     */
    public static final void showAlertDialog(final FragmentActivity context, String message) {
        if (!context.isFinishing()) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, as Android rejects
            // feature requests once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            // Touching outside does not close the dialog; the OK button dismisses it, and the back
            // key still can since the dialog stays cancelable.
            dialog.setCanceledOnTouchOutside(false);

            TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
            Button okButton = (Button) dialog.findViewById(R.id.ok_button);

            messageTextView.setText(message);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Verbose logging under logTag, gated by loggingEnabled.
     */
    public static void logDebug(String message) {
        if (loggingEnabled) {
            Log.v(logTag, message);
        }
    }

    /**
     * The first four keys match case-insensitively and the last three exactly, and each value is
     * stored under the canonical key name. An unknown key commits with no change. A value of the
     * wrong type throws ClassCastException from the cast.
     */
    public static void savePreference(String key, Object value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE).edit();
        if (key.equalsIgnoreCase("background")) {
            editor.putString("background", (String) value);
        } else if (key.equalsIgnoreCase("abbackground")) {
            editor.putString("abbackground", (String) value);
        } else if (key.equalsIgnoreCase("selected_list")) {
            Gson gson = new Gson();
            // The list is stored as a JSON string, which loadSelectedList parses back into Song
            // objects.
            String jsonList = gson.toJson(value);
            editor.putString("selected_list", jsonList);
        } else if (key.equalsIgnoreCase("selected_position")) {
            editor.putInt("selected_position", (Integer) value);
        } else if (key.equals("song_playing")) {
            editor.putBoolean("song_playing", (Boolean) value);
        } else if (key.equals("sleep_timer")) {
            editor.putString("sleep_timer", (String) value);
        } else if (key.equals("edited_sleep_timer")) {
            editor.putString("edited_sleep_timer", (String) value);
        }
        // commit writes synchronously before returning, so a reader right after this call sees the
        // new value.
        editor.commit();
    }

    public static void setPlaylists(List<Playlist> playlists1) {
        playlists = playlists1;
    }

    /**
     * true increments screenViewCount with no upper bound; false sets it to 2.
     */
    public static void updateScreenViewCount(boolean increment) {
        if (increment) {
            screenViewCount++;
        } else {
            screenViewCount = 2;
        }
    }


    /**
     * Rebuilds every scan-derived collection from the platform audio provider. selectedSong is
     * compared against each file path; on a match, the row position and the whole new song list
     * are saved to preferences. Returns whether the match was found, so null or "" always returns
     * false.
     */
    public static boolean scanSongs(Activity activity, String selectedSong) {
        MediaLibrary.logDebug("Song Scaning Started");

        boolean selectedSongFound = false;
        int selectedSongPosition = -1;
        // Fresh collections are assigned instead of cleared, so callers still holding the old
        // references keep the previous scan's data.
        songs = new ArrayList<Song>();
        songsById = new HashMap<Long, Song>();
        songsByArtist = new TreeMap<String, List<Song>>();
        songsByAlbum = new TreeMap<String, List<Song>>();
        songsByFolder = new TreeMap<String, List<Song>>();
        albumIds = new ArrayList<Integer>();

        String selection = null;
        String[] selectionArgs = null;
        // TITLE_KEY ordering decides the order of songs and of the lists inside each grouping,
        // while the TreeMaps order their own keys.
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;

        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.SIZE
                },
                selection,
                selectionArgs,
                sortOrder);

        // An empty or null result leaves every new collection empty and the method returns false.
        if (cursor != null && cursor
                    .moveToFirst()) {

            int titleColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE);
            int songIdColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumIdColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int dataColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int nameColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int durationColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeColumnIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.SIZE);




            int songNo = 0;
            do {
                long songId = cursor.getLong(songIdColumnIndex);
                String artist = cursor.getString(artistColumnIndex);
                // Null, empty, or "<unknown>" in any letter case all become "Unknown Artist", so
                // artist is never null after this block.
                if (artist != null && artist.length() > 0) {
                    if (artist.equalsIgnoreCase("<unknown>")) {
                        artist = "Unknown Artist";
                    }
                } else {
                    artist = "Unknown Artist";
                }
                String album = cursor.getString(albumColumnIndex);
                String title = cursor.getString(titleColumnIndex);
                String filePath = cursor.getString(dataColumnIndex);
                String displayName = cursor.getString(nameColumnIndex);
                long duration = cursor.getLong(durationColumnIndex);
                Double size = cursor.getDouble(sizeColumnIndex);
                // Bytes become megabytes rounded to two decimals. Example: 3,500,000 bytes is
                // 3.3378 MB, times 100 is 333.78, which rounds to 334 and gives "3.34 MB".
                size = (Math.round(size / 1024 / 1024 * 100)) / 100.0;
                String length_MB = size + " MB";

                // Example: 185,400 ms gives 185 seconds and "03:05". Any duration under 1000 ms
                // shows as "0".
                int sec = cursor.getInt(durationColumnIndex) / 1000;
                String durationText = sec == 0 ? "0" : formatDuration(sec);
                int albumId = cursor.getInt(albumIdColumnIndex);
                // contains is a linear scan, so ids stay distinct and in first-seen order.
                if (!albumIds.contains(albumId)) {
                    albumIds.add(albumId);
                }
                if (selectedSong != null && !selectedSong.equals("")) {
                    if (selectedSong.equals(filePath)) {
                        // songNo counts cursor rows, including rows whose Song was not added to
                        // songs by the contains check below.
                        selectedSongPosition = songNo;
                        selectedSongFound = true;
                        logDebug("Song Number : " + songNo + " \nId : " + songId
                                + "\nArtist : " + artist + "\nAlbum : " + album
                                + "\nTitle : " + title + "\nUrl : " + filePath
                                + "\nName : " + displayName + "\nDuration : "
                                + duration + "\nSize : " + length_MB);
                    }
                }

                logDebug("------Song Details------");
                logDebug("Song No : " + songNo);
                logDebug("Id : " + songId + "\nArtist : " + artist + "\nAlbum : " + album
                        + "\nTitle : " + title + "\nUrl : " + filePath
                        + "\nName : " + displayName + "\nDuration : "
                        + duration + "\nSize : " + length_MB);

                // The same Song instance goes into songs, songsById and each grouping, so later
                // changes to it show everywhere.
                Song song = new Song(songId, durationText, artist, album, title, filePath, displayName, length_MB, albumId,"");

                // Duplicate detection here depends on Song.equals. songsById and the groupings
                // still receive the song either way.
                if(!songs.contains(song)) {
                    songs.add(song);
                }
                // A repeated id overwrites the earlier entry.
                songsById.put(songId, song);

                if (artist != null) {
                    if (artist.length() > 1) {
                        // Only the first letter is raised, so "abba" and "Abba" share a key while
                        // "ABBA" gets its own; one-character names are left as they are.
                        artist = artist.substring(0, 1).toUpperCase() + artist.substring(1);
                    }
                    if (songsByArtist.containsKey(artist)) {
                        songsByArtist.get(artist).add(song);
                    } else {
                        List<Song> artistSongs = new ArrayList<Song>();
                        artistSongs.add(song);
                        songsByArtist.put(artist, artistSongs);
                    }
                }

                // Songs with a null album are left out of songsByAlbum.
                if (album != null) {
                    if (album.length() > 1) {
                        album = album.substring(0, 1).toUpperCase() + album.substring(1);
                    }

                    if (songsByAlbum.containsKey(album)) {
                        songsByAlbum.get(album).add(song);
                    } else {
                        List<Song> albumSongs = new ArrayList<Song>();
                        albumSongs.add(song);
                        songsByAlbum.put(album, albumSongs);
                    }
                }

                if (filePath != null) {
                    try {
                        File file = new File(filePath);
                        if (file != null) {
                            // Example: "/storage/Music/Rock/a.mp3" has parent
                            // "/storage/Music/Rock", giving folder name "Rock". A path with no
                            // parent makes new File(null) throw NullPointerException; this is
                            // caught, and the song is left out of songsByFolder.
                            String path = file.getParent();

                            String folderName = new File(path).getName();

                            if (songsByFolder.containsKey(folderName)) {
                                songsByFolder.get(folderName).add(song);
                            } else {
                                logDebug("Folder Name : " + folderName);
                                List<Song> folderSongs = new ArrayList<Song>();
                                folderSongs.add(song);
                                songsByFolder.put(folderName, folderSongs);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // Incremented for every row, so it always equals the zero-based cursor position.
                songNo++;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // Preferences change only on a match; the saved list is the full new song list, so the
        // saved position indexes into it.
        if (selectedSongFound) {
            MediaLibrary.savePreference("selected_position", selectedSongPosition, activity);
            MediaLibrary.savePreference("selected_list", songs, activity);
        }

        MediaLibrary.logDebug("Song Scaning Completed");
        return selectedSongFound;
    }


    /**
     * Matches a fully qualified class name against the running services the system reports. Recent
     * Android versions list only the caller's own services.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenViewCount() {
        return screenViewCount;
    }

    /**
     * Like getAlbumArt but always decodes at full size. Falls back to a bundled drawable when the
     * art cannot be opened or decoding throws an Error. It returns null when the resolver gives no
     * descriptor or decoding yields nothing.
     */
    public static Bitmap getAlbumArtOrDefault(Context context, int album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();
            }
        } catch (Error et) {
            logDebug("getAlbumart.Error : " + et.getMessage());
            if (MediaLibrary.isTablet(context)) {
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_default_music_tablet, options);
            } else {
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_default_music_tablet, options);
            }
        } catch (FileNotFoundException fe) {
            logDebug("getAlbumart.FileNotFoundException : " + fe.getMessage());
            if (MediaLibrary.isTablet(context)) {
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_default_music_tablet, options);
            } else {
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_default_music_tablet, options);
            }
        } catch (IOException ie) {
            // The IOException path comes only from close, after bm was assigned, so the decoded
            // art is still returned.
            logDebug("getAlbumart.IOException : " + ie.getMessage());
        }
        return bm;
    }

    /**
     * Hours appear only when nonzero and are not padded. Example: 3,725,000 ms is 3725 seconds, or
     * 62 minutes, which gives "1:02:05"; 65,000 ms gives "01:05".
     */
    public static String formatTime(long millis) {

        String output;
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long displayseconds = seconds % 60;
        long displayminutes = minutes % 60;

        String secondsString;

        if (displayseconds < 10) {
            secondsString = "0" + displayseconds;
        } else {
            secondsString = "" + displayseconds;
        }

        String minutesString;
        if (displayminutes < 10) {
            minutesString = "0" + displayminutes;
        } else {
            minutesString = "" + displayminutes;
        }

        String hoursString = "" + hours;


        if (hours > 0) {
            output = hoursString + ":" + minutesString + ":" + secondsString;
        } else {
            output = minutesString + ":" + secondsString;
        }


        return output;
    }

    /**
     * Column 1 holds the song id as text, and "MusicIndex DESC" sets the list order. Ids missing
     * from the current scan are skipped.
     */
    public static void loadFavorites(Context context) {
        favoriteSongs = new ArrayList<Song>();
        SQLiteDatabase db = PlaylistDatabase.getFavoriteDatabase(context);
        if (db != null) {
            Cursor cursor = db.query("FavoriteSongTable", null, null, null, null, null, "MusicIndex DESC");

            if (cursor != null && cursor.getCount() > 0) {
                logDebug("Favorite Song List Count : " + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = getSongById(Long.parseLong(cursor.getString(1)));
                    if (song != null) {
                        logDebug("Song : " + song.getTitle());
                        favoriteSongs.add(song);
                    }
                    cursor.moveToNext();
                }

            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Logs whether or not loggingEnabled is set.
     */
    public static void logInfo(String message) {
        Log.v(logTag, message);
    }

    /**
     * True for large and extra-large screen layouts; both are compared as values masked from
     * screenLayout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Expects epoch milliseconds as a decimal string and formats them with the default locale and
     * time zone. Non-numeric input throws NumberFormatException.
     */
    public static String formatDate(String millis) {

        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy");
        Date date = new Date(Long.parseLong(millis));

        return formatter.format(date);
    }

    public static List<Song> getSongs() {
        return songs;
    }

    public static void setPlayingSongId(long songId) {
        playingSongId = songId;
    }

    public static List<Playlist> getPlaylists() {
        return playlists;
    }

    public static List<Song> getRecentSongs() {
        return recentSongs;
    }

    /**
     * Wi-Fi counts only when connected and the supplicant state is COMPLETED or ASSOCIATED;
     * otherwise a connected mobile network decides. A null context returns false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(wifi != null && wifi.isAvailable()) {
                    if (wifi.isAvailable() && wifi.isConnected()) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        SupplicantState supState = wifiInfo.getSupplicantState();

                        // The enum is compared through its name string.
                        if (String.valueOf(supState).equalsIgnoreCase("COMPLETED") || String.valueOf(supState).equalsIgnoreCase("ASSOCIATED")) {
                            return true;
                        }
                    }
                }
                if(mobile != null && mobile.isAvailable()) {
                    if (mobile.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean supportsJellyBean() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return true;
        else
            return false;
    }

    public static boolean supportsIceCreamSandwich() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return true;
        else
            return false;
    }

    public static long getPlayingSongId() {
        return playingSongId;
    }

    /**
     * Groups song ids from column 1 by the playlist id in column 2, in "MusicIndex DESC" order. A
     * playlist whose ids are all missing from the scan still gets an empty list, because the put
     * happens even when the song is null.
     */
    public static void loadPlaylistSongs(Context context) {
        playlistSongs = new HashMap<Integer, List<Song>>();
        SQLiteDatabase db = PlaylistDatabase.getPlaylistSongDatabase(context);
        if (db != null) {
            Cursor cursor = db.query("PlayListSongTable", null, null, null, null, null, "MusicIndex DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long songId = Long.parseLong(cursor.getString(1));
                    int playlistId = cursor.getInt(2);

                    if (playlistSongs.containsKey(playlistId)) {
                        List<Song> playSongs = playlistSongs.get(playlistId);
                        Song song = getSongById(songId);
                        if (song != null) {
                            playSongs.add(song);
                        }
                    } else {
                        // This local list shadows the static songs field; the library's song list
                        // is not touched.
                        List<Song> songs = new ArrayList<Song>();
                        Song song = getSongById(songId);
                        if(song != null) {
                            songs.add(song);
                        }
                        playlistSongs.put(playlistId, songs);
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Turns the stored skin name, "skin_1" by default, into a drawable id by name lookup;
     * getIdentifier returns 0 when no drawable of that name exists.
     */
    public static int getBackgroundResId(Context context) {
        String background = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE).getString("background", "skin_1");
        return context.getResources().getIdentifier(background, "drawable", context.getPackageName());
    }

    /**
     * Defaults to 0 when scanSongs has never saved a position.
     */
    public static int getSelectedPosition(Context context) {
        return context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE).getInt("selected_position", 0);
    }

    /**
     * Returns null when no list was ever saved, because Gson gives null for null input. The
     * anonymous TypeToken keeps the List<Song> element type so Gson builds Song objects rather
     * than maps.
     */
    public static List<Song> loadSelectedList(Context context) {
        String jsonSelectedList = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE).getString("selected_list", null);
        Gson gson = new Gson();
        Type typeOfList = new TypeToken<List<Song>>() {
        }.getType();
        return gson.fromJson(jsonSelectedList, typeOfList);
    }

    /**
     * Each grouping getter returns the live map, so caller changes alter the shared state until
     * the next scan replaces it.
     */
    public static TreeMap<String, List<Song>> getSongsByArtist() {
        return songsByArtist;
    }

    public static TreeMap<String, List<Song>> getSongsByAlbum() {
        return songsByAlbum;
    }

    public static TreeMap<String, List<Song>> getSongsByFolder() {
        return songsByFolder;
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Same name-to-id lookup as getBackgroundResId, defaulting to "action_bar_skin1".
     */
    public static int getActionBarResId(Context context) {
        String background = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE).getString("abbackground", "action_bar_skin1");
        return context.getResources().getIdentifier(background, "drawable", context.getPackageName());
    }

    public static List<Song> getFavoriteSongs() {
        return favoriteSongs;
    }

    /**
     * Reads id from column 0 and name from column 1 with no ORDER BY, so the order is whatever
     * SQLite returns. This method does not depend on scanSongs.
     */
    public static void loadPlaylists(Context context) {
        SQLiteDatabase db = PlaylistDatabase.getPlaylistNameDatabase(context);
        playlists = new ArrayList<Playlist>();
        if (db != null) {
            Cursor cursor = db.query("PlayListNameTable", null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);

                    Playlist list = new Playlist(id, name);
                    playlists.add(list);
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Null until loadPlaylistSongs runs; otherwise keyed by playlist id.
     */
    public static Map<Integer, List<Song>> getPlaylistSongs() {
        return playlistSongs;
    }
}
