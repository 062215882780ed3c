/*
 * Backs a grid of artists: each cell shows the artist's name, song count and album art, and
 * tapping it opens that artist's song list. The cell's detail area opens an options dialog for
 * adding all of the artist's songs to favorites or to a playlist, or for deleting them from the
 * device. The dialogs are chained: options leads to a playlist picker, which can open a
 * create-playlist dialog. The optionsDialog and playlistDialog fields let the later dialogs close
 * the earlier ones. Deletion passes through a confirm dialog to DeleteArtistTask, which removes
 * each song from MediaStore, the shared MediaLibrary collections and the PlayerState lists, then
 * drops the artist from the parallel grid lists and moves playback off any deleted current song.
 */
package playlist.player.free.music.freemusicplayer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.LoadingDialog;
import playlist.player.free.music.freemusicplayer.fragment.ArtistSongsFragment;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;

/**
 * Grid of artists. artistNames holds the artist names used as keys into artistSongs, and albumIds
 * holds the matching art ids. The two lists are parallel by grid position, so every removal must
 * drop the same index from both.
 */
public class ArtistGridAdapter extends BaseAdapter{

    /**
     * The hosting activity: every dialog is built on it, and the cell click listener casts it to
     * MainActivity to show a fragment, so the adapter has to be given a MainActivity.
     */
    private FragmentActivity activity = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Kept as a field rather than a local so the playlist-row and create-playlist callbacks can
     * dismiss it once songs are added; each showArtistOptionsDialog call replaces it.
     */
    private Dialog optionsDialog = null;
    /**
     * Replaced by each showAddToPlaylistDialog call; the playlist-row and create-playlist
     * callbacks dismiss whichever dialog it last held.
     */
    private Dialog playlistDialog = null;
    private List<String> artistNames = null;
    private List<Integer> albumIds = null;
    /**
     * Null whenever no delete is running: onPreExecute builds and shows a dialog only when it is
     * null, and showDeleteResult dismisses it and sets it back to null, so the next delete gets a
     * fresh one.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Taken from MediaLibrary when the adapter is built. Every name in artistNames must be a key
     * here, or getView fails on the size lookup.
     */
    private TreeMap<String, List<Song>> artistSongs = MediaLibrary.getSongsByArtist();
    /**
     * Songs whose MediaStore delete removed at least one row in the current DeleteArtistTask run;
     * deleteSongs starts a new list each run, and showDeleteResult scans it for the playing song.
     */
    private List<Song> deletedSongs = null;
    /**
     * Album keys whose song lists became empty during a delete; they are removed from the album
     * map only after the song loop ends. The list lives as long as the adapter, so it can still
     * hold keys from earlier deletes, and the containsKey check makes removing such a key again a
     * no-op.
     */
    private List<String> deletedAlbums = new ArrayList<String>();
    /**
     * Folder keys whose song lists became empty during a delete, handled like deletedAlbums:
     * recorded in the loop and removed from the folder map afterwards.
     */
    private List<String> deletedFolders = new ArrayList<String>();



    /**
     * Both lists are kept by reference, and showDeleteResult removes from them in place, so the
     * caller's lists shrink too. They must be the same length, and every name must be a key of the
     * artist map.
     */
    public ArtistGridAdapter(List<String> artistNames, List<Integer> albumIds,Context context, FragmentActivity activity){
        this.artistNames = artistNames;
        this.albumIds = albumIds;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.context = context;
    }


    /**
     * Views looked up once per inflated cell and stored as the cell's tag, so recycled cells skip
     * findViewById; the cell click listener also reads the artist name back through it.
     */
    public class ViewHolder{
        TextView titleView;
        ImageView imageView;
        TextView countView;
        RelativeLayout detailView;
    }

    /**
     * Counts only artistNames; albumIds is read at the same positions, so it must be at least as
     * long.
     */
    @Override
    public int getCount() {
        return artistNames.size();
    }



    @Override
    public Object getItem(int position) {
        return getArtistName(position);
    }



