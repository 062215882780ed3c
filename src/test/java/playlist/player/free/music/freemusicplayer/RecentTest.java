/*
 * Robolectric tests of the Recently Played list: songs are played from the all-songs list, then
 * the home tile's count and the recent screen's rows are checked. The first test plays two
 * distinct songs, one of them twice, and expects each song once, newest first. It checks this in
 * the same session, after playing from the recent screen itself, and after a fresh Host.launch
 * over the same music folder. The second test opens the empty recent screen first, plays a song
 * through the now-playing bar and the player screen, and expects the screen it returns to to show
 * the new entry.
 */
package playlist.player.free.music.freemusicplayer;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;

import static org.junit.Assert.assertEquals;
import static playlist.player.free.music.freemusicplayer.Screens.open;
import static playlist.player.free.music.freemusicplayer.Screens.home;
import static playlist.player.free.music.freemusicplayer.Screens.text;
import static playlist.player.free.music.freemusicplayer.Screens.title;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playedSongsAreListedNewestFirstAtOnceAndAfterRelaunch() throws Exception {
        // The folder comes from the TemporaryFolder rule, so each test starts from an empty
        // directory that Wavs.demo fills before the app is launched over it.
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);
        ListView songs = open(host, R.id.all_song_linearlayout);
        // Titles are read from the rows rather than written out, so the expected order follows
        // whatever order the all-songs list shows.
        String first = title(songs, 0);
        String third = title(songs, 2);
        play(host, songs, 0);
        play(host, songs, 2);
        // Plays go row 0, row 2, then row 0 again: the replay counts once and moves back to the
        // front, so the list is first then third and its count is 2.
        play(host, songs, 0);

        // In the same session, on home and on the screen; playing from it keeps its order.
        home(host);
        assertEquals("Recently Played (2)", text(host, R.id.recent_play_song_textview));
        ListView recent = open(host, R.id.recent_play_linearlayout);
        assertRecent(host, recent, first, third);
        play(host, recent, 1);
        home(host);
        assertRecent(host, open(host, R.id.recent_play_linearlayout), first, third);

        // A new Host over the same folder checks that the recent list is restored on a new launch.
        host = Host.launch(music);
        assertRecent(host, open(host, R.id.recent_play_linearlayout), first, third);
    }

    @Test
    public void songsPlayedWhileTheScreenIsOpenShowOnItsReturn() throws Exception {
        File music = folder.newFolder("music");
        Wavs.demo(music);
        Host host = Host.launch(music);
        // The screen is opened before anything plays, so its title starts at a count of 0.
        ListView recent = open(host, R.id.recent_play_linearlayout);
        assertEquals("Recently Played (0)", text(host, R.id.title_textview));

        // Next on the now-playing bar plays a song; the player screen is opened and left.
        View bar = Screens.bar(host);
        bar.findViewById(R.id.next_button).performClick();
        host.idle();
        bar.findViewById(R.id.song_imageview).performClick();
        host.follow();
        host.back();
        assertEquals("Recently Played (1)", text(host, R.id.title_textview));
        // The same `recent` ListView taken before playing is checked, so the screen must update
        // the list it already shows when it is returned to.
        assertEquals(1, recent.getAdapter().getCount());
    }

    private static void assertRecent(Host host, ListView recent, String first, String second) {
        // Reads the title of whatever screen is current, so this is only meaningful while the
        // recent screen is showing.
        assertEquals("Recently Played (2)", text(host, R.id.title_textview));
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals(first, title(recent, 0));
        assertEquals(second, title(recent, 1));
    }

    private static void play(Host host, ListView songs, int position) throws InterruptedException {
        // The shadow fires the list's item-click listener for that position, and idling lets the
        // resulting playback work run before the next step.
        shadowOf(songs).performItemClick(position);
        host.idle();
        // Plays are stamped with the wall clock; keep them a few milliseconds apart.
        Thread.sleep(5);
    }
}
