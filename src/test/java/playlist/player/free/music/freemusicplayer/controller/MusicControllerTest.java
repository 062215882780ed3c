/*
 * Robolectric tests of MusicController's static next, previous and play controls. They cover the
 * cases with no song-change handler or no in-memory queue, where playback falls back to the queue
 * and position saved in preferences, as well as skipping a song that can't be played and the
 * shuffle mode. State is shared through static PlayerState fields and the AudioService media
 * player, and assertPlaying checks both together. Each test starts from a fresh launch over the
 * demo library.
 */
package playlist.player.free.music.freemusicplayer.controller;

import android.content.Context;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private Host host;

    /** A first launch: nothing saved, the service not running, the queue is the whole library. */
    @Before
    public void launch() throws Exception {
        Wavs.demo(music.getRoot());
        host = Host.launch(music.getRoot());
    }

    @Test
    public void nextAndPreviousWithoutAHandlerOrAQueuePlayTheSavedQueueWrappingAround() {
        // Saved queue is Harbor, Milestone at position 1; next wraps from 1 to 0, so Harbor plays
        // in a queue of 2.
        saveQueue(1, "Harbor", "Milestone");
        MusicController.nextControl(app); // starts the service, which has no handler yet
        host.idle();
        assertPlaying("Harbor", 0, 2);

        // A service started but not yet at onStartCommand has no handler either.
        PlayerState.songChangeHandler = null;
        // The live queue is the whole library at position 2, yet without a handler the control
        // uses the saved queue; previous from 0 wraps to 1, giving Milestone.
        PlayerState.songList = MediaLibrary.getSongs();
        PlayerState.songPosition = 2;
        MusicController.previousControl(app); // saved: Harbor, at 0
        host.idle();
        assertPlaying("Milestone", 1, 2);

        // An empty live queue also falls back to the saved one: from Milestone at 1, next wraps to
        // 0.
        PlayerState.songList = new ArrayList<>();
        MusicController.nextControl(app); // saved: Milestone, at 1
        host.idle();
        assertPlaying("Harbor", 0, 2);

        PlayerState.songList = new ArrayList<>();
        // From Harbor at 0, previous wraps back to Milestone at 1.
        MusicController.previousControl(app);
        host.idle();
        assertPlaying("Milestone", 1, 2);
    }

    @Test
    public void previousWithTheServiceStoppedStepsBackInTheSavedQueue() {
        // Saved position 1 is Harbor; stepping back gives Dawn at 0 in a queue of 3.
        saveQueue(1, "Dawn", "Harbor", "Milestone");
        MusicController.previousControl(app); // starts the service, then steps back
        host.idle();
        assertPlaying("Dawn", 0, 3);
    }

    @Test
    public void playWithoutAHandlerStartsTheSavedQueueOrNothingWhenNoneIsSaved() {
        // With nothing saved and no handler, play must not start the service at all.
        MusicController.playControl(app);
        host.idle();
        assertFalse(Host.running(AudioService.class));

        saveQueue(1, "Harbor", "Milestone");
        // Paused is set first so the test can show that play clears it while resuming the saved
        // song at position 1.
        PlayerState.paused = true;
        MusicController.playControl(app);
        host.idle();
        assertFalse(PlayerState.paused);
        assertPlaying("Milestone", 1, 2);
    }

    @Test
    public void anUnplayableSongIsSkipped() {
        // The media player shadow throws this IOException when Harbor's file is set as its source,
        // so tapping row 2 must move on to Lanterns at row 3.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song("Harbor").getPath()), new IOException("gone"));
        tapAllSongsRow(2);
        assertPlaying("Lanterns", 3, 5);
    }

    @Test
    public void withShuffleTheTappedSongPlaysThenSongsArePickedAtRandom() {
        // Shuffle is on before the first tap, so the tapped song must still be the one that plays.
        PlayerState.isShuffleOn = true;
        tapAllSongsRow(3); // starts the service
        assertPlaying("Lanterns", 3, 5);
        assertFalse("the tap is used up", PlayerState.userSongSelected);
        tapAllSongsRow(1); // through the running service
        assertPlaying("Echoes", 1, 5);
        assertFalse("the tap is used up", PlayerState.userSongSelected);

        // In order, each next is one on; at random, 30 in a row are so with odds 5^-30.
        boolean inOrder = true;
        for (int i = 0; i < 30; i++) {
            int before = PlayerState.songPosition;
            MusicController.nextControl(app);
            host.idle();
            Song now = PlayerState.songList.get(PlayerState.songPosition);
            // Each step checks that the media player's source is the song at the new position, so
            // the static state and the player agree.
            assertEquals(DataSource.toDataSource(now.getPath()), shadowOf(AudioService.getMediaPlayer()).getDataSource());
            // The in-order successor wraps with the modulus: from position 4 it is 0.
            inOrder &= PlayerState.songPosition == (before + 1) % 5;
        }
        assertFalse(inOrder);
    }

    private void tapAllSongsRow(int position) {
        // The all-songs screen is opened only when no song list is shown, so a second tap reuses
        // the screen already open.
        if (host.activity().findViewById(R.id.song_listview) == null) {
            host.activity().findViewById(R.id.all_song_linearlayout).performClick();
            host.idle();
        }
        ListView list = host.activity().findViewById(R.id.song_listview);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        host.idle();
    }

    private Song song(String title) {
        for (Song s : MediaLibrary.getSongs()) {
            if (s.getTitle().equals(title)) {
                return s;
            }
        }
        // An unknown title fails the test instead of returning null.
        throw new AssertionError("no song " + title);
    }

    /** As AudioService saves the queue of the song it plays. */
    private void saveQueue(int position, String... titles) {
        List<Song> queue = new ArrayList<>();
        for (String title : titles) {
            queue.add(song(title));
        }
        // The queue and position are stored under selected_list and selected_position, which the
        // controls above are expected to resume from.
        MediaLibrary.savePreference("selected_list", queue, app);
        MediaLibrary.savePreference("selected_position", position, app);
    }

    private void assertPlaying(String title, int position, int queueSize) {
        assertEquals(queueSize, PlayerState.songList.size());
        assertEquals(position, PlayerState.songPosition);
        assertEquals(title, PlayerState.songList.get(position).getTitle());
        // The player has to be playing the song's own file, not merely be left pointing at the
        // right position.
        assertTrue(AudioService.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(song(title).getPath()), shadowOf(AudioService.getMediaPlayer()).getDataSource());
    }
}
