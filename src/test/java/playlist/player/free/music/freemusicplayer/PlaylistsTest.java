/*
 * Covers the playlist screen, where playlists are created, renamed and deleted, and the three ways
 * a song is added: a song's options, the player screen and an album's options. Dialogs are driven
 * through ShadowDialog.getLatestDialog; alert compares the latest dialog with the one acted on to
 * tell whether an alert appeared, and returns "" when none did. Each scenario is checked again
 * after returning home and after launching on the same music folder, so what is asserted must
 * persist in storage. Playing a song from a playlist and removing one from it are checked against
 * PlayerState's queue.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static playlist.player.free.music.freemusicplayer.Screens.home;
import static playlist.player.free.music.freemusicplayer.Screens.open;
import static playlist.player.free.music.freemusicplayer.Screens.options;
import static playlist.player.free.music.freemusicplayer.Screens.title;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistsAreCreatedRenamedAndDeletedOnThePlaylistScreen() throws Exception {
        // A named subfolder that outlives each launch, so Host.launch(music) can start again on
        // the same library and stored playlists.
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);
        LinearLayout rows = playlistScreen(host);

        // An empty result means no alert appeared; a duplicate name brings up
        // playlist_exists_message instead.
        assertEquals("", create(rows, "Road"));
        assertEquals("", create(rows, "Home"));
        assertEquals(string(host, R.string.playlist_exists_message), create(rows, "Road"));
        // The create row plus Road and Home; new playlists are added after it in creation order.
        assertEquals(3, rows.getChildCount());
        assertEquals("Road", name(rows, 1));
        assertEquals("Home", name(rows, 2));

        // Renaming to a name already taken is refused and leaves the old name.
        assertEquals(string(host, R.string.playlist_exists_message), rename(rows, 2, "Road"));
        assertEquals("Home", name(rows, 2));
        assertEquals("", rename(rows, 2, "Chill"));
        assertEquals("Chill", name(rows, 2));
        // The edit dialog opens filled with the current name; cancel closes it without a change.
        rows.getChildAt(2).findViewById(R.id.edit_imageview).performClick();
        assertEquals("Chill", text(ShadowDialog.getLatestDialog(), R.id.folder_name_edittext));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        // Deleting asks for confirmation, naming the playlist, and yes removes the row at once.
        rows.getChildAt(1).findViewById(R.id.delete_imageview).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Road?", text(confirm, R.id.alert_message_textview));
        confirm.findViewById(R.id.yes_button).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(2, rows.getChildCount());
        assertEquals("Chill", name(rows, 1));

        // Reopened in the same session, and after a relaunch.
        home(host);
        rows = playlistScreen(host);
        assertEquals(2, rows.getChildCount());
        assertEquals("Chill", name(rows, 1));
        rows = playlistScreen(Host.launch(music));
        assertEquals(2, rows.getChildCount());
        assertEquals("Chill", name(rows, 1));
    }

    @Test
    public void songsAddedFromListAlbumAndPlayerShowAtOnceArePlayedAndRemoved() throws Exception {
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);
        // Road is the only playlist, and pick(1) selects its row in the add dialog.
        create(playlistScreen(host), "Road");
        home(host);

        // From a song's options on the all-songs screen.
        ListView songs = open(host, R.id.all_song_linearlayout);
        // Titles are read from the screen, so the test does not depend on how songs sort.
        String first = title(songs, 0);
        String second = title(songs, 1);
        String third = title(songs, 2);
        assertEquals(string(host, R.string.song_added_message), addFromOptions(songs, 0, 1));
        // Adding the same song to the same playlist again is refused with song_exists_message.
        assertEquals(string(host, R.string.song_exists_message), addFromOptions(songs, 0, 1));

        // From the player screen, playing the second song.
        shadowOf(songs).performItemClick(1);
        host.idle();
        View bar = Screens.bar(host);
        bar.findViewById(R.id.song_imageview).performClick();
        Activity player = host.follow();
        assertEquals(AudioPlayerActivity.class, player.getClass());
        assertEquals(string(host, R.string.song_added_message), addFromPlayer(player, 1));
        assertEquals(string(host, R.string.song_exists_message), addFromPlayer(player, 1));

        // From the first album's options: its other song is added, the first being there.
        host.back();
        home(host);
        host.activity().findViewById(R.id.album_linearlayout).performClick();
        host.idle();
        GridView albums = host.activity().findViewById(R.id.grid);
        options(albums, 0).findViewById(R.id.add_to_playlsit_linearlayout).performClick();
        assertEquals(string(host, R.string.album_song_added_message), pick(1));

        // The playlist holds all three, newest first, in the same session and after a relaunch.
        home(host);
        // Newest first: third (from the album), second (from the player), then first.
        ListView list = playlistSongs(host);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(third, title(list, 0));
        assertEquals(second, title(list, 1));
        assertEquals(first, title(list, 2));
        host = Host.launch(music);
        list = playlistSongs(host);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(third, title(list, 0));
        assertEquals(first, title(list, 2));

        // A tap plays one.
        shadowOf(list).performItemClick(2);
        host.idle();
        assertTrue(Host.running(AudioService.class));
        assertTrue(AudioService.getMediaPlayer().isPlaying());
        assertEquals(first, PlayerState.songList.get(PlayerState.songPosition).getTitle());

        // Removed from the playlist through the row's options.
        Dialog options = options(list, 0);
        assertEquals(string(host, R.string.delete_from_playlist), text(options, R.id.playlist_title_textview));
        options.findViewById(R.id.add_to_playlsit_linearlayout).performClick();
        assertEquals(string(host, R.string.delete_favorite_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(second, title(list, 0));
        assertEquals(first, LibraryOptionsTest.queued()); // removed before the playing one

        list = playlistSongs(Host.launch(music));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(second, title(list, 0));
        assertEquals(first, title(list, 1));
    }

    /** Opens the first playlist from home and returns its song list. */
    private static ListView playlistSongs(Host host) {
        // Child 0 is the create row, so child 1 is the first playlist.
        playlistScreen(host).getChildAt(1).findViewById(R.id.name_linearlayout).performClick();
        host.idle();
        ListView list = host.activity().findViewById(R.id.song_listview);
        shadowOf(list).populateItems();
        return list;
    }

    /** Opens the playlist screen from home; returns its rows, the first being "create playlist". */
    private static LinearLayout playlistScreen(Host host) {
        host.activity().findViewById(R.id.playlist_linearlayout).performClick();
        host.idle();
        // The playlist screen's container has the id of the home tile it replaces.
        return host.activity().findViewById(R.id.playlist_linearlayout);
    }

    /** Saves the name in the create dialog; returns the alert's message, or "" when none shows. */
    private static String create(LinearLayout rows, String name) {
        // Row 0 of the playlist screen opens the create dialog.
        rows.getChildAt(0).performClick();
        return save(name);
    }

    private static String rename(LinearLayout rows, int row, String name) {
        rows.getChildAt(row).findViewById(R.id.edit_imageview).performClick();
        return save(name);
    }

    private static String save(String name) {
        // The name dialog just opened is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name_edittext)).setText(name);
        dialog.findViewById(R.id.save_button).performClick();
        // The dialog closes whether or not the name is accepted; any refusal shows as a separate
        // alert.
        assertFalse(dialog.isShowing());
        return alert(dialog);
    }

    /** Picks a playlist row in the add-to-playlist dialog opened from a song's options. */
    private static String addFromOptions(ListView songs, int position, int playlistRow) {
        options(songs, position).findViewById(R.id.add_to_playlsit_linearlayout).performClick();
        return pick(playlistRow);
    }

    private static String addFromPlayer(Activity player, int playlistRow) {
        player.findViewById(R.id.add_playlist_button).performClick();
        return pick(playlistRow);
    }

    private static String pick(int playlistRow) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.add_playlist_linearlayout);
        // Picking a row closes the process with an alert or none; alert tells which.
        rows.getChildAt(playlistRow).performClick();
        return alert(dialog);
    }

    /** The message of an alert dialog shown after the given one, or "". */
    private static String alert(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // If no dialog was shown after before, the latest is still before itself, and "" is
        // returned.
        return latest == before ? "" : text(latest, R.id.alert_message_textview);
    }

    private static String name(LinearLayout rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.playlist_name_textview)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(Host host, int id) {
        return host.activity().getString(id);
    }
}
