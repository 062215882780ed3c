/*
 * Lists the songs of one album, named by the "SelectedAlbum" argument, and plays from that list
 * when a row is tapped. A tap stores the album's list and the tapped index in PlayerState and
 * marks the choice as the user's. It then starts AudioService, restarts it, or posts an empty
 * message to PlayerState.songChangeHandler, and finally asks MainActivity to redraw. The static
 * refresh() redraws the rows of the most recently built list.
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

public class AlbumSongsFragment extends Fragment {

    /**
     * Static, so refresh() can reach it from anywhere; it points to the adapter of the last album
     * view built.
     */
    private static SongListAdapter songAdapter = null;

    /**
     * Does nothing until a list has been built.
     */
    public static void refresh() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void loadAlbumSongs(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        final Context context = getActivity().getApplicationContext();
        ListView songViewList = (ListView) rootView.findViewById(R.id.song_listview);

        Bundle bundle = getArguments();
        // Without arguments, without an album name, or with no match in the map, the list stays
        // empty and taps are not handled.
        if (bundle != null) {

            // The album key is used both as the title and as the map lookup.
            final String albumName = bundle.getString("SelectedAlbum");
            MainActivity.setTitleText(albumName);

            if (albumName != null) {

                Map<String, List<Song>> albums = MediaLibrary.getSongsByAlbum();
                if (albums != null) {
                    final List<Song> songs = albums.get(albumName);
                    if (songs != null) {
                        songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);
                        songViewList.setAdapter(songAdapter);

                        songViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int clickPosition, long id) {

                                // PlayerState is filled before the service is touched, because
                                // neither the intent nor the message names a song.
                                PlayerState.songList = songs;
                                PlayerState.paused = false;
                                PlayerState.userSongSelected = true;
                                // clickPosition is used directly as an index into songs, the same
                                // list the adapter was given.
                                PlayerState.songPosition = clickPosition;

                                boolean isRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(), context);

                                // A stopped service is started; a running one with no handler is
                                // stopped and started again; otherwise an empty message goes to
                                // the handler.
                                if (!isRunning){

                                    Intent svc = new Intent(context,AudioService.class);
                                    context.startService(svc);

                                }else if (PlayerState.songChangeHandler == null){
                                    Intent svc = new Intent(context,AudioService.class);
                                    context.stopService(svc);
                                    context.startService(svc);
                                }else if (PlayerState.songChangeHandler.obtainMessage() != null) {

                                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                                }else {
                                    // If obtainMessage returns null, the service is restarted
                                    // instead.
                                    Intent svc = new Intent(context,AudioService.class);
                                    context.stopService(svc);
                                    context.startService(svc);
                                }

                                // Runs on every route, after PlayerState has changed.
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

        // Reuses the all-songs layout, which holds the song_listview this fragment fills.
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        loadAlbumSongs(rootView);

        return rootView;

    }

}
