// Stand-in for the phone's media store (the system's media provider, authority "media"), not a
// rebuild of it: just enough for this app under Robolectric. Rows live in an in-memory SQLite
// table and come from real files found by scan(folder).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers content://media/VOLUME/audio/media[/ID] (query, insert, delete) and
 * content://media/VOLUME/audio/albumart/ID (openFile: always FileNotFoundException, as for songs
 * without embedded art). Deleting a row deletes its file, as the phone's media store does.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("wav", "mp3", "ogg", "m4a", "aac", "flac");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, "
                + "artist TEXT, album TEXT, album_id INTEGER, title TEXT, title_key TEXT, "
                + "_data TEXT, _display_name TEXT, duration INTEGER, _size INTEGER, "
                + "mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, "
                + "is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    /**
     * Adds a row on the external volume for each audio file under folder that has none yet:
     * FOLDER/ARTIST/ALBUM/TITLE.wav. A file directly in a folder gets that folder as album and
     * "<unknown>" as artist when the folder is the scanned one.
     */
    public void scan(File folder) {
        scan(folder, folder);
    }

    private void scan(File root, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(root, file);
            } else if (isAudio(file) && !known(file.getAbsolutePath())) {
                File parent = file.getParentFile();
                String album = parent.getName();
                // Artist and album come from folder names here, whereas the phone's scanner reads
                // them from the file's tags.
                String artist = parent.equals(root) ? "<unknown>" : parent.getParentFile().getName();
                String name = file.getName();
                ContentValues values = new ContentValues();
                values.put("artist", artist);
                values.put("album", album);
                values.put("title", name.substring(0, name.lastIndexOf('.')));
                values.put("_data", file.getAbsolutePath());
                values.put("_display_name", name);
                // Only WAV files get a duration here; every other format gets 0, while the phone
                // measures them all.
                values.put("duration", wavDurationMs(file));
                values.put("_size", file.length());
                values.put("mime_type", name.toLowerCase(Locale.ROOT).endsWith(".wav") ? "audio/wav" : "audio/*");
                values.put("is_music", 1);
                insertRow("external", values);
            }
        }
    }

    private static boolean isAudio(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private boolean known(String path) {
        Cursor c = db.query("audio", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** Duration in ms from a WAV header (data size / byte rate); 0 for other files. */
    static long wavDurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return 0;
            }
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long start = in.getFilePointer();
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                }
                in.seek(start + size + (size % 2));
            }
        } catch (IOException e) {
            // not a readable WAV file
        }
        return 0;
    }

    private static List<String> path(Uri uri) {
        return uri.getPathSegments();
    }

    private static boolean isMedia(Uri uri) {
        List<String> p = path(uri);
        return (p.size() == 3 || p.size() == 4) && p.get(1).equals("audio") && p.get(2).equals("media");
    }

    /** "volume=? AND (selection)" plus "_id=ID" for an item uri; the volume is the first arg. */
    private static String where(Uri uri, String selection) {
        String where = "volume=?";
        if (path(uri).size() == 4) {
            where += " AND _id=" + Long.parseLong(path(uri).get(3));
        }
        if (selection != null && selection.length() > 0) {
            where += " AND (" + selection + ")";
        }
        return where;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        args.add(path(uri).get(0));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isMedia(uri)) {
            return null;
        }
        return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isMedia(uri)) {
            return null;
        }
        long id = insertRow(path(uri).get(0), new ContentValues(values));
        Uri dir = Uri.parse("content://" + AUTHORITY + "/" + path(uri).get(0) + "/audio/media");
        return id < 0 ? null : ContentUris.withAppendedId(dir, id);
    }

    private long insertRow(String volume, ContentValues values) {
        values.put("volume", volume);
        String title = values.getAsString("title");
        if (title != null && !values.containsKey("title_key")) {
            // A plain lowercase copy of the title, not the collation key that the phone stores.
            values.put("title_key", title.toLowerCase(Locale.ROOT));
        }
        String data = values.getAsString("_data");
        if (data != null && !values.containsKey("_display_name")) {
            values.put("_display_name", new File(data).getName());
        }
        String album = values.getAsString("album");
        if (album != null && !values.containsKey("album_id")) {
            values.put("album_id", albumId(album));
        }
        return db.insert("audio", null, values);
    }

    /** The album's id if a row has that album already, else one more than the largest. */
    private long albumId(String album) {
        Cursor c = db.rawQuery("SELECT album_id FROM audio WHERE album=? LIMIT 1", new String[]{album});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        c = db.rawQuery("SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio", null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isMedia(uri)) {
            return 0;
        }
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        List<String> paths = new ArrayList<String>();
        Cursor c = db.query("audio", new String[]{"_data"}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        int count = db.delete("audio", where, args);
        for (String p : paths) {
            if (p != null) {
                new File(p).delete();
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and always returns 0, while the phone's provider updates the matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the phone returns the audio content types.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No album art: " + uri);
    }
}
