package playlist.player.free.music.freemusicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import playlist.player.free.music.freemusicplayer.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the song-list tests do on the app's screens. */
final class Screens {

    private Screens() {
    }

    /** Taps a tile of the home screen and returns the song list of the screen it opens. */
    static ListView open(Host host, int tile) {
        host.activity().findViewById(tile).performClick();
        host.idle();
        ListView list = host.activity().findViewById(R.id.song_listview);
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps the options icon of a row and returns the options dialog. */
    static Dialog options(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.song_detail_relativelayout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.song_title_textview)).getText().toString();
    }
}
