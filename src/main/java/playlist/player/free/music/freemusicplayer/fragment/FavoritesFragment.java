/*
 * Lists the cached favorite songs and plays from that list when a row is tapped. loadFavorites
 * binds the view to whatever list MediaLibrary holds and records that list in shownFavorites.
 * onResume reloads the cache when it is missing or empty, and rebuilds the view when the cache now
 * holds a different list object. A tap stores the list and index in PlayerState, then starts or
 * signals AudioService and asks MainActivity to redraw.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.adapter.SongListAdapter;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

public class FavoritesFragment extends Fragment {

    /**
     * Static, so refresh() can reach it; each load replaces it.
     */
    private static SongListAdapter songAdapter = null;

    /**
     * The list the view was last bound to; onResume() binds the view anew once the cache holds
     * another.
     */
    private List<Song> shownFavorites = null;

    public static void refresh() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void loadFavorites(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        final Context context = getActivity().getApplicationContext();
        ListView songViewList = (ListView) rootView.findViewById(R.id.song_listview);

        final List<Song> favorites = MediaLibrary.getFavoriteSongs();
        // Recorded even when null, so onResume can tell a later load apart from the list this view
        // was built from.
        shownFavorites = favorites;

        if (favorites != null) {

            int songCount = favorites.size();
            MainActivity.setTitleText(getResources().getString(R.string.favorite, songCount));

            // This adapter gets the "DeleteFavorite" tag and false as its last flag, where the
            // other song lists pass null and true.
            songAdapter = new SongListAdapter(favorites, context, getActivity(), "DeleteFavorite",false);
            songViewList.setAdapter(songAdapter);

            songViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int clickPosition, long id) {

                    PlayerState.songList = favorites;
                    PlayerState.paused = false;
                    // clickPosition is used directly as an index into favorites, the list the
                    // adapter was given.
                    PlayerState.songPosition = clickPosition;
                    PlayerState.userSongSelected = true;

                    boolean isRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(),context);

                    // A stopped service, or a running one with no handler, is started without
                    // being stopped first; otherwise an empty message goes to the handler.
                    if (!isRunning){

                        Intent svc = new Intent(context,AudioService.class);
                        context.startService(svc);

                    }else if (PlayerState.songChangeHandler == null){
                        Intent svc = new Intent(context,AudioService.class);
                        context.startService(svc);
                    }else if (PlayerState.songChangeHandler.obtainMessage() != null) {

                        PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                    }else {
                        Intent svc = new Intent(context,AudioService.class);
                        context.startService(svc);
                    }

                    MainActivity.updateUI();
                    MainActivity.updateButtons();

                }
            });

        }else {
            // With no cached list, the title shows 0 and the view gets no adapter and no click
            // listener.
            MainActivity.setTitleText(getResources().getString(R.string.favorite, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        loadFavorites(rootView);
        return rootView;

    }


    /**
     * After super.onResume(), reloads favorites when none are held, and binds the list to the
     * cached one when that was loaded or replaced since the view was built.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An empty list counts as missing, so every resume with no favorites asks MediaLibrary to
        // load them again.
        if (MediaLibrary.getFavoriteSongs() == null || MediaLibrary.getFavoriteSongs().size() == 0) {
            MediaLibrary.loadFavorites(getActivity());
        }
        // Compares by reference, not by contents: a list object different from the one the view
        // was built with triggers a rebuild, while changes inside the same list do not. For
        // example, a view built while the cache was null is rebuilt once the reload above fills
        // it.
        if (MediaLibrary.getFavoriteSongs() != shownFavorites) {
            loadFavorites(getView());
        }


    }
}
