/*
 * Static helpers the song-list tests share: they tap views of the Host's current activity, let
 * pending work run with host.idle, and read text from the views that result. Each helper looks the
 * activity up again on every call, so it follows whichever activity is current at that moment.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
        // Idling after the click lets the new screen's views attach before the list is looked up
        // by id.
        host.idle();
        ListView list = host.activity().findViewById(R.id.song_listview);
        // populateItems makes the ListView create its rows, so later position-based clicks and
        // reads work without a layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps the options icon of a row or grid cell and returns the options dialog. */
    static Dialog options(AdapterView<?> list, int position) {
        // Grid cells and list rows put their options icon under different ids, so the id is chosen
        // from the view's type.
        int id = list instanceof GridView ? R.id.detail_relativelayout : R.id.song_detail_relativelayout;
        // A fresh row view is built through the adapter with no view to reuse, so the click works
        // whether or not the row is on screen; the dialog returned is simply the last one shown.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the menu icon, which leads home. */
    static void home(Host host) {
        host.activity().findViewById(R.id.menu_icon_linearlayout).performClick();
        host.idle();
    }

    /** The now-playing bar (list rows have views of the same ids). */
    static View bar(Host host) {
        // Two levels above the previous button is taken to be the bar; this depends on the
        // activity-wide lookup finding the bar's button before any row's.
        return (View) host.activity().findViewById(R.id.previous_button).getParent().getParent();
    }

    static String text(Host host, int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    static String title(ListView list, int position) {
        // As in options, the row is built fresh from the adapter, so its title is read even when
        // the row isn't laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.song_title_textview)).getText().toString();
    }
}
