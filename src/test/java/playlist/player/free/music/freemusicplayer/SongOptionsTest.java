/*
 * Robolectric tests of the per-song options dialog in the all-songs list: details, setting a
 * ringtone, and deleting. Each test calls launch first, which writes the demo songs, starts the
 * app, opens the all-songs screen and keeps its ListView in the list field, which option and
 * delete then use. Deletion tests check the file, the media store row count, the library listings
 * and what the player is left on. They end with the queue emptied and AudioService stopped once no
 * songs are left.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static playlist.player.free.music.freemusicplayer.LibraryOptionsTest.assertLibrary;
import static playlist.player.free.music.freemusicplayer.LibraryOptionsTest.queued;
import static playlist.player.free.music.freemusicplayer.LibraryOptionsTest.text;

/** Song options in the all-songs list (job 10). Rows: Dawn, Echoes, Harbor, Lanterns, Milestone. */
@RunWith(RobolectricTestRunner.class)
public class SongOptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private ListView list;

    /**
     * host and list are only set here, so every test must call this before option, delete or tap.
     */
    private void launch() throws Exception {
        Wavs.demo(tmp.getRoot());
        host = Host.launch(tmp.getRoot());
        tap(R.id.all_song_linearlayout);
        list = host.activity().findViewById(R.id.song_listview);
    }

    private void tap(int id) {
        host.activity().findViewById(id).performClick();
        host.idle();
    }

    @Test
    public void songOptionsShowDetailsSetTheRingtoneOnceAllowedAndDeleteTheSong() throws Exception {
        launch();
        // The expected path follows the artist/album/title layout of the demo files, and the
        // details dialog must show its absolute form.
        File harbor = new File(tmp.getRoot(), "Ada Lane/Blue Hours/Harbor.wav");
        option(2, R.id.details_linearlayout);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Harbor", text(details.findViewById(R.id.song_name_textview)));
        assertEquals("00:04", text(details.findViewById(R.id.song_duration_textview)));
        assertEquals("Ada Lane", text(details.findViewById(R.id.song_artist_textview)));
        assertEquals("Blue Hours", text(details.findViewById(R.id.song_album_textview)));
        assertEquals("0.06 MB", text(details.findViewById(R.id.song_size_textview)));
        assertEquals(harbor.getAbsolutePath(), text(details.findViewById(R.id.song_url_textview)));

        // With the write-settings op left at its default, the ringtone option must send the user
        // to this package's write-settings screen and leave the ringtone unset.
        writeSettings(AppOpsManager.MODE_DEFAULT); // as installed: not allowed
        option(2, R.id.ringtone_linearlayout);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertNull(ringtone());
        // Once the op is allowed, the same option sets the ringtone directly and confirms with a
        // toast.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        option(2, R.id.ringtone_linearlayout);
        assertEquals("Ringtone set.", ShadowToast.getTextOfLatestToast());
        // The ringtone setting holds a content URI; looking up its _data column in the Host's
        // media store maps it back to the Harbor file, proving the right song was chosen.
        Cursor c = host.mediaStore().query(Uri.parse(ringtone()), new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(harbor.getAbsolutePath(), c.getString(0));
        assertTrue(harbor.exists());

        File lanterns = new File(tmp.getRoot(), "Ada Lane/Night Roads/Lanterns.wav");
        option(3, R.id.delete_linearlayout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Lanterns?", text(confirm.findViewById(R.id.alert_message_textview)));
        // Answering no in the confirmation must leave the file in place.
        confirm.findViewById(R.id.no_button).performClick();
        assertTrue(lanterns.exists());
        delete(3);
        assertEquals("Song deleted.", LibraryOptionsTest.alert());
        assertFalse(lanterns.exists());
        // The media store drops from five songs to four once Lanterns is deleted.
        assertEquals(4, host.mediaStore().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        // The remaining titles are checked together with their grouping by album and by artist.
        assertLibrary("Dawn Echoes Harbor Milestone", "Blue Hours: Dawn Harbor; Open Sky: Echoes Milestone",
                "Ada Lane: Dawn Harbor; Ben Cole: Echoes Milestone");
    }

    @Test
    public void deletingSongsKeepsThePlayerOnItsSongOrMovesOnAndStopsItWhenNoneAreLeft() throws Exception {
        // A sixth song, Zenith by Ben Cole on Open Sky, sorts after Milestone, so deleting the
        // playing Milestone still leaves a next song.
        Wavs.write(tmp.getRoot(), "Ben Cole", "Open Sky", "Zenith", 8000);
        launch();
        shadowOf(list).performItemClick(4); // Milestone: the queue is this list
        host.idle();

        // Deleting a song before the playing one shifts positions, yet the player must stay on
        // Milestone.
        delete(0); // Dawn, queued before it
        assertEquals("Milestone", queued());
        // With Dawn gone, Milestone has moved up from row 4 to row 3.
        delete(3); // Milestone itself: the next plays
        assertEquals("Zenith", queued());

        // Four deletions at row 0 remove every song that is left, after which the queue must be
        // empty and the service stopped.
        delete(0);
        delete(0);
        delete(0);
        delete(0); // Echoes, Harbor, Lanterns, Zenith
        assertEquals(0, PlayerState.songList.size());
        assertFalse(Host.running(AudioService.class));
    }

    @Test
    public void deletingFromAnotherListKeepsThePlayerOnItsSong() throws Exception {
        launch();
        shadowOf(list).performItemClick(2); // Harbor: the queue is all songs
        host.idle();
        Screens.home(host);
        tap(R.id.album_linearlayout);
        ((GridView) host.activity().findViewById(R.id.grid)).getChildAt(2).performClick(); // Open Sky
        host.idle();
        // The list field now points at the album's song list, so the delete below acts on that
        // list, not on all songs.
        list = host.activity().findViewById(R.id.song_listview);
        delete(1); // Milestone, second here, after Harbor in the queue
        assertEquals("Harbor", queued());
    }

    private void option(int row, int id) {
        // The row is built fresh through the adapter so its options icon can be clicked without a
        // layout pass; the item is then tapped in the dialog that icon opened.
        list.getAdapter().getView(row, null, list).findViewById(R.id.song_detail_relativelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private void delete(int row) {
        option(row, R.id.delete_linearlayout);
        // Confirms with yes, then lets LibraryOptionsTest.settle run before any checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        LibraryOptionsTest.settle();
    }

    private String ringtone() {
        // Returns null while no ringtone has been set, which the first ringtone check depends on.
        return Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
    }

    /** The user's answer on the settings screen. */
    private void writeSettings(int mode) {
        // The mode is set for this app's own uid and package, the pair the app-op check for write
        // settings applies to.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
