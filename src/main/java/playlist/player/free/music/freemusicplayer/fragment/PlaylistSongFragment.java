/*
 * Lists the songs of the playlist whose id PlaylistFragment stored in
 * PlayerState.selectedPlaylistId, taken from MediaLibrary's cached map from playlist id to songs.
 * Tapping a song makes that playlist the player's queue, then starts, restarts or signals
 * AudioService through the shared PlayerState. It then asks MainActivity to refresh its controls.
 * Other code can redraw the list through the static refreshSongs.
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

public class PlaylistSongFragment extends Fragment {


    // -------------------------------------------------------------------------------------------
    private static SongListAdapter songAdapter = null;
    // -------------------------------------------------------------------------------------------
    public static void refreshSongs()
    {
        // Calling this before any playlist has been shown, or after an empty one, does nothing.
        if(songAdapter!=null){
            songAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------------------------------------
    private void loadSongs(View rootView){

        MainActivity.setMenuVisible( true );
        MediaLibrary.updateScreenViewCount( true );

        MainActivity.setTitleText( getActivity().getResources().getString( R.string.playlist ) );


        // The application context outlives this call, and the click handler later uses it to start
        // and stop the service.
        final Context context = getActivity().getApplicationContext();

        final ListView song_listview = (ListView)rootView.findViewById(R.id.song_listview);
        // Dropped until this playlist's adapter is set, so refreshSongs never redraws a previous one.
        songAdapter = null;

        int playlist_id = PlayerState.selectedPlaylistId;
        // Zero or less means no playlist was chosen, so the list gets no adapter.
        if(playlist_id>0){


            Map<Integer, List<Song>> playlistSongsMap = MediaLibrary.getPlaylistSongs();

            if(playlistSongsMap!=null){

                if(playlistSongsMap.size()>0){

                    final List<Song> songs = playlistSongsMap.get(playlist_id);

                    // A missing or empty playlist leaves the list without an adapter and
                    // PlayerState.selectedPlaylistSongs unchanged.
                    if(songs!=null && songs.size()>0){

                        // Records the playlist being viewed. This is separate from
                        // PlayerState.songList, which only changes when a song is tapped.
                        PlayerState.selectedPlaylistSongs = songs;


                        // The text argument is handed to the adapter as is. It is the only thing
                        // that differs from the recent-songs list, which passes null.
                        songAdapter = new SongListAdapter( songs, context, getActivity(), "DeletePlaylist", false);
                        song_listview.setAdapter( songAdapter );

                        song_listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
                        {

                            @Override
                            public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
                            {
                                // The queue, position and flags are written before the service is
                                // contacted, so each branch below finds the tapped song ready.
                                PlayerState.songList = songs;
                                PlayerState.paused = false;
                                PlayerState.userSongSelected = true;
                                PlayerState.songPosition = position;

                                // With no service running, starting it is enough.
                                if( ! MediaLibrary.isServiceRunning( AudioService.class.getName(), context ))
                                {
                                    Intent intent = new Intent( context, AudioService.class );
                                    context.startService( intent );
                                }
                                else if( PlayerState.songChangeHandler == null )
                                {
                                    // If the service runs but has no handler, or the handler
                                    // returns no message, the service is stopped and started
                                    // again.
                                    Intent intent = new Intent( context, AudioService.class );
                                    context.stopService( intent );
                                    context.startService( intent );
                                }
                                else if( PlayerState.songChangeHandler.obtainMessage() == null )
                                {
                                    Intent intent = new Intent( context, AudioService.class );
                                    context.stopService( intent );
                                    context.startService( intent );
                                }
                                else
                                {
                                    // Otherwise an empty message is sent to the live handler. It
                                    // carries no data, so the handler has to take the new song
                                    // from PlayerState.
                                    PlayerState.songChangeHandler.sendMessage( PlayerState.songChangeHandler.obtainMessage() );
                                }

                                // The activity's display and buttons are refreshed right after,
                                // whichever branch ran.
                                MainActivity.updateUI();
                                MainActivity.updateButtons();
                            }

                        } );

                    }
                }

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        loadSongs(rootView);

        return rootView;
    }

 
}
