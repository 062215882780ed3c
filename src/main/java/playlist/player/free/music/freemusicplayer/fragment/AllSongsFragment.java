/*
 * Lists every song MediaLibrary holds and plays from that full list when a row is tapped. The
 * title shows the song count, or 0 when MediaLibrary has no list. A tap stores the list and index
 * in PlayerState and marks the choice as the user's. It then starts, restarts or signals
 * AudioService and asks MainActivity to redraw. The static refresh() redraws the rows of the last
 * list built.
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

public class AllSongsFragment extends Fragment {

    /**
     * Static, so refresh() can reach it; each load replaces it.
     */
    private static SongListAdapter songAdapter = null;

    public static void refresh() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void loadAllSongs(View rootView) {

        MainActivity.setMenuVisible(true);

        MediaLibrary.updateScreenViewCount(true);

        if (MediaLibrary.getSongs() != null) {

            int songCount = MediaLibrary.getSongs().size();

            MainActivity.setTitleText(getResources().getString(R.string.all_song, songCount));

        }else {
            MainActivity.setTitleText(getResources().getString(R.string.all_song, 0));
        }

        final Context context = getActivity().getApplicationContext();
        ListView songViewList = (ListView) rootView.findViewById(R.id.song_listview);

        final List<Song> songs = MediaLibrary.getSongs();
        // A missing or empty list leaves the view without an adapter, so it shows no rows.
        if (songs != null && songs.size() > 0) {
            songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);
            songViewList.setAdapter(songAdapter);
        }

        // The listener is attached whether or not an adapter was bound above.
        songViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int clickPosition, long id) {

                // The tapped index is taken as an index into songs, and both go into PlayerState
                // before the service is started or signalled.
                PlayerState.songList = songs;
                PlayerState.paused = false;
                PlayerState.songPosition = clickPosition;
                PlayerState.userSongSelected = true;

                MediaLibrary.logDebug("Song Position : " + PlayerState.songPosition);
                MediaLibrary.logDebug("Song Paused : " + PlayerState.paused);
                MediaLibrary.logDebug("Song List Size : " + PlayerState.songList.size());

                boolean isRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(),context);

                // A stopped service is started; a running one with no handler is stopped and
                // started again; with a handler, an empty message is posted.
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
                    // If obtainMessage returns null, the service is restarted instead.
                    Intent svc = new Intent(context,AudioService.class);
                    context.stopService(svc);
                    context.startService(svc);
                }

                MainActivity.updateUI();
                MainActivity.updateButtons();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        loadAllSongs(rootView);
        return rootView;

    }

}
