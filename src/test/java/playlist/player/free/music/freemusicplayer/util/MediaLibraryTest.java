/*
 * Checks three parts of MediaLibrary: its time format, how it groups scanned songs, and its
 * network check. The scan test writes WAV files with Wavs and launches the app through Host, so
 * the media store provider holds rows for them. It then inserts a row with an empty artist by
 * hand, calls scanSongs and reads the static maps by artist and by folder. The network test sets
 * wifi and mobile states on the ConnectivityManager and WifiManager shadows and calls
 * isNetworkAvailable after each change.
 */
package playlist.player.free.music.freemusicplayer.util;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;
import playlist.player.free.music.freemusicplayer.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The test's own Application; Host.launch uses this same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formatTimePadsMinutesAndSecondsAndShowsHoursOnlyWhenThereAreAny() {
        // 65000 ms is 1 min 5 s, shown with two-digit minutes and seconds.
        assertEquals("01:05", MediaLibrary.formatTime(65_000));
        assertEquals("45:10", MediaLibrary.formatTime(2_710_000));
        // 3725000 ms is 1 h 2 min 5 s; the hours are not padded.
        assertEquals("1:02:05", MediaLibrary.formatTime(3_725_000));
    }

    @Test
    public void scanSongsNamesUnknownArtistsAndGroupsSongsByFolder() throws Exception {
        File root = temp.getRoot();
        Wavs.demo(root);
        // ROOT/Loose.wav, straight in the music folder: the media store gives it the artist "<unknown>".
        Wavs.write(root.getParentFile(), root.getName(), "", "Loose", 2000);
        Host host = Host.launch(root);
        ContentValues noArtist = new ContentValues();
        // An empty artist, unlike the "<unknown>" the provider gives Loose; both are expected
        // under "Unknown Artist".
        noArtist.put("artist", "");
        noArtist.put("album", "Tapes");
        noArtist.put("title", "Hum");
        noArtist.put("_data", new File(root, "Tapes/Hum.wav").getAbsolutePath());
        noArtist.put("duration", 1000);
        // The row is inserted after launch, so Hum.wav is never written and gets no duration in
        // ShadowMediaPlayer.
        host.mediaStore().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noArtist);
        // Reads the rows now in the provider, including the one inserted by hand.
        MediaLibrary.scanSongs(host.activity(), null);

        assertEquals(Arrays.asList("Ada Lane", "Ben Cole", "Unknown Artist"),
                Arrays.asList(MediaLibrary.getSongsByArtist().keySet().toArray()));
        // Both unknown-artist songs are grouped together, Hum before Loose.
        assertEquals(Arrays.asList("Hum", "Loose"), titles(MediaLibrary.getSongsByArtist().get("Unknown Artist")));
        // Folder keys are the name of each file's parent folder. Tapes comes from the _data path
        // alone, and Loose's key is the music folder's own name.
        assertEquals(Arrays.asList("Blue Hours", "Night Roads", "Open Sky", "Tapes", root.getName()),
                Arrays.asList(MediaLibrary.getSongsByFolder().keySet().toArray()));
        assertEquals(Arrays.asList("Dawn", "Harbor"), titles(MediaLibrary.getSongsByFolder().get("Blue Hours")));
        assertEquals(Arrays.asList("Loose"), titles(MediaLibrary.getSongsByFolder().get(root.getName())));
    }

    private static List<String> titles(List<Song> songs) {
        String[] titles = new String[songs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = songs.get(i).getTitle();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void networkIsAvailableOnCompletedWifiOrConnectedMobile() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi stays connected through all three checks; only its supplicant state changes.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));

        shadowOf(wm).setConnectionInfo(wifiInfo(SupplicantState.COMPLETED));
        assertTrue(MediaLibrary.isNetworkAvailable(app));

        // Connected to an access point that is still authenticating: no internet through it.
        shadowOf(wm).setConnectionInfo(wifiInfo(SupplicantState.FOUR_WAY_HANDSHAKE));
        // Same NetworkInfo as before, so the supplicant state alone turns the result false.
        assertFalse(MediaLibrary.isNetworkAvailable(app));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        // A connected mobile network is enough while wifi is still in its handshake.
        assertTrue(MediaLibrary.isNetworkAvailable(app));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Arguments: detailed state, type, subtype 0, available true, then the coarse state
        // matching "connected".
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static WifiInfo wifiInfo(SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Only the supplicant state is set; the other WifiInfo values stay as newInstance leaves
        // them.
        shadowOf(info).setSupplicantState(state);
        return info;
    }
}
