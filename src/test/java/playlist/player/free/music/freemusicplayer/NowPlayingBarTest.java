/*
 * Exercises the now-playing bar that sits beside the main fragment container: seeking, play/pause,
 * next and previous with wrap-around at both ends, and opening the full player. bar() searches
 * only inside that bar, so the ids it shares with song-list rows resolve to the bar's views.
 * Playback starts on Milestone, the last song, so the first next already wraps to the first.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingBarTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Host host;

    @Test
    public void barPausesPlaysSkipsWrappingSeeksAndOpensThePlayer() throws Exception {
        // All songs, by title: Dawn, Echoes, Harbor, Lanterns, Milestone (6 s).
        Wavs.demo(music.getRoot());
        host = Host.launch(music.getRoot());
        Activity main = host.activity();
        ListView list = Screens.open(host, R.id.all_song_linearlayout);
        // Row 4 of five is Milestone, the last song.
        shadowOf(list).performItemClick(4);
        host.idle();
        MediaPlayer player = AudioService.getMediaPlayer();

        SeekBar seekBar = bar(R.id.song_seekbar);
        // setProgress alone does not reach the listener, so onStopTrackingTouch is invoked by hand
        // as if the thumb were released.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // getPendingSeek shows the seek requested before idling completes it; progress 50 maps to
        // 3000 ms of Milestone's 6000.
        assertEquals(3000, shadowOf(player).getPendingSeek()); // half of Milestone's 6 s
        host.idle();
        // After the seek completes, the bar's current time reads three seconds.
        assertEquals("00:03", text(R.id.song_current_duration_textview));
        assertEquals(50, seekBar.getProgress()); // the service's refresh keeps the bar where it was let go

        // Pausing shows play and hides pause; playing swaps them back.
        click(R.id.pause_button);
        assertFalse(player.isPlaying());
        assertButtons(View.VISIBLE, View.GONE);
        click(R.id.play_button);
        assertTrue(player.isPlaying());
        assertButtons(View.GONE, View.VISIBLE);

        click(R.id.next_button);
        assertEquals("Dawn - Ada Lane", text(R.id.song_name_textview)); // past the end: the first
        click(R.id.previous_button);
        assertEquals("Milestone - Ben Cole", text(R.id.song_name_textview)); // before the first: the last
        click(R.id.previous_button);
        assertEquals("Lanterns - Ada Lane", text(R.id.song_name_textview));
        click(R.id.next_button);
        assertEquals("Milestone - Ben Cole", text(R.id.song_name_textview));
        // Skipping keeps the player playing throughout.
        assertTrue(player.isPlaying());

        bar(R.id.song_imageview).performClick();
        // Clicking the bar's art must start AudioPlayerActivity.
        assertTrue(host.follow() instanceof AudioPlayerActivity);
    }

    /** The bar's own view: song lists have views with the same ids. */
    @SuppressWarnings("unchecked")
    private <T extends View> T bar(int id) {
        View container = host.activity().findViewById(R.id.main_fragment_container);
        // Relies on the layout placing the bar as the second child of the container's parent.
        return (T) ((ViewGroup) container.getParent()).getChildAt(1).findViewById(id);
    }

    private void click(int id) {
        bar(id).performClick();
        host.idle();
    }

    private String text(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    /**
     * Expected visibilities of the bar's play and pause buttons, in that order.
     */
    private void assertButtons(int play, int pause) {
        assertEquals(play, bar(R.id.play_button).getVisibility());
        assertEquals(pause, bar(R.id.pause_button).getVisibility());
    }
}