    /**
     * Every cell reports id 0, so artists are told apart by position and name, not by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The name at a grid position is also its key into artistSongs; positions outside the list
     * throw IndexOutOfBoundsException.
     */
    public String getArtistName(int pos) {
        return artistNames.get(pos);
    }

    /**
     * Binds one artist's cell, reusing the tagged holder when Android passes back a recycled view.
     * Both click listeners are set again on every bind, so after notifyDataSetChanged the position
     * captured by the options listener matches the current lists.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with no parent, and only when no recycled cell is offered; later binds
            // reuse the holder from the tag.
            convertView = inflater.inflate(R.layout.custom_gridview_row, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.album_title_textview);
            holder.titleView.setTypeface(MediaLibrary.getTypeface());
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_imageview);
            holder.countView = (TextView) convertView.findViewById(R.id.count_textview);
            holder.countView.setTypeface(MediaLibrary.getTypeface());
            holder.detailView = (RelativeLayout) convertView.findViewById(R.id.detail_relativelayout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        String artistName = artistNames.get(position);
        holder.titleView.setText(artistName);
        // The detail view carries the artist name as its tag, so its click listener reads the name
        // from the view that was clicked.
        holder.detailView.setTag(artistName);
        int albumId = albumIds.get(position);
        // The count is the size of the artist's list in artistSongs; a list of 12 songs shows "12
        // music".
        int songCount =  artistSongs.get(artistName).size();
        holder.countView.setText(songCount+" music");
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId,holder.imageView);


        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String artistname = (String) v.getTag();
                // position is the value captured at this bind; showDeleteResult later uses it to
                // drop the same index from both parallel lists.
                showArtistOptionsDialog(artistname, position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell's tag is the ViewHolder set when it was inflated, and the artist is
                // taken from the title text rather than from position.
                final ViewHolder holder = (ViewHolder) v.getTag();
                if(holder!=null){
                    String artistname = holder.titleView.getText().toString();
                    MediaLibrary.logDebug("Artist Name : "+artistname);
                    // Opens the artist's song list: the name goes into the new fragment's
                    // arguments under SelectedArtist, and MainActivity.showFragment shows it with
                    // the tag ArtistSongFragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("SelectedArtist", artistname);
                    Fragment artistSongFragment = new ArtistSongsFragment();
                    artistSongFragment.setArguments(bundle);
                    ((MainActivity) activity).showFragment(artistSongFragment, true, "ArtistSongFragment");
                }
            }
        });

        return convertView;
    }


    /**
     * Shows the per-artist menu from a shared list-item layout with its ringtone and details rows
     * hidden, which leaves close, add to playlist, add to favorites and delete. pos is passed on
     * only along the delete path.
     */
    private void showArtistOptionsDialog(final String artistname,final int pos) {
        MediaLibrary.logDebug("Selected Artist : "+artistname);
        optionsDialog = new Dialog(activity);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.custom_list_item_dialog);
        optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        optionsDialog.setCanceledOnTouchOutside(false);
        optionsDialog.show();

        LinearLayout addToPlaylistLL = (LinearLayout) optionsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLL = (LinearLayout) optionsDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout setRingtoneLL = (LinearLayout) optionsDialog.findViewById(R.id.ringtone_linearlayout);
        setRingtoneLL.setVisibility(View.GONE);
        LinearLayout detailsLL = (LinearLayout) optionsDialog.findViewById(R.id.details_linearlayout);
        detailsLL.setVisibility(View.GONE);
        LinearLayout closeLL = (LinearLayout) optionsDialog.findViewById(R.id.close_linearlayout);
        LinearLayout deleteLL = (LinearLayout) optionsDialog.findViewById(R.id.delete_linearlayout);

        closeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        addToPlaylistLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog stays open beneath the playlist picker; addPlaylistRow and
                // showCreatePlaylistDialog dismiss it only after songs are added.
                showAddToPlaylistDialog(artistname);
            }
        });

        addToFavoriteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the artist has no entry in artistSongs, tapping only closes the dialog.
                if(artistname!=null && artistSongs!=null){
                    List<Song> artistSongList = artistSongs.get(artistname);
                    if(artistSongList!=null){
                        // Set when any single insert returns a positive result, so one new
                        // favorite is enough to show the toast; if no insert succeeds, the dialog
                        // closes with no message.
                        boolean isArtistAdded = false;
                        for(int i=0; i<artistSongList.size();i++){
                            Song song = artistSongList.get(i);
                            if(song!=null) {
                                long result = PlaylistDatabase.addToFavorites(song.getId(), activity);
                                if(result > 0){
                                    isArtistAdded = true;
                                }
                            }
                        }
                        if(isArtistAdded){
                            String addedMsg = activity.getResources().getString(R.string.artist_add_favorite_successfully);
                            Toast.makeText(activity,addedMsg,Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The options dialog closes whether or not anything was added.
                optionsDialog.dismiss();
            }
        });

        deleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(artistname!=null){
                    // The options dialog is closed before the confirm dialog opens, so only one of
                    // them is on screen.
                    optionsDialog.dismiss();
                    showDeleteConfirmDialog(artistname,pos);
                }
            }
        });

    }



    /**
     * Builds the picker as a create row followed by one row per playlist in MediaLibrary's cached
     * list; tapping a playlist adds every song of the artist to it.
     */
    private void showAddToPlaylistDialog(final String artistname) {
        playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();

        LinearLayout cancelLL = (LinearLayout) playlistDialog.findViewById(R.id.close_linearlayout);
        cancelLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });
        String createStr = activity.getResources().getString(R.string.create_playlist);
        LinearLayout parentLinearLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
        //add header row
        addPlaylistRow(createStr,-1, parentLinearLayout,artistname);
        //add other playlist rows
        List<Playlist> playlists = MediaLibrary.getPlaylists();
        // A null or empty playlist list leaves only the create row.
        if(playlists !=null && playlists.size()>0){
            for (int i = 0; i < playlists.size(); i++) {
                Playlist data = playlists.get(i);
                if(data!=null) {
                    String playlistName =data.getName();
                    long playlistId =data.getId();
                    addPlaylistRow(playlistName,playlistId, parentLinearLayout, artistname);
                }
            }
        }

    }

    /**
     * Adds one row to the picker. The id is stored as the text view's tag: -1 marks the create
     * row, and any other value is a playlist id. Because id is a long, the tag is a boxed Long,
     * which the click listener unboxes with a Long cast.
     */
    private void addPlaylistRow(String name,long id,final LinearLayout parentLinearLayout,final String artistname){
        final LinearLayout row = (LinearLayout) View.inflate(activity,R.layout.custom_created_playlist_dialog_row, null);

        TextView textView = (TextView) row.findViewById(R.id.playlist_name_textview);
        textView.setText(name);
        textView.setTextSize(20);
        textView.setTag(id);

        ImageView imageView = (ImageView) row.findViewById(R.id.icon_imageview);
        //add icon for create playlist
        if(id==-1){
            // Only the create row shows the icon.
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) row.findViewById(R.id.playlist_name_textview);
                long id = (Long) textView.getTag();
                if(id==-1){
                    // This path both creates the playlist and adds the artist's songs to it; see
                    // showCreatePlaylistDialog.
                    showCreatePlaylistDialog(artistname,parentLinearLayout);
                }else{
                    //add song to playlist
                    if(artistname!=null && artistSongs!=null){
                        List<Song> artistSongList = artistSongs.get(artistname);
                        if(artistSongList!=null){
                            boolean isArtistAdded = false;
                            for(int i=0; i<artistSongList.size();i++){
                                Song song = artistSongList.get(i);
                                if(song!=null) {
                                    // The playlist id is passed as its decimal string, so id 7 is
                                    // sent as "7".
                                    long result = PlaylistDatabase.addSongToPlaylist(song.getId(), id + "", activity);
                                    if(result > 0){
                                        isArtistAdded = true;
                                    }
                                }
                            }
                            // Success means at least one song was inserted; then the picker and
                            // the options dialog both close before the confirmation is shown.
                            if(isArtistAdded){
                                playlistDialog.dismiss();
                                optionsDialog.dismiss();
                                String addedMsg = activity.getResources().getString(R.string.artist_song_added_message);
                                MediaLibrary.showAlertDialog(activity, addedMsg);
                            }else{
                                // When no insert succeeds, only the picker closes, and the options
                                // dialog stays behind the message.
                                playlistDialog.dismiss();
                                String message = activity.getResources().getString(R.string.song_exists_message);
                                MediaLibrary.showAlertDialog(activity, message);
                            }
                        }
                    }
                }
            }
        });

        parentLinearLayout.addView(row);
    }



    /**
     * Creates a named playlist and fills it with the artist's songs. The new playlist is appended
     * to MediaLibrary's cached list, so the next picker built by showAddToPlaylistDialog lists it.
     */
    private void showCreatePlaylistDialog(final String artistname,final LinearLayout parentLinearLayout) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final EditText playlistNameET = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        Button saveBtn = (Button) dialog.findViewById(R.id.save_button);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playlistName = playlistNameET.getText().toString();
                // A positive id means the playlist was created; any other value shows the
                // playlist-exists message and adds nothing.
                int playlistId = PlaylistDatabase.createPlaylist(playlistName,activity);
                if(playlistId > 0){
                    //add the new playlist to the cached playlist list
                    MediaLibrary.getPlaylists().add(new Playlist(playlistId,playlistName));

                    //add song to playlist
                    if(artistname!=null && artistSongs!=null){
                        List<Song> artistSongList = artistSongs.get(artistname);
                        if(artistSongList!=null){
                            boolean isArtistAdded = false;
                            for(int i=0; i<artistSongList.size();i++){
                                Song song = artistSongList.get(i);
                                if(song!=null) {
                                    // playlistId is the id createPlaylist returned, sent as a
                                    // string the same way the picker rows send theirs.
                                    long result = PlaylistDatabase.addSongToPlaylist(song.getId(), playlistId + "", activity);
                                    if(result > 0){
                                        isArtistAdded = true;
                                    }
                                }
                            }
                            // All three dialogs close only when at least one song went in;
                            // otherwise they stay open with no message.
                            if(isArtistAdded){
                                dialog.dismiss();
                                playlistDialog.dismiss();
                                optionsDialog.dismiss();
                                String addedMsg = activity.getResources().getString(R.string.artist_song_added_message);
                                MediaLibrary.showAlertDialog(activity,addedMsg);
                            }
                        }
                    }
                }else{
                    dialog.dismiss();
                    String message = activity.getResources().getString(R.string.playlist_exists_message);
                    MediaLibrary.showAlertDialog(activity,message);
                }

            }
        });

        dialog.show();
    }


    /**
     * Asks for confirmation before deleting, and shows nothing when artistSongs is null. The
     * message reuses the playlist delete string, formatted with the artist name.
     */
    private void showDeleteConfirmDialog(final String artistname,final int pos) {

        if(artistSongs!=null){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_option_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView titleMessage = (TextView) dialog.findViewById(R.id.alert_message_textview);
            String message = activity.getResources().getString(R.string.playlist_delete_message, artistname);
            titleMessage.setText(message);

            Button yesBtn = (Button) dialog.findViewById(R.id.yes_button);
            Button noBtn = (Button) dialog.findViewById(R.id.no_button);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm dialog closes before the task starts, so the loading dialog from
                    // onPreExecute is the only one left showing.
                    dialog.dismiss();
                    deleteArtist(artistname,pos);
                }
            });
        }
    }


    /*
     * delete all songs of the given artist; the task runs on the main looper, as the song lists
     * it edits are read on the UI thread
     * */
    private void deleteArtist(String artistName,int position){
        DeleteArtistTask deleteTask = new DeleteArtistTask(artistName,position);
        // executeOnExecutor runs onPreExecute at once on the calling thread, then hands
        // doInBackground to this executor, which posts it to the main thread's queue. The whole
        // delete therefore runs as one main-thread message, and onPostExecute follows it on the
        // same thread.
        deleteTask.executeOnExecutor(new Handler(Looper.getMainLooper())::post);
    }

    /**
     * Runs in three steps on the UI thread. onPreExecute shows the loading dialog, doInBackground
     * removes the songs, and onPostExecute updates the grid and player.
     */
    class DeleteArtistTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * Artist key and grid position are captured when deletion is confirmed; a position of -1
         * skips the grid update in showDeleteResult.
         */
        String artistName = null;
        int position = -1;

        public DeleteArtistTask(String artistName,int position){
            this.artistName = artistName;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only one loading dialog is kept: while one is still held, no second dialog is
            // created.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(activity);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... data) {
            return deleteSongs(data);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }



        /**
         * Deletes each of the artist's songs from MediaStore and, for each delete that removed a
         * row, strips the song from the database lists and every in-memory collection. Returns
         * true when at least one MediaStore delete removed a row; a null artistSongs or any
         * exception gives false.
         */
        protected Boolean deleteSongs(Void... data){
            boolean result = false;
            deletedSongs = new ArrayList<Song>();
            List<Song> songList = new ArrayList<Song>();
            if(artistSongs!=null){
                try {
                    // The songs are copied first because the loop below removes each song from the
                    // artist lists in MediaLibrary's map, so the iteration never depends on a list
                    // the loop edits. If the artist key is missing, addAll(null) throws and the
                    // catch turns that into a false result.
                    songList.addAll(artistSongs.get(artistName));
                    if(songList!=null){
                        boolean isDeleted = false;
                        for(int i=0;i<songList.size();i++){
                            MediaLibrary.logDebug("Deleted Artist Song List Size : "+songList.size());
                            Song song = songList.get(i);
                            if(song!=null){
                                String deletePath = song.getPath();
                                //escape single quotes for the SQL selection
                                deletePath = deletePath.replaceAll("'", "''");
                                // Deletes the rows whose DATA column equals the escaped path; a
                                // path /music/It's.mp3 becomes the selection
                                // _data='/music/It''s.mp3'. count is the number of rows removed,
                                // and a count of zero leaves the song in every list.
                                int count = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "='" + deletePath + "'", null);

                                if(count>0){
                                    isDeleted = true;
                                }

                                if(count>0){
                                    // A song before the playing one moves songPosition back one.
                                    // This comes first, as the now-playing list may be one of
                                    // the lists edited below.
                                    int playingIndex = PlayerState.songList.indexOf(song);
                                    // Example: now-playing is [A, B, C] with songPosition 2 on C.
                                    // Deleting A, at index 0, lowers the position to 1, so it
                                    // still points at C once A is removed below. Deleting C itself
                                    // leaves the position unchanged.
                                    if(playingIndex > -1 && playingIndex < PlayerState.songPosition){
                                        PlayerState.songPosition--;
                                    }
                                    deletedSongs.add(song);
                                    MediaLibrary.logDebug("Added Deleted Artist Song List Size : "+deletedSongs.size());

                                    // Each database removal is followed by the matching cache
                                    // update only when the database reports a positive result.
                                    long isFavoriteRemoved = PlaylistDatabase.removeFromFavorites(song.getId(),activity);
                                    if(isFavoriteRemoved > 0){
                                        List<Song> favoriteList = MediaLibrary.getFavoriteSongs();
                                        favoriteList.remove(song);
                                    }

                                    long isPlaylistRemoved = PlaylistDatabase.removeFromPlaylists(song.getId(),activity);
                                    if(isPlaylistRemoved > 0){
                                        // Playlist membership is reloaded from the database rather
                                        // than edited in place.
                                        MediaLibrary.loadPlaylistSongs(activity);
                                    }

                                    long isRecentRemoved = PlaylistDatabase.removeFromRecent(song.getId(),activity);
                                    if(isRecentRemoved > 0){
                                        List<Song> recentList = MediaLibrary.getRecentSongs();
                                        recentList.remove(song);
                                    }

                                    //remove the deleted Song from album
                                    Map<String, List<Song>> data_album = MediaLibrary.getSongsByAlbum();
                                    if(data_album!=null){
                                        Iterator iterator = data_album.keySet().iterator();
                                        while(iterator.hasNext()){
                                            String albumKey = (String)iterator.next();
                                            List<Song> albumDataList = data_album.get(albumKey);
                                            if(albumDataList!=null){
                                                if(albumDataList.contains(song)){
                                                    albumDataList.remove(song);
                                                    if(albumDataList.size()==0){
                                                        // An emptied album's key stays in the map until the
                                                        // cleanup pass after the song loop.
                                                        deletedAlbums.add(albumKey);

                                                    }
                                                    // Only the first album list containing the song is
                                                    // edited, and the search stops there.
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    //remove the deleted Song from artist
                                    Map<String, List<Song>> data_artist = MediaLibrary.getSongsByArtist();
                                    if(data_artist!=null){
                                        Iterator iterator = data_artist.keySet().iterator();
                                        while(iterator.hasNext()){
                                            String key = (String)iterator.next();
                                            List<Song> artistDataList = data_artist.get(key);
                                            if(artistDataList!=null){
                                                if(artistDataList.contains(song)){
                                                    // The artist's key stays even when its list empties;
                                                    // showDeleteResult removes the artist from
                                                    // artistSongs afterwards.
                                                    artistDataList.remove(song);
                                                    break;

                                                }
                                            }
                                        }
                                    }

                                    //remove the deleted Song from folder
                                    Map<String, List<Song>> data_folder = MediaLibrary.getSongsByFolder();
                                    if(data_folder!=null){
                                        Iterator iterator = data_folder.keySet().iterator();
                                        while(iterator.hasNext()){
                                            String folderKey = (String)iterator.next();
                                            List<Song> folderSongList = data_folder.get(folderKey);
                                            if(folderSongList!=null){
                                                if(folderSongList.contains(song)){
                                                    folderSongList.remove(song);
                                                    if(folderSongList.size()==0){
                                                        deletedFolders.add(folderKey);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    //remove the deleted Song from All Songs
                                    List<Song> allSongs = MediaLibrary.getSongs();
                                    if(allSongs!=null && allSongs.contains(song)){
                                        allSongs.remove(song);
                                    }

                                    //remove the deleted Song from Now Playing List
                                    List<Song> npList = PlayerState.songList;
                                    // Removing from the now-playing list shifts later indexes;
                                    // songPosition is checked in showDeleteResult.
                                    if(npList!=null && npList.size()>0 && npList.contains(song)){
                                        npList.remove(song);
                                    }

                                    //remove the deleted Song from the Opened Playlist
                                    List<Song> openedPlaylistSongs = PlayerState.selectedPlaylistSongs;
                                    // The song is also removed from
                                    // PlayerState.selectedPlaylistSongs if that list holds it.
                                    if(openedPlaylistSongs!=null && openedPlaylistSongs.size()>0 && openedPlaylistSongs.contains(song)){
                                        openedPlaylistSongs.remove(song);
                                    }
                                }
                            }
                        }

                        //remove the deleted album from albumName list Map
                        if(deletedAlbums!=null && deletedAlbums.size() > 0){
                            MediaLibrary.logDebug("Deleted Album Name List size : "+deletedAlbums.size());
                            // Second pass over the recorded keys: each emptied album is removed
                            // from the map, and keys already gone fail containsKey and are
                            // skipped.
                            Map<String, List<Song>> albumNameMap = MediaLibrary.getSongsByAlbum();
                            for(int i=0; i<deletedAlbums.size();i++){
                                String albumNameKey = deletedAlbums.get(i);
                                if(albumNameMap.containsKey(albumNameKey)){
                                    albumNameMap.remove(albumNameKey);
                                }
                            }
                        }

                        //remove the deleted folder from folderName list Map
                        if(deletedFolders!=null && deletedFolders.size() > 0){
                            MediaLibrary.logDebug("Deleted Folder Name List size : "+deletedFolders.size());
                            // Same cleanup for the emptied folders recorded in the loop.
                            Map<String, List<Song>> folderNameMap = MediaLibrary.getSongsByFolder();
                            for(int i=0; i<deletedFolders.size();i++){
                                String folderNameKey = deletedFolders.get(i);
                                if(folderNameMap.containsKey(folderNameKey)){
                                    folderNameMap.remove(folderNameKey);
                                }
                            }
                        }

                        // True if any song's delete removed a row, even when others did not; a run
                        // in which every delete returns 0 reports false.
                        result = isDeleted;
                    }
                }catch(Exception e){
                    
                }
            }
            return result;
        }

        /**
         * Runs after deleteSongs with its result. Closes the loading dialog, moves the player off
         * a deleted current song, drops the artist from the grid, and stops the audio service once
         * the library has no songs left. A false result only shows the not-deleted message.
         */
        protected void showDeleteResult(Boolean result){
            //hide the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if(result){
                //notify the player if the current song was deleted
                if(deletedSongs!=null && deletedSongs.size() > 0){
                    MediaLibrary.logDebug("Deleted Song List Size : "+deletedSongs.size());
                    boolean isCurrentSongDeleted = false;
                    for(int i=0;i<deletedSongs.size();i++){
                        Song deletedSong = deletedSongs.get(i);
                        // Each id is cast to int for the comparison with
                        // PlayerState.currentSongId.
                        int songId = (int) deletedSong.getId();
                        if(songId==PlayerState.currentSongId){
                            isCurrentSongDeleted = true;
                        }

                    }
                    if(isCurrentSongDeleted){
                        //reset the current playlist position here
                        if(PlayerState.songList.size() < 2 || PlayerState.songPosition >= PlayerState.songList.size()){
                            PlayerState.songPosition=0;
                        }

                        // An empty message is sent to PlayerState.songChangeHandler.
                        if(PlayerState.songChangeHandler.obtainMessage()!=null){
                            PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                        }
                    }
                }

                //update artist list
                if(position > -1){
                    // Map entry, name and art id are removed together, with the name and art id at
                    // the captured position, so the parallel lists stay aligned.
                    // notifyDataSetChanged then rebinds the cells, so new listeners capture the
                    // shifted positions.
                    artistSongs.remove(artistName);
                    artistNames.remove(position);
                    albumIds.remove(position);
                    notifyDataSetChanged();

                    Map<String, List<Song>> artistMap = MediaLibrary.getSongsByArtist();
                    if(artistMap!=null){
                        // The title is rebuilt from the size of MediaLibrary's artist map.
                        String artistTitle = activity.getResources().getString(R.string.artist, artistMap.size());
                        MainActivity.setTitleText(artistTitle);
                    }
                    //stop the audio service when no songs are left
                    List<Song> musicList = MediaLibrary.getSongs();
                    // With the whole library empty, the now-playing list is cleared and saved with
                    // position -1, then the audio service is stopped and the main UI refreshed.
                    if(musicList.size() ==0){
                        PlayerState.songList.clear();
                        MediaLibrary.savePreference("selected_list", PlayerState.songList, activity);
                        MediaLibrary.savePreference("selected_position", -1, activity);
                        Intent intent = new Intent(activity, AudioService.class);
                        activity.stopService(intent);
                        MainActivity.updateUI();
                    }
                }
                // The deleted message is shown even when position is -1 and the grid was left
                // unchanged.
                String message = activity.getResources().getString(R.string.artist_delete_message);
                MediaLibrary.showAlertDialog(activity, message);
            }else{
                String message = activity.getResources().getString(R.string.artist_not_delete_message);
                MediaLibrary.showAlertDialog(activity, message);
            }
        }
    }

}
