/*
 * Tests the album, artist and folder options dialogs on Wavs.demo's five songs: adding a group to
 * a new or existing playlist, adding it to favorites, and deleting it. Each delete is checked
 * against the media store, the disk and MediaLibrary's song, album, artist and folder maps. The
 * checks also cover playlist contents, the screen's count and the player queue. Helpers click
 * through the dialogs and read the latest alert message. settle replaces a plain idle, so a delete
 * task that keeps posting fails the test instead of hanging it.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static playlist.player.free.music.freemusicplayer.Screens.options;

/** Album, artist and folder options (job 9), on Wavs.demo's five songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryOptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by launchAndOpen; the other helpers reach the current activity through it.
     */
    private Host host;

    @Test
    public void albumArtistAndFolderOptionsAddToPlaylistsAndFavoritesAndDelete() throws Exception {
        AdapterView<?> grid = launchAndOpen(R.id.album_linearlayout, R.id.grid);
        // Grid row 0 is the album Blue Hours, which holds Dawn and Harbor.
        Dialog options = options(grid, 0); // Blue Hours
        assertEquals("Album songs added to the playlist.", createPlaylist(options, "Road trip"));
        assertEquals("Dawn Harbor", playlist("Road trip"));
        favorite(options(grid, 0), "Album songs added to favorites.");
        delete(options(grid, 0), "Delete Blue Hours?", "Album deleted.");
        assertGone("Ada Lane/Blue Hours/Dawn", "Ada Lane/Blue Hours/Harbor");
        // The three remaining songs regroup into two albums and both artists, with the folders
        // matching the albums.
        assertLibrary("Echoes Lanterns Milestone", "Night Roads: Lanterns; Open Sky: Echoes Milestone",
                "Ada Lane: Lanterns; Ben Cole: Echoes Milestone");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Albums (2)", title());

        grid = open(R.id.artist_linearlayout, R.id.grid);
        // Chooser row 1 is Road trip, the only existing playlist.
        assertEquals("Artist songs added to the playlist.", addToPlaylist(options(grid, 1), 1)); // Ben Cole
        // Dawn and Harbor are gone from the playlist, so deleting the album also dropped its songs
        // from playlists.
        assertEquals("Echoes Milestone", playlist("Road trip"));
        favorite(options(grid, 1), "Artist songs added to favorites.");
        delete(options(grid, 1), "Delete Ben Cole?", "Artist deleted.");
        assertGone("Ben Cole/Open Sky/Echoes", "Ben Cole/Open Sky/Milestone");
        assertLibrary("Lanterns", "Night Roads: Lanterns", "Ada Lane: Lanterns");
        // Deleting the artist empties the playlist the same way.
        assertEquals("", playlist("Road trip"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Artists (1)", title());

        AdapterView<?> list = open(R.id.folder_linearlayout, R.id.song_listview);
        assertEquals("Folder songs added to the playlist.", addToPlaylist(options(list, 0), 1)); // Night Roads
        assertEquals("Lanterns", playlist("Road trip"));
        favorite(options(list, 0), "Folder songs added to favorites.");
        delete(options(list, 0), "Delete Night Roads?", "Folder deleted.");
        assertGone("Ada Lane/Night Roads/Lanterns");
        // The emptied folder's directory is removed from disk as well.
        assertFalse(new File(tmp.getRoot(), "Ada Lane/Night Roads").exists());
        assertLibrary("", "", "");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Folders (0)", title());
    }

    @Test
    public void songsAlreadyInThePlaylistAndATakenNameAreReported() throws Exception {
        AdapterView<?> grid = launchAndOpen(R.id.album_linearlayout, R.id.grid);
        // Creates Mix holding both songs of the first album.
        createPlaylist(options(grid, 0), "Mix");

        Dialog options = options(grid, 0);
        // Row 1 is Mix, which already holds these songs, so the duplicate message shows.
        assertEquals("This song is already in that playlist.", addToPlaylist(options, 1)); // Mix again

        // The same options dialog is reused; the taken name is refused before any insert.
        assertEquals("A playlist with this name already exists.", createPlaylist(options, "Mix"));
        assertEquals(1, MediaLibrary.getPlaylists().size());
    }

    @Test
    public void deletingThePlayingSongMovesThePlayerOnAndStopsItWhenNoneAreLeft() throws Exception {
        AdapterView<?> list = launchAndOpen(R.id.all_song_linearlayout, R.id.song_listview);
        shadowOf((ListView) list).performItemClick(3); // Lanterns, alone on Night Roads
        host.idle();
        AdapterView<?> grid = open(R.id.album_linearlayout, R.id.grid);
        delete(options(grid, 1), "Delete Night Roads?", "Album deleted.");
        // Removing Lanterns from position 3 leaves Dawn, Echoes, Harbor, Milestone, so position 3
        // now holds Milestone and the player moves on to it.
        assertEquals("Milestone", queued());

        grid = open(R.id.artist_linearlayout, R.id.grid);
        delete(options(grid, 1), "Delete Ben Cole?", "Artist deleted.");
        // Echoes and Milestone go, leaving Dawn and Harbor. No song follows the deleted one, so
        // the player lands on Dawn, the first.
        assertEquals("Dawn", queued());

        list = open(R.id.folder_linearlayout, R.id.song_listview);
        delete(options(list, 0), "Delete Blue Hours?", "Folder deleted.");
        assertEquals(0, PlayerState.songList.size());
        // Once no song remains, the queue is empty and AudioService no longer runs.
        assertFalse(Host.running(AudioService.class));
    }

    @Test
    public void deletingSongsBeforeThePlayingOneKeepsThePlayerOnIt() throws Exception {
        Wavs.write(tmp.getRoot(), "Cara Diaz", "Tides", "Aurora", 8000);
        AdapterView<?> list = launchAndOpen(R.id.all_song_linearlayout, R.id.song_listview);
        shadowOf((ListView) list).performItemClick(5); // Milestone, after Aurora, Dawn ... Lanterns
        host.idle();
        // Aurora, at index 0, comes before Milestone at 5. After Aurora's delete, Milestone sits
        // at 4 and must still be the one playing.
        delete(options(open(R.id.artist_linearlayout, R.id.grid), 2), "Delete Cara Diaz?", "Artist deleted.");
        assertEquals("Milestone", queued());
        // Lanterns, also before Milestone, goes next, then Dawn and Harbor; each shift must keep
        // the player on the same song.
        delete(options(open(R.id.album_linearlayout, R.id.grid), 1), "Delete Night Roads?", "Album deleted.");
        assertEquals("Milestone", queued());
        delete(options(open(R.id.folder_linearlayout, R.id.song_listview), 0), "Delete Blue Hours?", "Folder deleted.");
        assertEquals("Milestone", queued());
    }

    @Test
    public void songsWhoseRowsAreNotDeletedStayListed() throws Exception {
        AdapterView<?> grid = launchAndOpen(R.id.artist_linearlayout, R.id.grid);
        // Both rows vanish from the media store, while the library loaded at launch still lists
        // both songs.
        lose("Ben Cole", "Open Sky", "Milestone");
        lose("Ada Lane", "Blue Hours", "Harbor");
        delete(options(grid, 1), "Delete Ben Cole?", "Artist deleted."); // Echoes goes, Milestone's row is gone
        delete(options(open(R.id.folder_linearlayout, R.id.song_listview), 0), "Delete Blue Hours?", "Folder deleted.");
        // Echoes and Dawn are gone. Harbor and Milestone, whose rows could not be deleted, remain
        // beside Lanterns.
        assertEquals("Harbor Lanterns Milestone", titles(MediaLibrary.getSongs()));
    }

    /** The media store loses the song's row while its file stays, as before a rescan. */
    private void lose(String artist, String album, String title) throws Exception {
        File file = new File(tmp.getRoot(), artist + "/" + album + "/" + title + ".wav");
        // Exactly one row must match the file's path.
        assertEquals(1, host.mediaStore().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()}));
        // Writes the file again at the same path, so it stays on disk.
        Wavs.write(tmp.getRoot(), artist, album, title, 8000);
    }

    private AdapterView<?> launchAndOpen(int tile, int listId) throws Exception {
        Wavs.demo(tmp.getRoot());
        host = Host.launch(tmp.getRoot());
        return open(tile, listId);
    }

    private AdapterView<?> open(int tile, int listId) {
        // A missing tile means the home screen isn't showing, so the menu icon returns to it
        // first.
        if (host.activity().findViewById(tile) == null) {
            host.activity().findViewById(R.id.menu_icon_linearlayout).performClick();
            host.idle();
        }
        host.activity().findViewById(tile).performClick();
        host.idle();
        // listId is looked up after the screen opens, since each screen brings its own list.
        return host.activity().findViewById(listId);
    }

    private String title() {
        return text(host.activity().findViewById(R.id.title_textview));
    }

    /** The song at the player's position; it must be the one playing. */
    static String queued() {
        // get throws when songPosition is -1 or past the end, which fails the test.
        Song song = PlayerState.songList.get(PlayerState.songPosition);
        // The int currentSongId is widened to long for the comparison, so the position and the
        // player must name the same song.
        assertEquals("the player's position is at " + song.getTitle(), song.getId(), PlayerState.currentSongId);
        return song.getTitle();
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    private static void favorite(Dialog options, String toast) {
        options.findViewById(R.id.add_to_favorite_linearlayout).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Chooser row 0 creates a playlist (a name dialog opens); the existing ones follow. */
    private static String addToPlaylist(Dialog options, int row) {
        // Opens the chooser dialog, which then becomes the latest dialog shown.
        options.findViewById(R.id.add_to_playlsit_linearlayout).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linearlayout);
        rows.getChildAt(row).performClick();
        // Row 0 gives null because a name dialog comes up, not a result alert.
        return row > 0 ? alert() : null;
    }

    private static String createPlaylist(Dialog options, String name) {
        addToPlaylist(options, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name_edittext)).setText(name);
        // Saving shows the outcome in an alert, whose message is returned.
        dialog.findViewById(R.id.save_button).performClick();
        return alert();
    }

    /** Delete, yes: a loading dialog shows while the task runs, then the result. */
    private static void delete(Dialog options, String question, String result) {
        options.findViewById(R.id.delete_linearlayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(question, text(confirm.findViewById(R.id.alert_message_textview)));
        confirm.findViewById(R.id.yes_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must be showing before settle, so the delete cannot have finished
        // inline.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        settle();
        // After settle, the latest dialog must be the result alert.
        assertEquals(result, alert());
    }

    /** host.idle(), but fails instead of hanging if the app keeps posting to itself. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 1000 tasks run; a looper still busy after that fails the assertion below.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("The main looper never settles", looper.isIdle());
    }

    static String alert() {
        // Reads the message of whichever dialog opened last.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview));
    }

    /** Neither in the media store nor on disk. */
    private void assertGone(String... songs) {
        for (String song : songs) {
            File file = new File(tmp.getRoot(), song + ".wav");
            // Queries the media store by the _data path column; the count must be 0 and the file
            // must be absent.
            Cursor c = host.mediaStore().query(Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                    new String[]{file.getPath()}, null);
            assertEquals(song, 0, c.getCount());
            c.close();
            assertFalse(song, file.exists());
        }
    }

    private static String playlist(String name) {
        // Reloads the cache first, so the titles reflect the database after the deletes.
        MediaLibrary.loadPlaylistSongs(RuntimeEnvironment.getApplication());
        // get throws when no playlist has that name.
        Playlist p = MediaLibrary.getPlaylists().stream().filter(x -> x.getName().equals(name)).findFirst().get();
        // getOrDefault turns a missing entry into an empty list, which titles renders as "".
        return titles(MediaLibrary.getPlaylistSongs().getOrDefault(p.getId(), List.of()));
    }

    /** Each folder holds one album. */
    static void assertLibrary(String songs, String albums, String artists) {
        assertEquals(songs, titles(MediaLibrary.getSongs()));
        assertEquals(albums, shelf(MediaLibrary.getSongsByAlbum()));
        assertEquals(artists, shelf(MediaLibrary.getSongsByArtist()));
        assertEquals(albums, shelf(MediaLibrary.getSongsByFolder()));
    }

    private static String titles(List<Song> songs) {
        // Sorting makes the result independent of list order; an empty list joins to "".
        return songs.stream().map(Song::getTitle).sorted().collect(Collectors.joining(" "));
    }

    private static String shelf(Map<String, List<Song>> map) {
        // Entries join in the map's own iteration order, so the expected strings fix that order
        // too.
        return map.entrySet().stream().map(e -> e.getKey() + ": " + titles(e.getValue()))
                .collect(Collectors.joining("; "));
    }
}
