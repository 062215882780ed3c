/*
 * Tests app start-up in four cases. A launch with permissions reaches MainActivity with the
 * library counted. A refused permission prompt closes the splash screen. Opening a file plays that
 * file. The ad view ends up hidden. Host builds each launch over a temporary folder filled by
 * Wavs.demo.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void grantedLaunchScansLibraryAndShowsHomeCounts() throws Exception {
        Wavs.demo(temp.getRoot());
        Host host = Host.launch(temp.getRoot());

        Activity home = host.activity();
        // A granted launch leaves the splash screen behind and lands on the home screen.
        assertTrue(home instanceof MainActivity);
        assertEquals("Home", text(home, R.id.title_textview));
        // Wavs.demo writes 5 songs by 2 artists across 3 albums, each album in its own folder.
        assertEquals("All Songs (5)", text(home, R.id.all_song_textview));
        assertEquals("Artists (2)", text(home, R.id.artist_song_textview));
        assertEquals("Albums (3)", text(home, R.id.album_song_textview));
        assertEquals("Folders (3)", text(home, R.id.folder_textview));
    }

    @Test
    public void refusedPermissionsShowMessageAndClose() throws Exception {
        Wavs.demo(temp.getRoot());
        Host host = Host.launchWithoutPermissions(temp.getRoot());
        Activity splash = host.activity();
        assertTrue(splash instanceof SplashScreenActivity);

        // Denies every runtime permission request.
        host.answerPermissions(false);

        assertEquals("You have to allowed all permission for use this application",
                ShadowToast.getTextOfLatestToast());
        // The splash screen finishes itself instead of starting the home screen.
        assertTrue(splash.isFinishing());
        // follow() would have moved on had the splash asked for the home screen
        assertSame(splash, host.activity());
    }

    @Test
    public void openWithPlaysThatSong() throws Exception {
        Wavs.demo(temp.getRoot());
        // The path follows Wavs.demo's artist/album/title layout.
        File harbor = new File(temp.getRoot(), "Ada Lane/Blue Hours/Harbor.wav");
        // openWith builds a launch intent that asks the app to open this file.
        Host host = Host.launch(temp.getRoot(), Host.openWith(harbor));

        // The queue position must point at the opened file, the player must be running, and its
        // data source must be that path.
        assertEquals(harbor.getAbsolutePath(), PlayerState.songList.get(PlayerState.songPosition).getPath());
        // The now-playing text is the title, a dash, then the artist.
        assertEquals("Harbor - Ada Lane", text(host.activity(), R.id.song_name_textview));
        MediaPlayer player = AudioService.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(harbor.getAbsolutePath()), shadowOf(player).getDataSource());
    }

    @Test
    public void adBannerHidesWhenItsLoadFails() throws Exception {
        Wavs.demo(temp.getRoot());
        Host host = Host.launch(temp.getRoot());
        // Only the view's visibility is checked, right after launch.
        assertEquals(View.GONE, host.activity().findViewById(R.id.ad_view).getVisibility());
    }
}
