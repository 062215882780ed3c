/*
 * Lists the songs of one artist, named by the "SelectedArtist" argument, and plays from that list
 * when a row is tapped. A tap stores the list and tapped index in PlayerState and marks the choice
 * as the user's. It then starts AudioService or posts an empty message to
 * PlayerState.songChangeHandler, and asks MainActivity to redraw. Unlike the album and all-songs
 * lists, every fallback here only calls startService and never stops the service first.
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

public class ArtistSongsFragment extends Fragment {

    /**
     * Static, so refresh() can reach it; it points to the adapter of the last artist view built.
     */
    private static SongListAdapter songAdapter = null;

    public static void refresh() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void loadArtistSongs(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        // A generic artist title is shown first and is replaced by the artist's name when
        // arguments are present.
        MainActivity.setTitleText(getActivity().getResources().getString(R.string.artist));

        final Context context = getActivity().getApplicationContext();
        ListView songViewList = (ListView) rootView.findViewById(R.id.song_listview);

        Bundle bundle = getArguments();
        // Without arguments, without an artist name, or with no match in the map, the list stays
        // empty and taps are not handled.
        if (bundle != null) {

            final String artistName = bundle.getString("SelectedArtist");
            MainActivity.setTitleText(artistName);

            if (artistName != null) {

                Map<String, List<Song>> artists = MediaLibrary.getSongsByArtist();
                if (artists != null) {
                    final List<Song> songs = artists.get(artistName);
                    if (songs != null) {
                        songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);
                        songViewList.setAdapter(songAdapter);

                        songViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int clickPosition, long id) {

                                PlayerState.songList = songs;
                                PlayerState.paused = false;
                                PlayerState.userSongSelected = true;
                                // clickPosition is used directly as an index into songs, the list
                                // the adapter was given.
                                PlayerState.songPosition = clickPosition;

                                boolean isRunning = MediaLibrary.isServiceRunning( AudioService.class.getName(), context);

                                // A stopped service is started; with a handler present, an empty
                                // message is posted instead.
                                if (!isRunning){

                                    Intent svc = new Intent(context,AudioService.class);
                                    context.startService(svc);

                                }else if (PlayerState.songChangeHandler == null){
                                    // Running service with no handler: startService only, with no
                                    // stop before it.
                                    Intent svc = new Intent(context,AudioService.class);
                                    context.startService(svc);
                                }else if (PlayerState.songChangeHandler.obtainMessage() != null) {

                                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                                }else {
                                    Intent svc = new Intent(context,AudioService.class);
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

        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        loadArtistSongs(rootView);

        return rootView;

    }
}
