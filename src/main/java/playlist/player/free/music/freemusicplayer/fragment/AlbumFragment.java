/*
 * Shows every album as a grid cell, built from MediaLibrary's songs grouped by album. The map's
 * sorted key order fixes the cell order. Each cell gets the album key and the album id of that
 * key's first song, passed to AlbumAdapter as two index-aligned lists. The title shows the number
 * of keys.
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
import playlist.player.free.music.freemusicplayer.adapter.AlbumAdapter;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class AlbumFragment extends Fragment {

    /**
     * Static, so it outlives this fragment instance; each load replaces it.
     */
    private static AlbumAdapter albumAdapter = null;

    private void loadAlbums(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        TreeMap<String, List<Song>> albums = MediaLibrary.getSongsByAlbum();

        if (albums != null) {

            // The count is the number of map keys, which includes keys whose song list is null or
            // empty and so get no cell below.
            MainActivity.setTitleText(getResources().getString(R.string.album, albums.size()));

            List<String> albumNames = new ArrayList<>();
            List<Integer> albumIds = new ArrayList<>();

            if (albums != null) {
                for (String key : albums.keySet()) {
                    MediaLibrary.logDebug("Key : " + key);
                    List<Song> mSongs = albums.get(key);
                    // Keys with a null or empty song list are skipped; this keeps get(0) from
                    // failing and the name and id lists in step.
                    if (mSongs != null && mSongs.size() > 0) {

                        // The first song's album id stands for the whole group.
                        int album_id = albums.get(key).get(0).getAlbumId();
                        albumNames.add(key);
                        albumIds.add(album_id);

                    }
                }
            }

            GridView gridview = (GridView) rootView.findViewById(R.id.grid);
            albumAdapter = new AlbumAdapter(albumNames, albumIds, getActivity().getApplicationContext(), getActivity());
            gridview.setAdapter(albumAdapter);

        }else {
            MainActivity.setTitleText(getResources().getString(R.string.album, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        loadAlbums(rootView);
        return rootView;

    }

}
