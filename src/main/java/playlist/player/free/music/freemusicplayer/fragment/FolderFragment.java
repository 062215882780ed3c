/*
 * Shows one list row per media folder and opens that folder's songs when a row is tapped. The rows
 * come from the library's folder map, whose keys are folder names and whose values are song lists.
 * Each non-empty folder yields three values kept in parallel lists: its key, the directory of its
 * first song, and that song's album id. These lists go to the adapter, and the click handler turns
 * a row position back into a folder key. The key is passed to FolderSongFragment under
 * "SelectedFolder", and that fragment looks it up in the same map.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.adapter.PlaylistFolderAdapter;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class FolderFragment extends Fragment {
	
	/**
	 * Runs once from onCreateView, before the view is returned. When the library has no folder
	 * map, only the title is set, with a count of zero, and the list gets no adapter.
	 */
	private void loadFolders(View rootView) {
		MainActivity.setMenuVisible(true);
		MediaLibrary.updateScreenViewCount(true);
		TreeMap<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
		if (songsByFolder != null) {
			// The count is the number of map keys, so it also counts keys whose song list is
			// empty, even though those get no row below.
			MainActivity.setTitleText(getResources().getString(R.string.folder,songsByFolder.size()));
			// Index i in all three lists describes the same folder, which lets a row position
			// index folderNames directly in the click handler.
			final List<String> folderNames = new ArrayList<String>();
			final List<String> folderPath = new ArrayList<String>();
			final List<Integer> folderAlbumIds = new ArrayList<Integer>();
			if (songsByFolder != null) {
				// TreeMap iterates its keys in sorted order, so rows appear in ascending key
				// order.
				for (String key : songsByFolder.keySet()) {
					MediaLibrary.logDebug("Key : "+key);
					if (songsByFolder.get(key).size()>0) {
						// The first song of each folder supplies its path and the album id for its art
						Song song = songsByFolder.get(key).get(0);
						folderNames.add(key);
						String path = song.getPath();
						// Example: a song at "/sdcard/Music/Rock/a.mp3" gives the parent
						// "/sdcard/Music/Rock", and that absolute directory is what the row shows
						// as the path.
						path = new File(path).getParent();
						path = new File(path).getAbsolutePath();
						folderPath.add(path);
						int albumId = song.getAlbumId();
						folderAlbumIds.add(albumId);
					}
				}
			}
			ListView listView = (ListView) rootView.findViewById(R.id.song_listview);
			PlaylistFolderAdapter folderAdapter = new PlaylistFolderAdapter(folderNames,folderPath,folderAlbumIds,getActivity().getApplicationContext(),getActivity());
			listView.setAdapter(folderAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match folderNames because only non-empty folders were added to it
					// and to the adapter.
					String folder = folderNames.get(position).toString();
						MediaLibrary.logDebug("Folder Name : " + folder);
						Bundle bundle = new Bundle();
						// The key name must match the one FolderSongFragment reads from its
						// arguments.
						bundle.putString("SelectedFolder", folder);
						Fragment fragment = new FolderSongFragment();
						fragment.setArguments(bundle);
						((MainActivity)getActivity()).showFragment(fragment,true,"FolderSongFragment");
				}
			});
		} else {
			MainActivity.setTitleText(getResources().getString(R.string.folder,0));
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the all-songs layout because only its song_listview is needed here.
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        loadFolders(rootView);
        return rootView;
    }
}
