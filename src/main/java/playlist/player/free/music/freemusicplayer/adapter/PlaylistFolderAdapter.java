/*
 * Lists music folders in a list and offers actions on a whole folder: add all its songs to a new
 * or existing playlist, add them to favorites, or delete the folder. getView fills each row from
 * three parallel lists and the shared folder-to-songs map. A tap on a row's detail area opens the
 * options dialog, which leads to the playlist picker, the create-playlist dialog or the delete
 * confirmation. The dialog fields let handlers deep in this chain close dialogs opened earlier.
 * Deletion runs in DeleteFolderTask, which removes each song from the MediaStore and then from the
 * library maps, lists and player state, before finishDelete shrinks the parallel lists and
 * refreshes the UI.
 */
package playlist.player.free.music.freemusicplayer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import playlist.player.free.music.freemusicplayer.LoadingDialog;
import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;
import playlist.player.free.music.freemusicplayer.service.AudioService;

/**
 * Adapter over three parallel lists (folderNames, folderPaths, albumIds) that share one index per
 * row. Each folder name is also the key of its song list in songsByFolder.
 */
public class PlaylistFolderAdapter extends BaseAdapter
{
    //FIELDS
    // ARRAY LIST
    private List<String> folderNames = null;
    /**
     * Row paths at the same index as folderNames; finishDelete also passes the removed path to
     * File.delete.
     */
    private List<String> folderPaths = null;
    /**
     * Album id per row, used only to build the album-art URI in getView.
     */
    private List<Integer> albumIds = null;
    /**
     * Set by showAddToPlaylistDialog and dismissed from the row and create-playlist handlers with
     * no null check, so it must have been assigned before those handlers run.
     */
    private Dialog playlistDialog = null;
    /**
     * Reassigned each time showFolderOptionsDialog runs, so handlers further down the chain
     * dismiss the options dialog opened most recently.
     */
    private Dialog folderDialog = null;
    /**
     * Recreated at the start of each doInBackground run and read by finishDelete to check whether
     * the playing song was among those removed.
     */
    private List<Song> deletedSongs = null;
    /**
     * Album keys whose song list became empty during deletion, removed from the album map after
     * all songs are processed. The task appends here but does not clear it, so names can carry
     * over to later runs, where containsKey skips keys already gone.
     */
    private List<String> deletedAlbums = new ArrayList<String>();
    /**
     * Same role as deletedAlbums, for artist keys.
     */
    private List<String> deletedArtists = new ArrayList<String>();
    // MAP
    private TreeMap<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
    // DIALOGS
    private LoadingDialog progressDialog = null;
    // OTHERS
    private LayoutInflater inflater;
    /**
     * Context for dialogs, resources, the content resolver, database calls and stopping the audio
     * service.
     */
    private FragmentActivity activity;

    //CONSTRUCTOR
    public PlaylistFolderAdapter(List<String> folderNames, List<String> folderPaths, List<Integer> albumIds, Context context, FragmentActivity mainActivity)
    {
        //INITIALZE
        this.folderNames = folderNames;
        // The lists are kept by reference, not copied, so removals in finishDelete also change the
        // caller's lists; all three must stay the same length.
        this.folderPaths = folderPaths;
        this.albumIds = albumIds;
        //INFLATER
        inflater = LayoutInflater.from(context);
        //ACTIVITY
        this.activity = mainActivity;
    }

