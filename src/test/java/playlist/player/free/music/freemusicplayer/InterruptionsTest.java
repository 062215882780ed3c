/*
 * Tests how the service reacts to audio focus changes, SMS broadcasts and headset plugs. A pause
 * made by the system may be undone by these events; a pause made by the user must not be. Each
 * helper delivers one event and idles the main looper, so the service's posted work has run before
 * assertPlaying reads the state.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Headset, SMS and audio focus pausing and resuming the player (job 15). */
@RunWith(RobolectricTestRunner.class)
public class InterruptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    /** A minute-long song, to play on while time passes. */
    private void play() throws Exception {
        // Sixty seconds outlasts every wait in these tests, the longest being 5000 ms, so the song
        // never ends mid-test.
        Wavs.write(tmp.getRoot(), "Ada Lane", "Blue Hours", "Dawn", 60000);
        host = Host.launch(tmp.getRoot());
        // Opens all songs and plays the only row.
        host.activity().findViewById(R.id.all_song_linearlayout).performClick();
        host.idle();
        shadowOf((ListView) host.activity().findViewById(R.id.song_listview)).performItemClick(0);
        host.idle();
    }

    @Test
    public void focusLossSmsAndHeadsetPauseAndResumeThePlayer() throws Exception {
        play();
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertPlaying(false);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(true);

        // The SMS pause lasts 5000 ms: still paused after 4900 ms, playing again once 100 ms more
        // have passed.
        sms();
        assertPlaying(false);
        host.idleFor(4900);
        assertPlaying(false);
        host.idleFor(100);
        assertPlaying(true);

        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // a pause by the system
        // Plugging in a headset resumes a pause made by the system.
        headsetPlugged();
        assertPlaying(true);
        focus(AudioManager.AUDIOFOCUS_LOSS); // another app plays on
        assertPlaying(false);
    }

    @Test
    public void aPauseByTheUserIsNotResumedByHeadsetSmsOrRegainedFocus() throws Exception {
        play();
        host.activity().findViewById(R.id.pause_button).performClick();
        host.idle();
        assertPlaying(false);

        headsetPlugged();
        assertPlaying(false);
        sms();
        host.idleFor(5000);
        assertPlaying(false);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(false);
    }

    /** As the system calls the listener the service registered. */
    private void focus(int change) {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Takes the listener from the latest focus request, so the service must have requested
        // focus when playback started.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        host.idle();
    }

    private void sms() {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        host.idle();
    }

    private void headsetPlugged() {
        // A state of 1 is the plugged-in value of the headset broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        host.idle();
    }

    private static void assertPlaying(boolean playing) {
        // Both checks together require PlayerState.paused to mirror the MediaPlayer at every step.
        assertEquals(playing, AudioService.getMediaPlayer().isPlaying());
        assertEquals(!playing, PlayerState.paused);
    }
}
