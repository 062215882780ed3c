/*
 * Tests favorites across three places: the song options dialog, the player screen's favorite
 * button and the favorites screen, all on Wavs.demo's library. Each step checks the toast, the
 * count in the home tile or screen title, and the row order. Relaunches then show that the rows
 * come from the database and not from memory. The Screens helpers navigate and fetch row titles
 * and options dialogs, and Host.follow returns the activity that a click started.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;

import static org.junit.Assert.assertEquals;
import static playlist.player.free.music.freemusicplayer.Screens.bar;
import static playlist.player.free.music.freemusicplayer.Screens.home;
import static playlist.player.free.music.freemusicplayer.Screens.open;
import static playlist.player.free.music.freemusicplayer.Screens.options;
import static playlist.player.free.music.freemusicplayer.Screens.text;
import static playlist.player.free.music.freemusicplayer.Screens.title;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void favoritesAddedFromListAndPlayerShowAtOnceAndAfterRelaunchAndCanBeRemoved() throws Exception {
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);

        // From a song's options on the all-songs screen.
        ListView songs = open(host, R.id.all_song_linearlayout);
        // Row titles are read rather than hard-coded, so the test holds whatever order the list
        // uses.
        String first = title(songs, 0);
        String second = title(songs, 1);
        options(songs, 0).findViewById(R.id.add_to_favorite_linearlayout).performClick();
        assertEquals(string(host, R.string.add_favorite_successfully), ShadowToast.getTextOfLatestToast());
        // A second add of the same song must hit the duplicate check and report it instead of
        // inserting.
        options(songs, 0).findViewById(R.id.add_to_favorite_linearlayout).performClick();
        assertEquals(string(host, R.string.song_exists_favorite), ShadowToast.getTextOfLatestToast());
        home(host);
        assertEquals("Favorites (1)", text(host, R.id.favorite_song_textview));

        // From the player screen, playing the second song.
        songs = open(host, R.id.all_song_linearlayout);
        // Plays row 1, so the player opens on the second song.
        shadowOf(songs).performItemClick(1);
        host.idle();
        // Tapping the bar's image starts the player activity, which follow returns.
        bar(host).findViewById(R.id.song_imageview).performClick();
        Activity player = host.follow();
        assertEquals(AudioPlayerActivity.class, player.getClass());
        Button favorite = player.findViewById(R.id.favorite_button);
        favorite.performClick();
        assertEquals(string(host, R.string.add_favorite_successfully), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId names the drawable the background came from, so the filled icon
        // shows that the song is a favorite.
        assertEquals(R.drawable.favorite_white_fill, shadowOf(favorite.getBackground()).getCreatedFromResId());
        favorite.performClick();
        assertEquals(string(host, R.string.song_exists_favorite), ShadowToast.getTextOfLatestToast());
        // The icon follows the song: empty on the next one, filled again back on this one.
        player.findViewById(R.id.player_next_button).performClick();
        host.idle();
        assertEquals(R.drawable.favorite_white, shadowOf(favorite.getBackground()).getCreatedFromResId());
        player.findViewById(R.id.player_back_button).performClick();
        host.idle();
        assertEquals(R.drawable.favorite_white_fill, shadowOf(favorite.getBackground()).getCreatedFromResId());

        // Both show, newest first, in the same session.
        host.back();
        home(host);
        assertEquals("Favorites (2)", text(host, R.id.favorite_song_textview));
        ListView favorites = open(host, R.id.favorite_linearlayout);
        assertEquals("Favorites (2)", text(host, R.id.title_textview));
        // Row 0 holds the later addition, the second song.
        assertEquals(second, title(favorites, 0));
        assertEquals(first, title(favorites, 1));

        // Newest first after a relaunch; removing one follows in the title.
        host = Host.launch(music);
        favorites = open(host, R.id.favorite_linearlayout);
        assertEquals("Favorites (2)", text(host, R.id.title_textview));
        // The adapter count matches the title, so the list and the count come from the same data.
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals(second, title(favorites, 0));
        assertEquals(first, title(favorites, 1));
        // Plays row 1, the first song, so the player sits at position 1 of the favorites list.
        shadowOf(favorites).performItemClick(1);
        host.idle();
        // Row 0, the second song, sits before the playing one. Its options dialog reuses the add
        // row, now labelled as a delete.
        Dialog remove = options(favorites, 0);
        TextView label = remove.findViewById(R.id.favorite_title_textview);
        assertEquals(string(host, R.string.delete_from_favorite), label.getText().toString());
        remove.findViewById(R.id.add_to_favorite_linearlayout).performClick();
        assertEquals(string(host, R.string.delete_favorite_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Favorites (1)", text(host, R.id.title_textview));
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals(first, title(favorites, 0));
        // Removing row 0 shifts the player's position from 1 to 0, still on the first song.
        assertEquals(first, LibraryOptionsTest.queued()); // removed before the playing one

        // A third launch shows that the delete reached the database.
        host = Host.launch(music);
        favorites = open(host, R.id.favorite_linearlayout);
        assertEquals("Favorites (1)", text(host, R.id.title_textview));
        assertEquals(first, title(favorites, 0));
    }

    @Test
    public void favoritesAddedOnThePlayerShowOnTheOpenScreen() throws Exception {
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);
        ListView songs = open(host, R.id.all_song_linearlayout);
        String second = title(songs, 1);
        shadowOf(songs).performItemClick(0);
        host.idle();
        home(host);
        ListView favorites = open(host, R.id.favorite_linearlayout);
        // The favorites screen stays open underneath while the player adds favorites; its count
        // starts at 0.
        assertEquals("Favorites (0)", text(host, R.id.title_textview));

        // Both songs made favorites on the player; back on the open favorites screen.
        bar(host).findViewById(R.id.song_imageview).performClick();
        Activity player = host.follow();
        // Favorites the playing first song, then skips to the second and favorites it too.
        player.findViewById(R.id.favorite_button).performClick();
        player.findViewById(R.id.player_next_button).performClick();
        host.idle();
        player.findViewById(R.id.favorite_button).performClick();
        host.back();
        // Returning to the open screen must refresh both the title count and the adapter.
        assertEquals("Favorites (2)", text(host, R.id.title_textview));
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals(second, title(favorites, 0));
    }

    /**
     * Resolves a string resource through the current activity, so the expectations follow the
     * app's own text.
     */
    private static String string(Host host, int id) {
        return host.activity().getString(id);
    }
}