    //SHOW CREATE PLAYLIST FOLDER DIALOG
    private void showCreatePlaylistFolderDialog(int position, final LinearLayout linearLayout)
    {
        // Read now, so the save handler works on the folder at this position when the dialog
        // opened.
        final String folderName = folderNames.get(position);
        // DIALOG
        final Dialog dialog = new Dialog(activity);
        // No title and a transparent background leave only the custom layout visible; a touch
        // outside does not cancel it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //FIND   ID
        final EditText playlistNameEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        //CLICK LISTENER
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            //ON CLICK
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // Save creates the playlist, then adds every non-null song of the folder to it. The
        // dialogs close only if at least one insert returned a positive id; otherwise they all
        // stay open with no message.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //FIND  VALUES
                String playlistName = playlistNameEditText.getText().toString();
                // CREATE PLAYLIST
                int playlistId = PlaylistDatabase.createPlaylist(playlistName, activity);
                //PLAYLIST CREATED
                if(playlistId > 0)
                {
                    // A positive id means the database created the playlist; it is also appended
                    // in memory, so the next picker built by showAddToPlaylistDialog lists it.
                    MediaLibrary.getPlaylists().add(new Playlist(playlistId, playlistName));
                    //SET VALUE
                    if(folderName != null)
                    {
                        //CHECK
                        if(songsByFolder != null)
                        {
                            //FIND SONG
                            List<Song> songs = songsByFolder.get(folderName);
                            //ADDD SONG
                            if(songs != null)
                            {
                                // Stays false only if every insert returns zero or less; one
                                // success is enough to report the whole folder as added.
                                boolean songAdded = false;
                                for(int songPosition = 0; songPosition < songs.size(); songPosition++)
                                {
                                    Song selectedSong = songs.get(songPosition);
                                    if(selectedSong != null)
                                    {
                                        // The playlist id is passed as its decimal text, e.g. id 7
                                        // becomes "7".
                                        long insertedIntoPlaylistSongId = PlaylistDatabase.addSongToPlaylist(selectedSong.getId(), playlistId + "", activity);
                                        if(insertedIntoPlaylistSongId > 0)
                                        {
                                            songAdded = true;
                                        }
                                    }
                                }
                                if(songAdded)
                                {
                                    // Three dialogs close here: this one, the playlist picker and
                                    // the folder options dialog still open behind it.
                                    dialog.dismiss();
                                    playlistDialog.dismiss();
                                    folderDialog.dismiss();
                                    String message = activity.getResources().getString(R.string.folder_song_added_message);
                                    MediaLibrary.showAlertDialog(activity, message);
                                }
                            }
                        }
                    }
                }
                else   // FOUND PLAYLIST
                {
                    // Any id of zero or less lands here and is reported as a name that already
                    // exists.
                    dialog.dismiss();
                    String message = activity.getResources().getString(R.string.playlist_exists_message);
                    MediaLibrary.showAlertDialog(activity, message);
                }
            }
        });
        dialog.show();
    }

    //SHOW DELETE CONFIRM DIALOG
    private void showDeleteConfirmDialog(final String folderName, final int position)
    {
        // Without the folder map no confirmation is shown, so nothing is deleted.
        if(songsByFolder != null)
        {
            //DIALOG
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_option_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            //MESSAGE
            final TextView alertMessageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
            // The folder name fills the placeholder in the delete message resource.
            String message = activity.getResources().getString(R.string.playlist_delete_message, folderName);
            //SET TEXT
            alertMessageTextView.setText(message);
            //FIND ID
            final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
            final Button noButton = (Button) dialog.findViewById(R.id.no_button);
            // CLICK LISTENER
            noButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            //ON CLICK LISTENER
            yesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    // The confirmation closes before deletion starts. The actual work runs in
                    // DeleteFolderTask.
                    deleteFolder(folderName, position);
                }
            });
        }
    }

    //ADD NEW PLAYLIST VIEW INTO
    private void addPlaylistRow(String playlistName, long playlistId, final LinearLayout linearLayout, final int position)
    {
        // Each row, including the create row, captures the folder at this position; its click
        // handler copies that folder's songs.
        final String folderName = folderNames.get(position);
        // SETTING CUSTOM VIEW LAYOUT
        LinearLayout playlistRowLayout = (LinearLayout) View.inflate(activity, R.layout.custom_created_playlist_dialog_row, null);
        // SETTING PLAYLIST NAME
        TextView playlistNameTextView = (TextView) playlistRowLayout.findViewById(R.id.playlist_name_textview);
        playlistNameTextView.setText(playlistName);
        // SETTING TEXT SIZE
        playlistNameTextView.setTextSize(20.0f);
        // SET TAG
        playlistNameTextView.setTag(playlistId);
        //ADD ICON
        ImageView addImageView = (ImageView) playlistRowLayout.findViewById(R.id.icon_imageview);
        //VISIBLE
        if(playlistId == -1)
        {
            // Id -1 marks the create-playlist row built by showAddToPlaylistDialog, the only row
            // that shows the add icon.
            addImageView.setVisibility(View.VISIBLE);
        }
        else   //GONE
        {
            addImageView.setVisibility(View.GONE);
        }
        // CLICK LISTENER
        playlistRowLayout.setOnClickListener(new View.OnClickListener()
        {
            // ON CLICK
            @Override
            public void onClick(View v)
            {
                LinearLayout parentLayout = (LinearLayout) v;
                TextView playlistNameTextView = (TextView) parentLayout.findViewById(R.id.playlist_name_textview);
                // The tag was set from a long and autoboxed to Long, so this cast unboxes it to
                // the row's playlist id.
                long playlistId = (long) playlistNameTextView.getTag();
                // CREATE PLAYLIST
                if(playlistId == -1)
                {
                    // The create row opens the name dialog, which creates the playlist and then
                    // adds the folder's songs itself.
                    showCreatePlaylistFolderDialog(position, linearLayout);
                }
                else   // COPY THE SONG
                {
                    if(folderName != null)
                    {
                        //CHECK
                        if(songsByFolder != null)
                        {
                            //FIND SONG
                            List<Song> songs = songsByFolder.get(folderName);
                            //ADDD SONG
                            if(songs != null)
                            {
                                // Copies the folder into the chosen playlist. If no insert
                                // succeeds, only the picker closes and the song-exists message
                                // shows, leaving the folder options dialog open.
                                boolean songAdded = false;
                                for(int songPosition = 0; songPosition < songs.size(); songPosition++)
                                {
                                    Song selectedSong = songs.get(songPosition);
                                    if(selectedSong != null)
                                    {
                                        long insertedIntoPlaylistSongId = PlaylistDatabase.addSongToPlaylist(selectedSong.getId(), playlistId + "", activity);
                                        if(insertedIntoPlaylistSongId > 0)
                                        {
                                            songAdded = true;
                                        }
                                    }
                                }
                                if(songAdded)
                                {
                                    // Success closes both the picker and the folder options dialog
                                    // before showing the alert.
                                    playlistDialog.dismiss();
                                    folderDialog.dismiss();
                                    String message = activity.getResources().getString(R.string.folder_song_added_message);
                                    MediaLibrary.showAlertDialog(activity, message);
                                }
                                else
                                {
                                    playlistDialog.dismiss();
                                    String message = activity.getResources().getString(R.string.song_exists_message);
                                    MediaLibrary.showAlertDialog(activity, message);
                                }
                            }
                        }
                    }
                }
            }
        });
        // ADD VIEW
        linearLayout.addView(playlistRowLayout);
    }

    //SHOW FOLDER OPTIONS DIALOG
    private void showFolderOptionsDialog(final int position)
    {
        // getView passes the row position, so this is the folder whose detail area was tapped;
        // handlers below capture this name.
        final String folderName = folderNames.get(position).toString();
        MediaLibrary.logDebug("Selected Folder : " + folderName);
        // The new dialog replaces any earlier one held in folderDialog.
        folderDialog = new Dialog(activity);
        folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        folderDialog.setContentView(R.layout.custom_list_item_dialog);
        folderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        folderDialog.setCanceledOnTouchOutside(false);
        folderDialog.show();
        //FIND ID
        final LinearLayout addToPlaylistLinearLayout = (LinearLayout) folderDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        final LinearLayout addToFavoriteLinearLayout = (LinearLayout) folderDialog.findViewById(R.id.add_to_favorite_linearlayout);
        final LinearLayout ringtoneLayout = (LinearLayout) folderDialog.findViewById(R.id.ringtone_linearlayout);
        //View
        final View ringtoneView = (View) folderDialog.findViewById(R.id.ringtone_view);

        // The ringtone and details entries, with their divider views, are hidden for folders.
        ringtoneLayout.setVisibility(View.GONE);
        ringtoneView.setVisibility(View.GONE);
        final LinearLayout songDetailLayout = (LinearLayout) folderDialog.findViewById(R.id.details_linearlayout);
        final View infoView = (View) folderDialog.findViewById(R.id.detail_view);
        //GOne
        songDetailLayout.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        //DELETE LAYOUT
        final LinearLayout deleteLayout = (LinearLayout) folderDialog.findViewById(R.id.delete_linearlayout);
        //CLOSE LAYOUT
        final LinearLayout closeLayout = (LinearLayout) folderDialog.findViewById(R.id.close_linearlayout);
        closeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                folderDialog.dismiss();
            }
        });
        //ADD PLAYLIST
        addToPlaylistLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on top of this dialog, which stays open so a later success can
                // close both.
                showAddToPlaylistDialog(position);
            }
        });
        //ADD TO FAVORITE SONGS
        addToFavoriteLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adds each non-null song to favorites; a toast shows only if at least one insert
                // returned a positive id, and the options dialog closes in every case.
                if(folderName != null)
                {
                    //CHECK
                    if(songsByFolder != null)
                    {
                        //FIND SONG
                        List<Song> songs = songsByFolder.get(folderName);
                        //ADDD SONG
                        if(songs != null)
                        {
                            boolean songAdded = false;
                            for(int songPosition = 0; songPosition < songs.size(); songPosition++)
                            {
                                Song selectedSong = songs.get(songPosition);
                                if(selectedSong != null)
                                {
                                    long insertedIntoFavoriteId = PlaylistDatabase.addToFavorites(selectedSong.getId(), activity);
                                    if(insertedIntoFavoriteId > 0)
                                    {
                                        songAdded = true;
                                    }
                                }
                            }
                            if(songAdded)
                            {
                                String message = activity.getResources().getString(R.string.folder_song_add_favorite_successfully);
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                folderDialog.dismiss();
            }
        });
        //DELETE FOLDER
        deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The options dialog closes first, and no song is deleted until the confirmation's
                // yes button is pressed.
                MediaLibrary.logDebug("Deleted Song Position : " + position);
                folderDialog.dismiss();
                if(folderName != null)
                {
                    showDeleteConfirmDialog(folderName, position);
                }
            }
        });
    }

    //Delete folder
    private void deleteFolder(String folderName, int position)
    {
        // onPreExecute shows the loading dialog, doInBackground deletes, and onPostExecute updates
        // the lists and UI, all on the main looper, as the song lists edited are read on the UI
        // thread.
        new DeleteFolderTask(folderName, position).executeOnExecutor(new Handler(Looper.getMainLooper())::post);
    }

    //SHOW ADD TO PLAYLIST DIALOG
    private void showAddToPlaylistDialog(final int selectedPosition)
    {
        // Replaced on each call; row handlers dismiss whichever dialog the field holds when they
        // run.
        playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();
        //CLOSE LINEARLAYOUT
        final LinearLayout closeLinearLayout = (LinearLayout) playlistDialog.findViewById(R.id.close_linearlayout);
        closeLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playlistDialog.dismiss();
            }
        });
        //LIST
        final LinearLayout addNewPlaylistLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
        // CREATE PLAYLIST
        String createPlaylistMessage = activity.getResources().getString(R.string.create_playlist);
        // The create row, tagged -1, comes first, followed by one row per non-null playlist in
        // list order.
        addPlaylistRow(createPlaylistMessage, -1, addNewPlaylistLayout, selectedPosition);
        //DISPLAY ALL  PLAYLIST
        List<Playlist> playlistList = MediaLibrary.getPlaylists();
        //PLAYLIST FOUND
        if(playlistList != null)
        {
            //SIZE
            if(playlistList.size() > 0)
            {
                for(int index = 0; index < playlistList.size(); index++)
                {
                    Playlist playlist = playlistList.get(index);
                    if(playlist != null)
                    {
                        //GET PLAYLIST ROW
                        addPlaylistRow(playlist.getName(), playlist.getId(), addNewPlaylistLayout, selectedPosition);
                    }
                }
            }
        }
    }

    /**
     * Get folder name
     */
    public String getFolderName(int position)
    {
        // Throws IndexOutOfBoundsException when position is outside folderNames.
        return folderNames.get(position);
    }

    /**
     * Get count
     */
    @Override
    public int getCount()
    {
        // Row count follows folderNames alone, so the three parallel lists must shrink together,
        // as finishDelete does.
        return folderNames.size();
    }

    /**
     * Get item
     */
    @Override
    public Object getItem(int position)
    {
        // Each item is the folder name string.
        return getFolderName(position);
    }

    /**
     * Get item id
     */
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    /**
     * get View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById and
        // setTypeface run only when a new row is inflated.
        if(convertView == null)
        {
            viewHolder = new ViewHolder();
            //INFLATE
            convertView = inflater.inflate(R.layout.custom_music_list_row, null);
            //FIND ID
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.song_title_textview);
            viewHolder.albumArtView = (ImageView) convertView.findViewById(R.id.song_imageview);
            viewHolder.titleView.setTypeface(MediaLibrary.getTypeface());
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.song_artist_textview);
            viewHolder.artistView.setTypeface(MediaLibrary.getTypeface());
            //RELATIVE LAYOUT
            viewHolder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.song_detail_relativelayout);
            //SET TAG
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //GET FOLDER DETAILS
        String folderName = folderNames.get(position);
        String folderPath = folderPaths.get(position);
        // Requires every folder name to be a key in songsByFolder; a missing key makes get return
        // null and this line throw NullPointerException. E.g. folder "Rock" with 12 songs is
        // titled "Rock - 12 music".
        int songCount = songsByFolder.get(folderName).size();
        //SET TEXT
        viewHolder.titleView.setText(folderName + " - " + songCount + " music");
        //SET FOLDER PATH
        viewHolder.artistView.setText(folderPath);
        //SET ALBUM ART
        int albumId = albumIds.get(position).intValue();
        String contentAlbumUri = "content://media/external/audio/albumart";
        String albumArtUri = contentAlbumUri + "/" + albumId;
        Picasso.with(activity).load(albumArtUri).placeholder(R.drawable.default_album_identify).into(viewHolder.albumArtView);
        //DETAIL CLICK LISTENER
        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener()
        {
            // A new listener is set on every bind, so a recycled row opens the options for the
            // position it now shows.
            @Override
            public void onClick(View v)
            {
                //SHOW FOLDER OPTIONS DIALOG
                showFolderOptionsDialog(position);
            }
        });
        return convertView;
    }

    //VIEW HOLDER
    public class ViewHolder
    {
        /**
         * Views of one row, found once when the row is inflated and reused when it is recycled.
         */
        TextView titleView;
        TextView artistView;
        RelativeLayout detailLayout;
        ImageView albumArtView;
    }

    //DELETE FOLDER TASK
    class DeleteFolderTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Fixed at creation, so the task deletes the folder that was confirmed.
         */
        String folderName = null;
        /**
         * -1 means no row; finishDelete edits the lists only when position is above -1.
         */
        int position = -1;

        public DeleteFolderTask(String folderName, int position)
        {
            this.folderName = folderName;
            this.position = position;
        }

        // DO IN BACKGROUND
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Becomes true once any MediaStore delete removes a row; an exception anywhere below
            // resets it to false.
            boolean isSongDeleted = false;
            // Filled only with songs whose MediaStore row was actually removed.
            deletedSongs = new ArrayList<Song>();
            // Works on a copy: the folder step below removes each song from the first folder list
            // containing it, so iterating the map's own list while it shrinks could skip songs.
            List<Song> songsToDelete = new ArrayList<Song>();
            if(songsByFolder != null)
            {
                try
                {
                    List<Song> songs = songsByFolder.get(folderName);
                    // A missing or empty folder skips to the album and artist cleanup and leaves
                    // the result false.
                    if(songs != null && songs.size() > 0)
                    {
                        songsToDelete.addAll(songs);
                        if(songsToDelete != null)
                        {
                            for(int index = 0; index < songsToDelete.size(); index++)
                            {
                                //SONG SIZE
                                MediaLibrary.logDebug("Deleted Folder Song List Size : " + songsToDelete.size());
                                //SONG
                                Song song = songsToDelete.get(index);
                                if(song != null)
                                {
                                    // Single quotes are doubled so the path stays inside the SQL
                                    // string literal, e.g. /music/Tom's.mp3 becomes
                                    // /music/Tom''s.mp3.
                                    String escapedPath = song.getPath().replaceAll("'", "''");
                                    // Deletes the MediaStore row whose DATA column equals the song
                                    // path; the returned row count decides whether this song
                                    // counts as deleted.
                                    int deletedSongCount = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=" + "'" + escapedPath + "'", null);
                                    if(deletedSongCount > 0)
                                    {
                                        isSongDeleted = true;
                                    }
                                    // Every cleanup step in this block runs only for songs the
                                    // MediaStore actually removed.
                                    if(deletedSongCount > 0)
                                    {
                                        // A song before the playing one moves its position back
                                        // one. This comes first, as the playing list may be one
                                        // of the lists edited below.
                                        int playingIndex = PlayerState.songList.indexOf(song);
                                        // E.g. songPosition 3 with the deleted song at index 1:
                                        // position becomes 2, and once the song is removed from
                                        // songList further down, the playing song is again at
                                        // index 2.
                                        if(playingIndex > -1 && playingIndex < PlayerState.songPosition)
                                        {
                                            PlayerState.songPosition--;
                                        }
                                        //ADD DELETED SONG
                                        deletedSongs.add(song);
                                        //DELETED SONG SIZE
                                        MediaLibrary.logDebug("Added Deleted Folder Song List Size : " + deletedSongs.size());
                                        //REMOVE INTO DATABASE
                                        //** FAVORITE */
                                        long removedFavoriteCount = PlaylistDatabase.removeFromFavorites(song.getId(), activity);
                                        // Favorites, playlist and recent rows are removed from the
                                        // database, and the in-memory copy is changed only when
                                        // rows were removed; playlist songs are reloaded whole
                                        // rather than edited.
                                        if(removedFavoriteCount > 0)
                                        {
                                            MediaLibrary.getFavoriteSongs().remove(song);
                                        }
                                        //** PLAYLIST */
                                        long removedPlaylistRowCount = PlaylistDatabase.removeFromPlaylists(song.getId(), activity);
                                        if(removedPlaylistRowCount > 0)
                                        {
                                            //RELOAD PLAYLIST SONGS
                                            MediaLibrary.loadPlaylistSongs(activity);
                                        }
                                        //** RECENT */
                                        long removedRecentCount = PlaylistDatabase.removeFromRecent(song.getId(), activity);
                                        if(removedRecentCount > 0)
                                        {
                                            MediaLibrary.getRecentSongs().remove(song);
                                        }
                                        // ALBUM
                                        Map<String, List<Song>> songsByAlbum = MediaLibrary.getSongsByAlbum();
                                        // ALBUM
                                        if(songsByAlbum != null)
                                        {
                                            // Stops at the first album list holding the song. An
                                            // album emptied by this removal is only queued here;
                                            // its key is removed after all songs are processed.
                                            Set<String> keySet = songsByAlbum.keySet();
                                            Iterator<String> iterator = keySet.iterator();
                                            while(iterator.hasNext())
                                            {
                                                String keyName = iterator.next();
                                                List<Song> keySongs = songsByAlbum.get(keyName);
                                                //SONG
                                                if(keySongs != null)
                                                {
                                                    // ALBUM CONTAINS SONG
                                                    if(keySongs.contains(song))
                                                    {
                                                        //REMOVE SONG FROM ALBUM
                                                        keySongs.remove(song);
                                                        //ADD ALBUM NAME
                                                        if(keySongs.size() == 0)
                                                        {
                                                            // E.g. an album whose list held only this song is
                                                            // now empty, so its name is queued.
                                                            deletedAlbums.add(keyName);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // ARTIST
                                        Map<String, List<Song>> songsByArtist = MediaLibrary.getSongsByArtist();
                                        // ARTIST
                                        if(songsByArtist != null)
                                        {
                                            // Same first-match removal as for albums, applied to
                                            // artist lists.
                                            Set<String> keySet = songsByArtist.keySet();
                                            Iterator<String> iterator = keySet.iterator();
                                            while(iterator.hasNext())
                                            {
                                                String keyName = iterator.next();
                                                List<Song> keySongs = songsByArtist.get(keyName);
                                                //SONG
                                                if(keySongs != null)
                                                {
                                                    // ARTIST CONTAINS SONG
                                                    if(keySongs.contains(song))
                                                    {
                                                        //REMOVE SONG FROM ARTIST
                                                        keySongs.remove(song);
                                                        //ADD ARTIST NAME
                                                        if(keySongs.size() == 0)
                                                        {
                                                            deletedArtists.add(keyName);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // FOLDER
                                        Map<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
                                        // FOLDER
                                        if(songsByFolder != null)
                                        {
                                            // Folder lists are edited the same way, but emptied
                                            // folder keys are not queued; finishDelete removes the
                                            // deleted folder's own key instead.
                                            Set<String> keySet = songsByFolder.keySet();
                                            Iterator<String> iterator = keySet.iterator();
                                            while(iterator.hasNext())
                                            {
                                                String keyName = iterator.next();
                                                List<Song> keySongs = songsByFolder.get(keyName);
                                                //SONG
                                                if(keySongs != null)
                                                {
                                                    // FOLDER CONTAINS SONG
                                                    if(keySongs.contains(song))
                                                    {
                                                        //REMOVE SONG FROM FOLDER
                                                        keySongs.remove(song);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // REMOVE SONG INTO LIST
                                        //ALL SONG
                                        List<Song> songList = MediaLibrary.getSongs();
                                        // The song leaves the full song list, the player's current
                                        // list and the opened playlist; the current list changes
                                        // only after songPosition was adjusted above.
                                        if(songList != null)
                                        {
                                            if(songList.contains(song))
                                            {
                                                songList.remove(song);
                                            }
                                        }
                                        //SELECTED SONG
                                        List<Song> selectedSongs = PlayerState.songList;
                                        if(selectedSongs != null)
                                        {
                                            if(selectedSongs.size() > 0)
                                            {
                                                if(selectedSongs.contains(song))
                                                {
                                                    selectedSongs.remove(song);
                                                }
                                            }
                                        }
                                        //OPENED PLAYLIST SONGS
                                        List<Song> openedPlaylistSongs = PlayerState.selectedPlaylistSongs;
                                        if(openedPlaylistSongs != null)
                                        {
                                            if(openedPlaylistSongs.size() > 0)
                                            {
                                                if(openedPlaylistSongs.contains(song))
                                                {
                                                    openedPlaylistSongs.remove(song);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // ALBUM
                /*Deleted*/
                    if(deletedAlbums != null)
                    {
                        // Drops each queued album key; containsKey skips names already removed on
                        // an earlier run.
                        if(deletedAlbums.size() > 0)
                        {
                            MediaLibrary.logDebug("Deleted Album Name List size : " + deletedAlbums.size());
                            //ALBUM MAP
                            Map<String, List<Song>> songsByAlbum = MediaLibrary.getSongsByAlbum();
                            for(int index = 0; index < deletedAlbums.size(); index++)
                            {
                                //GET ALBUM
                                String albumName = deletedAlbums.get(index);
                                //CONTAINS
                                if(songsByAlbum.containsKey(albumName))
                                {
                                    //REMOVE ALBUM
                                    songsByAlbum.remove(albumName);
                                }
                            }
                        }
                    }
                    // ARTIST
                /*Deleted*/
                    if(deletedArtists != null)
                    {
                        // Drops each queued artist key in the same way.
                        if(deletedArtists.size() > 0)
                        {
                            MediaLibrary.logDebug("Deleted Artist Name List size : " + deletedArtists.size());
                            //ARTIST MAP
                            Map<String, List<Song>> songsByArtist = MediaLibrary.getSongsByArtist();
                            for(int index = 0; index < deletedArtists.size(); index++)
                            {
                                //GET ARTIST
                                String artistName = deletedArtists.get(index);
                                //CONTAINS
                                if(songsByArtist.containsKey(artistName))
                                {
                                    //REMOVE Artist
                                    songsByArtist.remove(artistName);
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any exception reports the whole deletion as failed, even if some songs were
                    // already removed, and finishDelete then leaves the folder row in place.
                    isSongDeleted = false;
                }
            }
            // Passed to onPostExecute, which hands it to finishDelete.
            return isSongDeleted;
        }

        //FINISH
        private void finishDelete(Boolean result)
        {
            //HIDE PROGRESS DIALOG
            if(progressDialog != null)
            {
                // The field is cleared only when the dialog was showing; onPreExecute creates a
                // new one only when the field is null.
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // True only if at least one song left the MediaStore and no exception occurred.
            if(result)
            {
                //IS SONG DELETED ?
                if(deletedSongs != null)
                {
                    //HAS SONG
                    if(deletedSongs.size() > 0)
                    {
                        //SIZE
                        MediaLibrary.logDebug("Deleted Song List Size : " + deletedSongs.size());
                        // Set when any deleted song is the one currently playing, matched by id
                        // after casting the long id to int.
                        boolean isDeletedCurrentPlaylistSong = false;
                        for(int index = 0; index < deletedSongs.size(); index++)
                        {
                            Song deletedSong = deletedSongs.get(index);
                            //CHECK DELETED SONG IS CURRENT PLAYLIST SONG
                            if((int) deletedSong.getId() == PlayerState.currentSongId)
                            {
                                isDeletedCurrentPlaylistSong = true;
                            }
                        }
                        //SELETED
                        if(isDeletedCurrentPlaylistSong)
                        {
                            //RESET POSITION
                            if(PlayerState.songList.size() < 2 || PlayerState.songPosition >= PlayerState.songList.size())
                            {
                                // Falls back to 0 when fewer than two songs remain or the position
                                // points past the end; e.g. with 5 songs left, position 5 resets
                                // to 0 while position 2 stays.
                                PlayerState.songPosition = 0;
                            }
                            //SEND MESSAGE
                            if(PlayerState.songChangeHandler.obtainMessage() != null)
                            {
                                // An empty message is sent to songChangeHandler so its handling
                                // code reacts to the playing song being gone.
                                PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                            }
                        }
                    }
                }
                // FOLDER DELETED
                if(position > -1)
                {
                    // The folder's map key and its entries in all three parallel lists are removed
                    // together, keeping the lists aligned for getView and getCount.
                    songsByFolder.remove(folderName);
                    //REMOVE FOLDER
                    folderNames.remove(position);
                    albumIds.remove(position);
                    //GET PATH
                    String path = folderPaths.get(position);
                    // The path is read before its entry is removed from folderPaths.
                    folderPaths.remove(position);
                    //FILE
                    File deleteFolder = new File(path);
                    if(deleteFolder != null)
                    {
                        //DELETED FOLDER ?
                        boolean isDeleted = deleteFolder.delete();
                        // File.delete removes a directory only when it is empty, so the result is
                        // only logged and does not change the outcome.
                        MediaLibrary.logInfo("Is Folder Delete : " + isDeleted);
                    }
                    //ADPTER
                    notifyDataSetChanged();
                    // NO SONG IS AVAILABLE
                    if(MediaLibrary.getSongs().size() == 0)
                    {
                        //SELECTED SONG LIST ---> CLEAR
                        PlayerState.songList.clear();
                        //SAVE PREFERENCE
                        MediaLibrary.savePreference("selected_list", PlayerState.songList, activity);
                        // Position -1 is saved with the emptied list, then the audio service is
                        // stopped and the main UI refreshed, as no song is left to play.
                        MediaLibrary.savePreference("selected_position", -1, activity);
                        //STOP AUDIO SERVICE
                        Intent intent = new Intent(activity, AudioService.class);
                        activity.stopService(intent);
                        //DIPSLAY UI
                        MainActivity.updateUI();
                    }

                    if(songsByFolder != null)
                    {
                        // The title shows the number of folders left in the map, e.g. 4 after one
                        // of 5 is deleted.
                        MainActivity.setTitleText(activity.getResources().getString(R.string.folder, songsByFolder.size()));
                    }
                }
                //FOLDER DELETED ALERT MESSAGE
                String message = activity.getResources().getString(R.string.folder_delete_message);
                // Shown after the folder rows and lists are updated.
                MediaLibrary.showAlertDialog(activity, message);
            }
            else
            {
                //FOLDER NOT DELETED ALERT MESSAGE
                String notDeletedFolderMessage = activity.getResources().getString(R.string.folder_not_delete_message);
                // On failure no folder row, list entry or map key is removed here.
                MediaLibrary.showAlertDialog(activity, notDeletedFolderMessage);
            }
        }

        //ON POST EXECUTE
        @Override
        protected void onPostExecute(Boolean result)
        {
            // Runs on the main looper, where the dialogs and the adapter can be changed.
            finishDelete(result);
        }

        /**
         * on pre execute
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            //SHOW PROGRESS DIALOG
            if(progressDialog == null)
            {
                progressDialog = new LoadingDialog(activity);
                // At most one loading dialog exists at a time; finishDelete dismisses it and
                // clears the field.
                progressDialog.show();
            }
        }
    }
}
