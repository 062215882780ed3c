/*
 * Robolectric tests that drive the app's playback notification and media-button broadcasts, then
 * check the effect on the MediaPlayer that AudioService exposes and on the PlayerState flags.
 * Every test starts with playEchoes, which writes the demo WAVs, launches the app and plays a song
 * from the all-songs list. Notification views are read by inflating the service's latest
 * foreground notification each time, so every check sees the notification as most recently
 * reposted. tap and mediaButton both idle the host after acting, so the service has handled the
 * event before anything is asserted.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notification and media buttons (job 14). Rows: Dawn, Echoes, Harbor, Lanterns, Milestone. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * A fresh music root for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application for this test; broadcasts are sent through it, and its shadow
     * records started activities and the AudioManager's abandoned focus listener.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by playEchoes; each test must call that first, since every helper goes through it.
     */
    private Host host;

    /**
     * Sorted by title, Dawn is row 0, so row 1 is Echoes. The host is idled after each click so
     * the list fragment and then the playback service have settled.
     */
    private void playEchoes() throws Exception {
        Wavs.demo(tmp.getRoot());
        host = Host.launch(tmp.getRoot());
        host.activity().findViewById(R.id.all_song_linearlayout).performClick();
        host.idle();
        shadowOf((ListView) host.activity().findViewById(R.id.song_listview)).performItemClick(1);
        host.idle();
    }

    @Test
    public void notificationShowsThePlayingSongAndItsButtonsControlThePlayer() throws Exception {
        playEchoes();
        // A foreground notification carries FLAG_ONGOING_EVENT, so this confirms the service went
        // foreground with it.
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Echoes", song());
        assertPlaying(true);

        // tap asserts that the button is visible, so this sequence also checks that the
        // notification swaps pause for play when paused and back when playing.
        tap(R.id.pause_button_relative_layout);
        assertPlaying(false);
        tap(R.id.play_button_relative_layout);
        assertPlaying(true);
        // From Echoes (row 1), next gives Harbor (row 2), and previous returns to Echoes.
        tap(R.id.next_button_relative_layout);
        assertEquals("Harbor", song());
        tap(R.id.previous_button_relative_layout);
        assertEquals("Echoes", song());

        notification().contentIntent.send(); // the notification itself
        host.idle();
        // getNextStartedActivity takes the oldest activity start not yet read, here the one the
        // content intent caused.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Taken before the close tap, so the assertions after it can check that these very
        // instances were released and unregistered.
        AudioService service = Host.service(AudioService.class);
        MediaPlayer player = AudioService.getMediaPlayer();
        tap(R.id.delete_button_relative_layout); // close
        assertTrue(PlayerState.paused);
        assertFalse(Host.running(AudioService.class));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // released
        // The service itself was registered as the focus listener, and the close tap must abandon
        // that focus.
        assertSame(service, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void mediaButtonsActOnPressOnly() throws Exception {
        playEchoes();
        // The service must ignore a broadcast that has no EXTRA_KEY_EVENT. setPackage limits the
        // broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())); // no key event
        host.idle();
        // A physical press sends ACTION_DOWN then ACTION_UP. Only the down event may act, or each
        // press would skip twice, so the song and state must stay the same.
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Echoes", song());
        assertPlaying(true);

        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(false);
        assertEquals(AudioService.PauseReason.PAUSE_BY_USER, AudioService.pauseReason);
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(true);
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Harbor", song());
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Echoes", song());
        // HEADSETHOOK toggles like play/pause; the player is playing here, so it pauses.
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertPlaying(false);
    }

    /**
     * The notification most recently passed to startForeground by the running service.
     */
    private Notification notification() {
        return shadowOf(Host.service(AudioService.class)).getLastForegroundNotification();
    }

    private View shown() {
        // Inflates the RemoteViews into a new view tree on every call with no parent, so nothing
        // stale is reused between checks.
        return notification().contentView.apply(app, null);
    }

    private String song() {
        return LibraryOptionsTest.text(shown().findViewById(R.id.notification_song_name_textview));
    }

    /** Taps a button the notification shows. */
    private void tap(int button) {
        // Failing on a hidden button keeps the test from clicking one the user could not see.
        View view = shown().findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        host.idle();
    }

    private void mediaButton(int action, int keyCode) {
        // KeyEvent(action, keyCode) builds the event the receiver reads from EXTRA_KEY_EVENT.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        host.idle();
    }

    private static void assertPlaying(boolean playing) {
        // The player and PlayerState.paused must agree: paused is always the inverse of isPlaying.
        assertEquals(playing, AudioService.getMediaPlayer().isPlaying());
        assertEquals(!playing, PlayerState.paused);
    }
}
