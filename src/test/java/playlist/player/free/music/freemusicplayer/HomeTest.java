/*
 * For each of the eight home tiles, opens the screen and checks its title against counts from
 * Wavs.demo's library, then taps the menu icon to go back. The two arrays are parallel, so a
 * tile's index must match its expected title. Favorites and Recently Played read 0 because nothing
 * has played yet.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachTileOpensItsScreenAndTheMenuIconGoesHome() throws Exception {
        Wavs.demo(temp.getRoot());
        Host host = Host.launch(temp.getRoot());
        Activity activity = host.activity();
        TextView title = activity.findViewById(R.id.title_textview);
        View menu = activity.findViewById(R.id.menu_icon_linearlayout);

        int[] tiles = {R.id.all_song_linearlayout, R.id.playlist_linearlayout,
                R.id.favorite_linearlayout, R.id.artist_linearlayout, R.id.album_linearlayout,
                R.id.recent_play_linearlayout, R.id.folder_linearlayout, R.id.setting_linearlayout};
        String[] titles = {"All Songs (5)", "Playlists", "Favorites (0)", "Artists (2)",
                "Albums (3)", "Recently Played (0)", "Folders (3)", "Settings"};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            host.idle();
            assertEquals(titles[i], title.getText().toString());
            // The menu icon shows on every screen but home.
            assertEquals(View.VISIBLE, menu.getVisibility());

            // Going back before the next tile is needed, since the tiles are only reachable from
            // the home screen.
            menu.performClick();
            host.idle();
            assertEquals("Home", title.getText().toString());
            assertEquals(View.GONE, menu.getVisibility());
            // Home pops the home screen it stacked before, so the back stack stays put.
            assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
        }
    }
}
