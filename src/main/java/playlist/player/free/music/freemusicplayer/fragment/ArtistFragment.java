/*
 * Shows every artist as a grid cell, built the same way as the album grid from MediaLibrary's
 * songs grouped by artist, in the map's sorted key order. Each cell gets the artist key and the
 * album id of that artist's first song. The two lists passed to ArtistGridAdapter are
 * index-aligned. It reuses the album grid layout.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.adapter.ArtistGridAdapter;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class ArtistFragment extends Fragment {

    /**
     * Static, so it outlives this fragment instance; each load replaces it.
     */
    private static ArtistGridAdapter artistAdapter = null;

    private void loadArtists(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        TreeMap<String, List<Song>> artists = MediaLibrary.getSongsByArtist();

        if (artists != null) {

            // The count is the number of map keys, which includes keys whose song list is null or
            // empty and so get no cell below.
            MainActivity.setTitleText(getResources().getString(R.string.artist, artists.size()));

            List<String> artistNames = new ArrayList<>();
            List<Integer> albumIds = new ArrayList<>();

            if (artists != null) {
                for (String key : artists.keySet()) {
                    MediaLibrary.logDebug("Key : " + key);
                    List<Song> mSongs = artists.get(key);
                    // Keys with a null or empty song list are skipped; this keeps get(0) from
                    // failing and the name and id lists in step.
                    if (mSongs != null && mSongs.size() > 0) {

                        // An artist's cell gets the album id of whichever song comes first in that
                        // artist's list.
                        int album_id = artists.get(key).get(0).getAlbumId();
                        artistNames.add(key);
                        albumIds.add(album_id);

                    }
                }
            }

            GridView gridview = (GridView) rootView.findViewById(R.id.grid);
            artistAdapter = new ArtistGridAdapter(artistNames, albumIds, getActivity().getApplicationContext(), getActivity());
            gridview.setAdapter(artistAdapter);

        }else {
            MainActivity.setTitleText(getResources().getString(R.string.artist, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        loadArtists(rootView);
        return rootView;

    }

}
