/*
 * Shows the user's playlists as rows in a vertical layout: a create row first, then one row per
 * playlist from the MediaLibrary cache. Each row opens a rename dialog, a delete dialog or the
 * playlist's songs. The create, rename and delete dialogs change the database through
 * PlaylistDatabase first. On success they bring the cached playlists and the on-screen rows back
 * in step, either by editing them in place or by reloading the cache. Tapping a name stores its id
 * in PlayerState.selectedPlaylistId, which PlaylistSongFragment reads when it builds its list.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;

public class PlaylistFragment extends Fragment
{

    /**
     * Receives every row. It is set in loadPlaylists before the first row is built, because
     * addCreatePlaylistRow and addPlaylistRow both append to it.
     */
    private LinearLayout playlistContainer = null;

    // -------------------------------------------------------------------------------------------
    private void showCreatePlaylistDialog()
    {
        // Builds a dialog with no title bar that only its own buttons can close. The rename dialog
        // reuses the same layout with a different title and button text.
        final Dialog dialog = new Dialog( getActivity() );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.custom_create_playlist_folder_dialog );
        dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        dialog.setCanceledOnTouchOutside( false );

        dialog.show();


        final EditText folder_name_edittext = (EditText)dialog.findViewById(R.id.folder_name_edittext);

        Button save_button = (Button)dialog.findViewById(R.id.save_button);
        Button cancel_button = (Button)dialog.findViewById( R.id.cancel_button );

        cancel_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss(); //close dialog
            }

        } );
        // ---------------------------------------------------------------------------------------
        save_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                String play_list_name = folder_name_edittext.getText().toString();
                // The returned id decides the outcome: a positive id such as 7 adds the playlist,
                // while zero or less closes the dialog and shows the playlist-exists message.
                int last_id = PlaylistDatabase.createPlaylist( play_list_name, getActivity() );
                if( last_id > 0 )
                {
                    dialog.dismiss(); //close dialog
                    // The new playlist is appended to the list object that MediaLibrary returns,
                    // so the cache matches the database without a reload. Its row goes at the
                    // bottom, after the existing rows.
                    List<Playlist> playlists = MediaLibrary.getPlaylists();
                    Playlist playlist = new Playlist(last_id, play_list_name);
                    playlists.add(playlist);

                    addPlaylistRow( playlist );
                }
                else
                {
                    dialog.dismiss();
                    MediaLibrary.showAlertDialog( getActivity(), getActivity().getResources().getString( R.string.playlist_exists_message ) );

                }


            }
        } );

        dialog.show();
    }


    // -------------------------------------------------------------------------------------------
    private void loadPlaylists(View rootView)
    {
        // Entering this screen sets the shared menu and screen view count, as the other screens here
        // do.
        MainActivity.setMenuVisible( true );
        MediaLibrary.updateScreenViewCount( true );

        MainActivity.setTitleText( getActivity().getResources().getString( R.string.playlist ) );
        String create_playlist = getActivity().getResources().getString( R.string.create_playlist );
        // Looked up before any row is added, since both row builders call addView on it.
        playlistContainer = (LinearLayout)rootView.findViewById(R.id.playlist_linearlayout);

        // create add playlist
         addCreatePlaylistRow(create_playlist);

        // Playlists follow the create row in cache order. A null or empty cache leaves only the
        // create row, and null entries are skipped.
        List<Playlist> playlists = MediaLibrary.getPlaylists();


        if(playlists!=null && playlists.size()>0){

            for(int i=0; i< playlists.size(); i++){

                Playlist playlist = playlists.get(i);

                if(playlist!=null){
                    addPlaylistRow(playlist);
                }
            }



        }


    }

    // -------------------------------------------------------------------------------------------
    private void addPlaylistRow(final Playlist playlist){


        // Inflated without a parent, so the row is only attached by the addView at the end.
        final LinearLayout row = (LinearLayout)View.inflate( getActivity(), R.layout.custom_created_playlist_row, null );

        TextView name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
        name_textview.setText(playlist.getName());
        name_textview.setTextSize(20);
        name_textview.setTextColor(Color.WHITE);
        name_textview.setTypeface(MediaLibrary.getTypeface());

        ImageView delete_imageView = (ImageView)row.findViewById(R.id.delete_imageview);
        // The same Playlist object is the tag of both icons and the name area. Each click handler
        // reads it back, so an in-place rename is seen by every later click on this row.
        delete_imageView.setTag(playlist);
        ImageView edit_imageView = (ImageView)row.findViewById(R.id.edit_imageview);
        edit_imageView.setTag(playlist);


        // Both icon handlers also pass the row, so the dialog can relabel or remove exactly this
        // row.
        edit_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist pl = (Playlist)v.getTag();

                // show update playlist dailog
                showUpdatePlaylistDialog( pl, row );

            }
        });


        delete_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist pl = (Playlist)v.getTag();

                // show delete playlist dailog
                showDeletePlaylistDialog(pl, row);
            }
        });

        LinearLayout name_linearlayout = (LinearLayout)row.findViewById(R.id.name_linearlayout);
        name_linearlayout.setTag(playlist);

        name_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist pl = (Playlist)v.getTag();

                // PlaylistSongFragment reads this id in onCreateView, so it has to be set before
                // that fragment is shown.
                PlayerState.selectedPlaylistId = pl.getId();


                PlaylistSongFragment playlistSongFragment =  new PlaylistSongFragment();
                ((MainActivity) getActivity()).showFragment(playlistSongFragment, true, "PlaylistSongFragment");
            }
        });

        playlistContainer.addView(row);

    }

    // -------------------------------------------------------------------------------------------
    private void showUpdatePlaylistDialog(final Playlist playlist, final LinearLayout row)
    {
        // Reuses the create dialog's layout, then retitles it and relabels its save button as an
        // update.
        final Dialog dialog = new Dialog( getActivity() );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.custom_create_playlist_folder_dialog );
        dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        dialog.setCanceledOnTouchOutside( false );

        dialog.show();



        TextView title_textview = (TextView)dialog.findViewById(R.id.title_textview);
        title_textview.setText(getResources().getString( R.string.update_playlist ));

        final EditText folder_name_edittext = (EditText)dialog.findViewById(R.id.folder_name_edittext);
        if(playlist!=null){
            // Prefills the current name with the cursor placed after it; for a five-letter name
            // the selection is 5.
            folder_name_edittext.setText(playlist.getName());
            folder_name_edittext.setSelection(playlist.getName().length());
        }

        Button save_button = (Button)dialog.findViewById(R.id.save_button);
        save_button.setText(getResources().getString( R.string.update ));
        Button cancel_button = (Button)dialog.findViewById( R.id.cancel_button );

        cancel_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss(); //close dialog
            }

        } );
        // ---------------------------------------------------------------------------------------
        save_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String play_list_name = folder_name_edittext.getText().toString();

                // The id is sent as text. A count above zero means the rename went through, and
                // anything else is reported as the name already existing.
                long updates = PlaylistDatabase.renamePlaylist( playlist.getId()+"", getActivity(), play_list_name );

                if(updates>0){

                    dialog.dismiss();
                    // The cache is reloaded from the database, and the tagged object is renamed as
                    // well, since the handlers on this row hold that object rather than the
                    // cache's copy.
                    MediaLibrary.loadPlaylists(getActivity());
                    playlist.setName(play_list_name);

                    // Only this row's label and its tagged playlist are renamed, so the list need
                    // not be rebuilt.
                    if(row!=null){

                        TextView name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
                        name_textview.setText(play_list_name);
                    }

                }
                else{

                    dialog.dismiss(); //close dialog
                    MediaLibrary.showAlertDialog( getActivity(), getActivity().getResources().getString( R.string.playlist_exists_message ) );

                }


            }
        } );

        dialog.show();

    }

    // -------------------------------------------------------------------------------------------
    private void addCreatePlaylistRow(String value){


        // Uses the playlist row layout with its edit and delete icons hidden. No playlist is
        // tagged on it, and a tap anywhere on the row opens the create dialog.
        final LinearLayout row = (LinearLayout)View.inflate( getActivity(), R.layout.custom_created_playlist_row, null );

        TextView name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
        name_textview.setText(value);
        name_textview.setTextSize(20);
        name_textview.setTextColor(Color.WHITE);
        name_textview.setTypeface(MediaLibrary.getTypeface());


        ImageView delete_imageView = (ImageView)row.findViewById(R.id.delete_imageview);
        delete_imageView.setVisibility(View.GONE);
        ImageView edit_imageView = (ImageView)row.findViewById(R.id.edit_imageview);
        edit_imageView.setVisibility(View.GONE);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                 showCreatePlaylistDialog();
            }
        });

        playlistContainer.addView(row);

    }


    // -------------------------------------------------------------------------------------------
    private void showDeletePlaylistDialog(final Playlist playlist, final LinearLayout row)
    {
        // A yes/no confirmation dialog that, like the others, cannot be closed by touching outside
        // it.
        final Dialog dialog = new Dialog( getActivity() );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.custom_option_alert_dialog );
        dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        dialog.setCanceledOnTouchOutside( false );


        dialog.show();

        TextView alert_message_textview = (TextView)dialog.findViewById(R.id.alert_message_textview);
        // The message text is formatted with the playlist's name.
        alert_message_textview.setText(getResources().getString(R.string.playlist_delete_message, playlist.getName()));


        Button yes_button = (Button)dialog.findViewById(R.id.yes_button);
        Button no_button = (Button)dialog.findViewById(R.id.no_button);

        no_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss(); //close dialog
            }

        } );
        // ---------------------------------------------------------------------------------------
        yes_button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The playlist record is deleted first. Only when that reports a removed row are
                // the row, the cache and the playlist's songs dealt with.
                long deleted = PlaylistDatabase.deletePlaylist(playlist.getId()+"", getActivity());
                if(deleted>0){

                    dialog.dismiss(); //close dialog
                    playlistContainer.removeView(row);
                    MediaLibrary.loadPlaylists(getActivity());


                    // The playlist's songs are deleted in a separate call. The cached song map
                    // loses this playlist's key only when that call reports removed rows, and
                    // otherwise the map is left as it was.
                    deleted = PlaylistDatabase.deletePlaylistSongs(playlist.getId()+"", getActivity());
                    if(deleted>0){

                        Map<Integer, List<Song>> playlistSongsMap = MediaLibrary.getPlaylistSongs();

                        if(playlistSongsMap!=null){

                            playlistSongsMap.remove(playlist.getId());
                        }

                    }
                }


            }
        } );

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // The rows are rebuilt from the cache each time the view is created, not read from the
        // database.
        loadPlaylists(rootView);
        return rootView;
    }

}
