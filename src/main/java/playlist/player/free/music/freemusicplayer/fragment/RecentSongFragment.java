/*
 * Shows the recently played songs from MediaLibrary's cache, with the song count in the title. A
 * tap makes that list the player's queue and starts, restarts or signals AudioService through
 * PlayerState. onResume loads the cache when it is empty and rebuilds the list whenever the cache
 * holds a different list object from the one shown.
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

public class RecentSongFragment extends Fragment {

    // -------------------------------------------------------------------------------------------
    private static SongListAdapter songAdapter = null;
    // The list the view was last bound to; onResume() binds the view anew once the cache holds
    // another.
    private List<Song> shownSongs = null;
    // -------------------------------------------------------------------------------------------
    public static void refreshSongs()
    {
        if(songAdapter!=null){
            songAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------------------------------------
    private void loadRecentSongs(View rootView){

        MainActivity.setMenuVisible( true );
        MediaLibrary.updateScreenViewCount( true );

        final Context context = getActivity().getApplicationContext();

        final ListView song_listview = (ListView)rootView.findViewById(R.id.song_listview);

        // Recorded as the shown list before the null check, so a null cache is remembered too and
        // onResume can compare against it.
        final List<Song> songs = MediaLibrary.getRecentSongs();
        shownSongs = songs;


        if(songs!=null){

            // The count goes into the title text; for example, 12 cached songs give the string
            // formatted with 12.
            MainActivity.setTitleText( getResources().getString( R.string.recent_play, songs.size() ) );

            songAdapter = new SongListAdapter( songs, context, getActivity(), null, false);
            song_listview.setAdapter( songAdapter );

            song_listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
                {
                    // The same queue and service handling as the playlist song list: the shared
                    // state is written first, then the service is started, restarted or sent an
                    // empty message.
                    PlayerState.songList = songs;
                    PlayerState.paused = false;
                    PlayerState.userSongSelected = true;
                    PlayerState.songPosition = position;

                    if( ! MediaLibrary.isServiceRunning( AudioService.class.getName(), context ))
                    {
                        Intent intent = new Intent( context, AudioService.class );
                        context.startService( intent );
                    }
                    else if( PlayerState.songChangeHandler == null )
                    {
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
                        PlayerState.songChangeHandler.sendMessage( PlayerState.songChangeHandler.obtainMessage() );
                    }

                    MainActivity.updateUI();
                    MainActivity.updateButtons();
                }

            } );

        } else {
            MainActivity.setTitleText( getResources().getString( R.string.recent_play, 0 ) );
        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        loadRecentSongs(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty or missing cache is loaded from the activity before the check below.
        if(MediaLibrary.getRecentSongs()==null ||  MediaLibrary.getRecentSongs().size()==0){

            MediaLibrary.loadRecentSongs(getActivity());
        }
        // A list loaded or replaced since the view was built is bound to it.
        if(MediaLibrary.getRecentSongs()!=shownSongs){
            loadRecentSongs(getView());
        }

    }
}
