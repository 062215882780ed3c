/*
 * Plays a folder's two songs, lets the first one end, then relaunches the app. It checks that the
 * queue, the position and the now-playing text come back with playback paused, and that playback
 * then resumes and wraps around. Generated WAV files of known lengths drive the timing. A third
 * file sits in another folder, so a whole-library queue would show up as a size of 3.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContinuityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * populateItems builds the shadow list's row views, which performItemClick needs; idle then
     * runs the work the click posted.
     */
    private static void clickRow(Host host, int position) {
        ListView list = host.activity().findViewById(R.id.song_listview);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        host.idle();
    }

    private static String nowPlaying(Activity activity) {
        return ((TextView) activity.findViewById(R.id.song_name_textview)).getText().toString();
    }

    /**
     * Three things must agree: the queue entry at songPosition, a running MediaPlayer, and the
     * shadow's data source path.
     */
    private static void assertPlaying(File song) {
        assertEquals(song.getAbsolutePath(), PlayerState.songList.get(PlayerState.songPosition).getPath());
        MediaPlayer player = AudioService.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(player).getDataSource());
    }

    @Test
    public void endedSongPlaysTheNextAndTheQueueIsRestoredAtTheNextLaunch() throws Exception {
        File dawn = Wavs.write(temp.getRoot(), "Ada Lane", "Blue Hours", "Dawn", 3000);
        File harbor = Wavs.write(temp.getRoot(), "Ada Lane", "Blue Hours", "Harbor", 4000);
        Wavs.write(temp.getRoot(), "Ben Cole", "Open Sky", "Echoes", 7000);
        Host host = Host.launch(temp.getRoot());

        // The queue is the folder Blue Hours (Dawn, Harbor), not the whole library.
        host.activity().findViewById(R.id.folder_linearlayout).performClick();
        host.idle();
        // The first click opens the first folder's song list; the second plays its first song.
        clickRow(host, 0);
        clickRow(host, 0);
        assertPlaying(dawn);
        // 3500 ms passes Dawn's 3000 ms length, so completion must have moved playback to Harbor.
        host.idleFor(3500);
        assertPlaying(harbor);

        host = Host.launch(temp.getRoot());
        assertEquals(2, PlayerState.songList.size());
        // Position 1 is Harbor, the song playing when the first session ended. The visible play
        // button shows that the restored song waits, paused.
        assertEquals(1, PlayerState.songPosition);
        assertEquals("Harbor - Ada Lane", nowPlaying(host.activity()));
        View play = host.activity().findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        host.idle();
        assertPlaying(harbor);
        // The last song of the restored queue wraps to its first.
        host.idleFor(4500);
        // Harbor runs 4000 ms, so the 4500 ms wait passes its end before this check.
        assertPlaying(dawn);
    }
}
