/*
 * Before each test, Echoes plays from the all-songs list and AudioPlayerActivity is opened by
 * clicking the art in the now-playing bar; player holds that activity. The tests then check the
 * song's title, artist and times, the play, pause, next and back buttons, the shuffle toggle with
 * its toast and icon, and the equalizer dialog, whose bars must set the service's Equalizer. click
 * and text look views up in the player activity only.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Host host;
    private Activity player;

    /** Echoes (Ben Cole, Open Sky, 7 s), the second of all songs, plays; its player screen shows. */
    @Before
    public void openPlayerOnEchoes() throws Exception {
        Wavs.demo(music.getRoot());
        host = Host.launch(music.getRoot());
        Activity main = host.activity();
        ListView list = Screens.open(host, R.id.all_song_linearlayout);
        shadowOf(list).performItemClick(1);
        host.idle();
        // The now-playing bar is the second child of the fragment container's parent.
        View bar = ((ViewGroup) main.findViewById(R.id.main_fragment_container).getParent()).getChildAt(1);
        bar.findViewById(R.id.song_imageview).performClick();
        player = host.follow();
    }

    @Test
    public void playerShowsTheSongAndItsTimesAndItsButtonsAct() throws Exception {
        assertEquals("Echoes.wav", text(R.id.player_song_name_textview)); // the file's display name
        assertEquals("Ben Cole - Open Sky", text(R.id.player_artist_textview));

        // Advances Robolectric's clock by two seconds so the shadow MediaPlayer reports a position
        // of 2000 ms, which shows as "00:02".
        host.idleFor(2000);
        // AudioService's progress timer is a real thread: wait (at most 5 s) for its next tick.
        long end = System.currentTimeMillis() + 5000;
        while (!text(R.id.player_song_current_duration_textview).equals("00:02")
                && System.currentTimeMillis() < end) {
            // Sleeping lets the timer thread run; idling then runs the label update it posted to
            // the main looper.
            Thread.sleep(10);
            host.idle();
        }
        // If the wait timed out, this assertion reports the failure.
        assertEquals("00:02", text(R.id.player_song_current_duration_textview));
        assertEquals("00:07", text(R.id.player_song_total_duration_textview));

        MediaPlayer mediaPlayer = AudioService.getMediaPlayer();
        click(R.id.player_pause_button);
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_play_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_pause_button).getVisibility());
        click(R.id.player_play_button);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.player_play_button).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_pause_button).getVisibility());

        // Next moves to Harbor, the third song; player_back_button goes to the previous song, not
        // off the screen, and playback continues.
        click(R.id.player_next_button);
        assertEquals("Harbor.wav", text(R.id.player_song_name_textview));
        assertEquals("Ada Lane - Blue Hours", text(R.id.player_artist_textview));
        click(R.id.player_back_button);
        assertEquals("Echoes.wav", text(R.id.player_song_name_textview));
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void shuffleButtonTurnsShuffleOnAndOff() {
        // Assumes shuffle starts off. Each click flips PlayerState.isShuffleOn, shows the matching
        // toast and swaps the button's background drawable.
        click(R.id.shuffle_button);
        assertTrue(PlayerState.isShuffleOn);
        assertEquals(player.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId names the drawable resource that the background was loaded from.
        assertEquals(R.drawable.shuffle_on, shadowOf(player.findViewById(R.id.shuffle_button).getBackground()).getCreatedFromResId());

        click(R.id.shuffle_button);
        assertFalse(PlayerState.isShuffleOn);
        assertEquals(player.getString(R.string.shuffle_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shuffle_off, shadowOf(player.findViewById(R.id.shuffle_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void equalizerDialogHasARowPerBandWhoseBarSetsThatBand() throws Exception {
        assertEquals(View.VISIBLE, player.findViewById(R.id.equalizer_button).getVisibility());
        click(R.id.equalizer_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rows sit in the first child of equalizer_linearlayout, one for each band.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.equalizer_linearlayout)).getChildAt(0);
        // The service keeps its equalizer to itself.
        Field field = AudioService.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(Host.service(AudioService.class));
        assertEquals(equalizer.getNumberOfBands(), rows.getChildCount());

        // Each bar runs from 0 to max minus min, so progress p sets level min + p. With a range of
        // -1500 to 1500, max is 3000, 3000 / 4 * 3 is 2250, and the level is 750.
        short min = equalizer.getBandLevelRange()[0];
        SeekBar third = rows.getChildAt(2).findViewById(R.id.db_seekbar);
        assertEquals(equalizer.getBandLevelRange()[1] - min, third.getMax());
        third.setProgress(third.getMax() / 4 * 3);
        assertEquals(min + third.getMax() / 4 * 3, equalizer.getBandLevel((short) 2));
        // Band 1 was not touched and stays at 0, showing that a bar sets only its own band.
        assertEquals(0, equalizer.getBandLevel((short) 1));
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        host.idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
