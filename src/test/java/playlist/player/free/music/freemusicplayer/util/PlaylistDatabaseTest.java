/*
 * Checks PlaylistDatabase against a music library launched fresh for each test from demo files in
 * a temporary folder. Each test writes through PlaylistDatabase, which returns a new id or a count
 * of rows changed. It then calls MediaLibrary.loadPlaylists or loadPlaylistSongs before reading
 * getPlaylists or getPlaylistSongs, so the assertions see the data as it stands after the writes.
 * Playlist ids are passed to the other calls as strings and turned back into int keys to read the
 * playlist-song map.
 */
package playlist.player.free.music.freemusicplayer.util;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * JUnit needs a rule field to be public; each test gets a new empty folder, so each launch
     * scans only that test's demo files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private Song a;
    private Song b;

    @Before
    public void launch() throws Exception {
        File music = folder.newFolder("music");
        Wavs.demo(music);
        context = Host.launch(music).activity();
        // The demo files must give at least two songs, or get(1) throws IndexOutOfBoundsException;
        // a and b are whichever two the library lists first.
        a = MediaLibrary.getSongs().get(0);
        b = MediaLibrary.getSongs().get(1);
    }

    @Test
    public void playlistNamesStayUniqueAndRenameChangesOnlyItsPlaylist() {
        int road = PlaylistDatabase.createPlaylist("Road", context);
        int home = PlaylistDatabase.createPlaylist("Home", context);
        assertTrue(road > 0);
        assertTrue(home > 0);
        assertNotEquals(road, home);
        // A second playlist with a name already in use gets no positive id; the test accepts zero
        // or a negative value.
        assertTrue(PlaylistDatabase.createPlaylist("Road", context) <= 0);

        // The id goes in as a string, and the return is the number of rows changed: 0 when the new
        // name is already taken, 1 when it is free.
        assertEquals(0, PlaylistDatabase.renamePlaylist("" + home, context, "Road"));
        assertEquals(1, PlaylistDatabase.renamePlaylist("" + home, context, "Chill"));
        MediaLibrary.loadPlaylists(context);
        assertEquals(Arrays.asList(road + " Road", home + " Chill"), names(MediaLibrary.getPlaylists()));
    }

    @Test
    public void aSongIsOnceInEachPlaylistAndLeavesOnlyWhereRemoved() {
        String road = "" + PlaylistDatabase.createPlaylist("Road", context);
        String home = "" + PlaylistDatabase.createPlaylist("Home", context);
        assertTrue(PlaylistDatabase.addSongToPlaylist(a.getId(), road, context) > 0);
        // Adding a song that is already in that playlist returns 0 and adds no second row.
        assertEquals(0, PlaylistDatabase.addSongToPlaylist(a.getId(), road, context));
        assertTrue(PlaylistDatabase.addSongToPlaylist(a.getId(), home, context) > 0);
        assertTrue(PlaylistDatabase.addSongToPlaylist(b.getId(), road, context) > 0);
        assertTrue(PlaylistDatabase.addSongToPlaylist(b.getId(), home, context) > 0);
        MediaLibrary.loadPlaylistSongs(context);
        // After the reload, the later-added song b comes ahead of a in each playlist.
        assertEquals(Arrays.asList(b, a), songs(road));
        assertEquals(Arrays.asList(b, a), songs(home));

        // Unlike addSongToPlaylist, this call takes the playlist id first and the song id second.
        assertEquals(1, PlaylistDatabase.removeSongFromPlaylist(road, a.getId(), context));
        MediaLibrary.loadPlaylistSongs(context);
        assertEquals(Arrays.asList(b), songs(road));
        assertEquals(Arrays.asList(b, a), songs(home));

        // A song deleted from the phone leaves every playlist.
        assertEquals(2, PlaylistDatabase.removeFromPlaylists(b.getId(), context));
        MediaLibrary.loadPlaylistSongs(context);
        // Once its last song is gone, road has no entry in the map at all, so songs(road) would
        // give null rather than an empty list.
        assertFalse(MediaLibrary.getPlaylistSongs().containsKey(Integer.parseInt(road)));
        assertEquals(Arrays.asList(a), songs(home));
    }

    @Test
    public void deletingAPlaylistTakesOnlyItsOwnSongs() {
        String road = "" + PlaylistDatabase.createPlaylist("Road", context);
        String home = "" + PlaylistDatabase.createPlaylist("Home", context);
        PlaylistDatabase.addSongToPlaylist(a.getId(), road, context);
        PlaylistDatabase.addSongToPlaylist(b.getId(), road, context);
        PlaylistDatabase.addSongToPlaylist(a.getId(), home, context);

        // As the playlist screen's delete confirmation does.
        assertEquals(1, PlaylistDatabase.deletePlaylist(road, context));
        // deletePlaylist removes only the playlist row; its two song rows stay until
        // deletePlaylistSongs, which leaves a's row in home untouched.
        assertEquals(2, PlaylistDatabase.deletePlaylistSongs(road, context));
        MediaLibrary.loadPlaylists(context);
        MediaLibrary.loadPlaylistSongs(context);
        assertEquals(Arrays.asList(home + " Home"), names(MediaLibrary.getPlaylists()));
        assertFalse(MediaLibrary.getPlaylistSongs().containsKey(Integer.parseInt(road)));
        assertEquals(Arrays.asList(a), songs(home));
    }

    @Test
    public void aPlayIsStampedWithItsTimeAndItsDateReadsMonthDayYear() {
        long before = System.currentTimeMillis();
        PlaylistDatabase.addToRecentPlaylist(a, context);
        long after = System.currentTimeMillis();
        Cursor cursor = PlaylistDatabase.getRecentSongDatabase(context)
                .query("RecentSongPlayTable", new String[]{"SongId", "Time"}, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("" + a.getId(), cursor.getString(0));
        // Time is stored as text holding System.currentTimeMillis taken during the call, hence the
        // before and after bounds.
        long time = Long.parseLong(cursor.getString(1));
        cursor.close();
        assertTrue(before <= time && time <= after);

        Calendar day = Calendar.getInstance();
        // clear() zeroes the seconds, milliseconds and every other field the next line does not
        // set, so the instant is exact; the result drops the time of day and zero-pads the day,
        // with no space after the comma.
        day.clear();
        day.set(2024, Calendar.MARCH, 5, 18, 30);
        assertEquals("Mar 05,2024", MediaLibrary.formatDate("" + day.getTimeInMillis()));
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getId() + " " + playlist.getName());
        }
        return names;
    }

    private static List<Song> songs(String playlistId) {
        // Gives null for a playlist with no songs; parseInt turns the string id back into the
        // map's int key.
        return MediaLibrary.getPlaylistSongs().get(Integer.parseInt(playlistId));
    }
}
