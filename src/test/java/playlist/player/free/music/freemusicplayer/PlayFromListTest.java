/*
 * Checks that tapping a row in each library list plays that song: all songs, albums, artists,
 * folders, favorites, recent plays and a user playlist. Songs are written with their artist and
 * album in an order unlike title order, and their files are kept by title. assertPlaying then
 * compares the player's data source with the file of the expected title, checks the now-playing
 * bar's text, and requires that only the tapped row is green with its play icon visible. open
 * returns to the home screen through the menu icon when needed, so tiles can be opened one after
 * another within a single launch.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayFromListTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Filled by song() and read by assertPlaying, which derives the title from the "Title -
     * Artist" text.
     */
    private final Map<String, File> files = new HashMap<>();
    private Host host;

    /** All songs, by title: Dawn, Echoes, Harbor, Lanterns, Milestone. */
    @Before
    public void writeMusic() throws Exception {
        // Written in an order unlike the title order, so a row that matches proves the lists are
        // sorted rather than kept in write order.
        song("Ada Lane", "Blue Hours", "Dawn");
        song("Ada Lane", "Blue Hours", "Harbor");
        song("Ada Lane", "Night Roads", "Lanterns");
        song("Ben Cole", "Open Sky", "Milestone");
        song("Ben Cole", "Open Sky", "Echoes");
    }

    private void launch() throws Exception {
        host = Host.launch(music.getRoot());
    }

    private void song(String artist, String album, String title) throws Exception {
        files.put(title, Wavs.write(music.getRoot(), artist, album, title, 5000));
    }

    @Test
    public void tappingARowOfTheLibraryListsPlaysThatSong() throws Exception {
        launch();
        // Each list is its own fragment: rows are picked so that a list that kept the previous
        // queue would play another song.
        open(R.id.all_song_linearlayout);
        // Row 2 of all songs by title is Harbor.
        tapRow(2);
        assertPlaying("Harbor - Ada Lane", 2);

        open(R.id.album_linearlayout);
        tapCell(2); // Open Sky: Echoes, Milestone
        // Open Sky's songs by title are Echoes, Milestone, so row 1 is Milestone.
        tapRow(1);
        assertPlaying("Milestone - Ben Cole", 1);

        open(R.id.artist_linearlayout);
        tapCell(0); // Ada Lane: Dawn, Harbor, Lanterns
        // Ada Lane's songs are Dawn, Harbor, Lanterns; row 2 is Lanterns.
        tapRow(2);
        assertPlaying("Lanterns - Ada Lane", 2);

        open(R.id.folder_linearlayout);
        tapRow(2); // the folder Open Sky
        // Echoes and Milestone are in the Open Sky folder, so row 0 is Echoes.
        tapRow(0);
        assertPlaying("Echoes - Ben Cole", 0);
    }

    @Test
    public void tappingARowOfFavoritesRecentAndAPlaylistPlaysThatSong() throws Exception {
        // The first launch builds MediaLibrary, so id() can find songs; the second launch, below,
        // rebuilds the screens from the rows written to PlaylistDatabase.
        launch();
        Context app = RuntimeEnvironment.getApplication();
        // Newest first in each list.
        PlaylistDatabase.addToFavorites(id("Lanterns"), app);
        // Favorites then read Echoes, Lanterns, so row 1 is Lanterns.
        PlaylistDatabase.addToFavorites(id("Echoes"), app);
        PlaylistDatabase.addToRecentPlaylist(MediaLibrary.getSongById(id("Milestone")), app);
        Thread.sleep(5); // the recent list is ordered by the wall clock
        PlaylistDatabase.addToRecentPlaylist(MediaLibrary.getSongById(id("Harbor")), app);
        // createPlaylist returns a number, which is made a String here to pass it as the playlist
        // argument.
        String road = "" + PlaylistDatabase.createPlaylist("Road", app);
        PlaylistDatabase.addSongToPlaylist(id("Dawn"), road, app);
        // Newest first, Road holds Lanterns then Dawn, so row 1 is Dawn.
        PlaylistDatabase.addSongToPlaylist(id("Lanterns"), road, app);
        launch();

        open(R.id.favorite_linearlayout);
        tapRow(1);
        assertPlaying("Lanterns - Ada Lane", 1);

        open(R.id.recent_play_linearlayout); // Lanterns, just played, comes first
        // Recent becomes Lanterns, Harbor, Milestone, so row 2 is Milestone.
        tapRow(2);
        assertPlaying("Milestone - Ben Cole", 2);

        open(R.id.playlist_linearlayout);
        ViewGroup playlists = host.activity().findViewById(R.id.playlist_linearlayout);
        View roadRow = playlists.getChildAt(1); // under the "create playlist" row
        assertEquals("Road", ((TextView) roadRow.findViewById(R.id.playlist_name_textview)).getText().toString());
        roadRow.findViewById(R.id.name_linearlayout).performClick();
        host.idle();
        tapRow(1);
        assertPlaying("Dawn - Ada Lane", 1);
    }

    private long id(String title) {
        // A linear search that returns the first song whose title matches; a missing title fails
        // the test with an AssertionError.
        for (Song s : MediaLibrary.getSongs()) {
            if (s.getTitle().equals(title)) {
                return s.getId();
            }
        }
        throw new AssertionError("no song " + title);
    }

    /** A home tile, from the home screen (the menu icon leads back to it). */
    private void open(int tile) {
        Activity main = host.activity();
        // The all-songs tile exists only on the home screen, so its absence means a list is
        // showing and the menu icon must be used first.
        if (main.findViewById(R.id.all_song_linearlayout) == null) {
            main.findViewById(R.id.menu_icon_linearlayout).performClick();
            host.idle();
        }
        main.findViewById(tile).performClick();
        host.idle();
    }

    private void tapCell(int position) {
        GridView grid = host.activity().findViewById(R.id.grid);
        grid.getChildAt(position).performClick();
        host.idle();
    }

    private void tapRow(int position) {
        ListView list = host.activity().findViewById(R.id.song_listview);
        // populateItems builds the row views without a layout pass, so the list has rows to click
        // and inspect.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        host.idle();
    }

    /** The song plays, the now-playing bar names it and only its row is highlighted. */
    private void assertPlaying(String titleAndArtist, int row) {
        Activity main = host.activity();
        MediaPlayer player = AudioService.getMediaPlayer();
        assertTrue(player.isPlaying());
        // The title is the text before " - ", for example "Harbor" from "Harbor - Ada Lane".
        File file = files.get(titleAndArtist.substring(0, titleAndArtist.indexOf(" - ")));
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(titleAndArtist, ((TextView) main.findViewById(R.id.song_name_textview)).getText().toString());

        ListView list = main.findViewById(R.id.song_listview);
        shadowOf(list).populateItems();
        // Every row must have a ColorDrawable background, or the cast fails: green on the tapped
        // row and color 0 on the others. The play icon is visible on the tapped row only.
        int green = main.getResources().getColor(R.color.green);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            assertEquals("row " + i, i == row ? green : 0, ((ColorDrawable) view.getBackground()).getColor());
            assertEquals("row " + i, i == row ? View.VISIBLE : View.GONE,
                    view.findViewById(R.id.play_song_imageview).getVisibility());
        }
    }
}
