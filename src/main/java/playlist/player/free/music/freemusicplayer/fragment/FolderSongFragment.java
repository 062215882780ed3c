/*
 * Lists the songs of the single folder picked on the folder screen and starts playback when one is
 * tapped. The folder key arrives in the "SelectedFolder" argument and is looked up again in
 * MediaLibrary.getSongsByFolder. The static adapter reference lets code outside the fragment call
 * refreshSongList to redraw the most recently built list. A tap writes the chosen list and
 * position into the shared PlayerState fields. It then starts AudioService, or signals or restarts
 * the service if it is already running, and finally refreshes the main activity's player UI.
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
import java.util.Map;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.adapter.SongListAdapter;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

public class FolderSongFragment extends Fragment {

	/**
	 * Overwritten each time a folder's songs load, so it always refers to the latest instance's
	 * adapter and stays null until the first load.
	 */
	private static SongListAdapter currentAdapter = null;

	/**
	 * Does nothing until a folder list has been shown, so it can be called at any time.
	 */
	public static void refreshSongList() {
		if (currentAdapter != null) {
			currentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * If the arguments, the folder key, the map or the folder's list is missing, the screen stays
	 * empty and shows no message.
	 */
	private void loadFolderSongs(View rootView) {
		MainActivity.setMenuVisible(true);
		MediaLibrary.updateScreenViewCount(true);
		final Context context = getActivity().getApplicationContext();
		ListView listView = (ListView) rootView.findViewById(R.id.song_listview);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			String selectedFolder = bundle.getString("SelectedFolder");
			// The title is set before the null check, so it shows the raw folder key as passed in.
			MainActivity.setTitleText(selectedFolder);
			if (selectedFolder != null) {
				Map<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
				if (songsByFolder != null) {
					final List<Song> songs = songsByFolder.get(selectedFolder);
					if (songs != null) {
						// Storing the adapter in the static field is what makes refreshSongList
						// reach this list.
						currentAdapter = new SongListAdapter(songs, context, getActivity(),null,true);
						listView.setAdapter(currentAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// These shared fields are written first, so the new list and
								// position are already in place when the service is started or
								// signalled.
								PlayerState.songList = songs;
								PlayerState.paused = false;
								PlayerState.userSongSelected = true;
								PlayerState.songPosition = position;
								// The service is looked up by its class name in the application
								// context.
								if (!MediaLibrary.isServiceRunning(AudioService.class.getName(),context)) {
									Intent intent = new Intent(context, AudioService.class);
									context.startService(intent);
								} else {
									// Notify the running service, or restart it when it has no usable handler
									if (PlayerState.songChangeHandler != null) {
										if (PlayerState.songChangeHandler.obtainMessage() != null) {
											PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
										} else {
											Intent intent = new Intent(context, AudioService.class);
											// Stopping and then starting with the same intent
											// restarts the service, so it picks up the PlayerState
											// values set above.
											context.stopService(intent);
											context.startService(intent);
										}
									} else {
										Intent intent = new Intent(context, AudioService.class);
										context.stopService(intent);
										context.startService(intent);
									}
								}
								// Runs in every branch, so the activity's now-playing views and
								// buttons reflect the new selection straight away.
								MainActivity.updateUI();
								MainActivity.updateButtons();

							}
						});
					}
				}
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        loadFolderSongs(rootView);
        return rootView;
    }
}
