/*
 * Backs a list of songs with rows that show the title, the artist and the album art, and
 * highlights the row whose song id matches MediaLibrary.getPlayingSongId. Tapping a row's detail
 * area opens an options dialog. From it the user can add the song to a playlist or to favorites,
 * or remove it from them. The user can also set the song as ringtone, view its details or delete
 * it. Removals and deletes first change the database through PlaylistDatabase, then the in-memory
 * lists shared through MediaLibrary and PlayerState. They then adjust PlayerState.songPosition,
 * signal PlayerState.songChangeHandler when the current song is affected, and refresh the rows.
 * The dialogs open in a chain: options, then add-to-playlist, then create-playlist. The inner
 * handlers dismiss the outer dialogs through the songOptionsDialog and addToPlaylistDialog fields,
 * which are set before those handlers can run.
 */
package playlist.player.free.music.freemusicplayer.adapter;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class SongListAdapter extends BaseAdapter {
    /**
     * Rows are read from this list by index. The constructor stores the given reference without
     * copying, so removals other code makes on the same list appear after notifyDataSetChanged.
     */
    private List<Song> songs = null;
    private LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * Chooses the mode of the options dialog. "DeleteFavorite" and "DeletePlaylist", compared
     * ignoring case, turn the favorite or playlist entry into a remove action. Any other non-empty
     * value sets both entries to add labels. Null or empty keeps the layout's own labels, and both
     * entries still add.
     */
    private String action = null;
    /**
     * Replaced each time the add-to-playlist dialog opens. The playlist rows and the
     * create-playlist dialog dismiss it, and both are reached only from that dialog, so it is set
     * by then.
     */
    private Dialog addToPlaylistDialog = null;
    /**
     * Replaced each time the options dialog opens. Handlers in the nested dialogs dismiss it on
     * success, so a song added from a nested dialog closes the whole chain.
     */
    private Dialog songOptionsDialog = null;
    /**
     * Decides whether the options dialog shows its delete entry.
     */
    private boolean canDelete = false;
    private Song lastDeletedSong = null;
    /**
     * Keys of album, artist and folder groups that a delete left empty. DeleteSongTask fills these
     * lists and then removes the listed keys from MediaLibrary's maps after its group loops.
     */
    private List<String> deletedAlbumNames = new ArrayList<>();
    private List<String> deletedArtistNames = new ArrayList<>();
    private List<String> deletedFolderNames = new ArrayList<>();

    /**
     * The context only supplies the inflater. The activity is used for dialogs, resources, the
     * content resolver and starting intents.
     */
    public SongListAdapter(List<Song> list_songs, Context context, FragmentActivity activity, String action, boolean canDelete) {
        this.songs = list_songs;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.action = action;
        this.canDelete = canDelete;
    }

    /**
     * Asks for a name, creates the playlist and caches it in MediaLibrary.getPlaylists. It then
     * adds the song at position to the new playlist and closes all three dialogs. A returned id of
     * 0 or less is reported as an existing playlist.
     */
    private void showCreatePlaylistDialog(final int position, final LinearLayout layout) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final EditText nameEditText = dialog.findViewById(R.id.folder_name_edittext);

        Button saveButton = dialog.findViewById(R.id.save_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes to createPlaylist as typed, even when it is empty; only the
                // returned id decides what happens next.
                String playlistName = nameEditText.getText().toString();
                int playlistID = PlaylistDatabase.createPlaylist(playlistName, activity);
                // The new playlist is cached only after the database gives it a positive id, so
                // the cache never holds a playlist that failed to be created.
                if (playlistID > 0) {
                    MediaLibrary.getPlaylists().add(new Playlist(playlistID, playlistName));
                    Song song = songs.get(position);
                    if (song != null) {
                        // The playlist id is passed as a string, for example id 7 becomes "7".
                        long isSuccess = PlaylistDatabase.addSongToPlaylist(song.getId(), playlistID + "", activity);
                        // If adding the song returns 0 or less, every dialog stays open and no
                        // message is shown, even though the playlist was already created and
                        // cached.
                        if (isSuccess > 0) {
                            dialog.dismiss();
                            addToPlaylistDialog.dismiss();
                            songOptionsDialog.dismiss();
                            String message = activity.getResources().getString(R.string.song_added_message);
                            MediaLibrary.showAlertDialog(activity, message);
                        }
                    }
                } else {
                    dialog.dismiss();
                    String message = activity.getResources().getString(R.string.playlist_exists_message);
                    MediaLibrary.showAlertDialog(activity, message);
                }
            }
        });
        dialog.show();
    }

    /**
     * Inflates one playlist row into layout. The row's id is stored as the title view's tag so the
     * click handler can read it back. On click, id -1 opens the create dialog and any other id
     * adds the song at position to that playlist.
     */
    private void addPlaylistRow(String title, final long id, final LinearLayout layout, final int position) {
        final LinearLayout row = (LinearLayout) View.inflate(activity, R.layout.custom_created_playlist_dialog_row, null);
        TextView titleTextView = row.findViewById(R.id.playlist_name_textview);
        titleTextView.setText(title);
        titleTextView.setTextSize(20);
        // Autoboxed to a Long, which is why the handler can cast the tag straight back to long.
        titleTextView.setTag(id);
        ImageView iconImageView = row.findViewById(R.id.icon_imageview);
        // An id of -1 marks the "create playlist" row
        if (id == -1) {
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = row.findViewById(R.id.playlist_name_textview);
                long playlistID = (long) tv.getTag();
                if (playlistID == -1) {
                    showCreatePlaylistDialog(position, layout);
                } else {
                    Song song = songs.get(position);
                    if (song != null) {
                        long isSuccess = PlaylistDatabase.addSongToPlaylist(song.getId(), playlistID + "", activity);
                        // Only a result of exactly 0 is reported as "already in playlist". Any
                        // other value, negative ones included, takes the success path.
                        if (isSuccess == 0) {
                            // For a duplicate only this dialog closes, leaving the options dialog
                            // open so the user can pick another action.
                            addToPlaylistDialog.dismiss();
                            String message = activity.getResources().getString(R.string.song_exists_message);
                            MediaLibrary.showAlertDialog(activity, message);
                        } else {
                            addToPlaylistDialog.dismiss();
                            songOptionsDialog.dismiss();
                            String message = activity.getResources().getString(R.string.song_added_message);
                            MediaLibrary.showAlertDialog(activity, message);
                        }
                    }
                }
            }
        });
        layout.addView(row);
    }

    /**
     * Builds the options dialog for the song at position and wires its six entries: playlist,
     * favorite, ringtone, details, delete and close. The labels and the behaviour of the playlist
     * and favorite entries depend on action.
     */
    private void showSongOptionsDialog(final int position) {
        // Fails with IndexOutOfBoundsException if position is no longer inside songs.
        MediaLibrary.logDebug("Selected Song : " + songs.get(position).getTitle());

        songOptionsDialog = new Dialog(activity);
        songOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songOptionsDialog.setContentView(R.layout.custom_list_item_dialog);
        songOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        songOptionsDialog.setCanceledOnTouchOutside(false);
        songOptionsDialog.show();

        LinearLayout addToPlaylsitLayout = songOptionsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLayout = songOptionsDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout ringtoneLayout = songOptionsDialog.findViewById(R.id.ringtone_linearlayout);
        LinearLayout detailsLayout = songOptionsDialog.findViewById(R.id.details_linearlayout);
        LinearLayout deleteLayout = songOptionsDialog.findViewById(R.id.delete_linearlayout);
        final View deleteView = songOptionsDialog.findViewById(R.id.delete_view);
        // The delete entry and the separate delete_view are shown or hidden together.
        if (canDelete) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
        LinearLayout closeLayout = songOptionsDialog.findViewById(R.id.close_linearlayout);
        TextView favoriteTitleTextView = songOptionsDialog.findViewById(R.id.favorite_title_textview);
        TextView playlistTitleTextView = songOptionsDialog.findViewById(R.id.playlist_title_textview);

        if (action != null && action.length() > 0) {
            // In "DeleteFavorite" mode only the favorite label changes, and the playlist label
            // keeps the layout's text. "DeletePlaylist" does the reverse.
            if (action.equalsIgnoreCase("DeleteFavorite")) {
                String deleteFavoriteText = activity.getResources().getString(R.string.delete_from_favorite);
                favoriteTitleTextView.setText(deleteFavoriteText);
            } else if (action.equalsIgnoreCase("DeletePlaylist")) {
                String deletePlaylistText = activity.getResources().getString(R.string.delete_from_playlist);
                playlistTitleTextView.setText(deletePlaylistText);
            } else {
                String addFavoriteText = activity.getResources().getString(R.string.add_to_favorite);
                favoriteTitleTextView.setText(addFavoriteText);
                String addPlaylistText = activity.getResources().getString(R.string.add_to_playlist);
                playlistTitleTextView.setText(addPlaylistText);
            }
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songOptionsDialog.dismiss();
            }
        });

        addToPlaylsitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null && action.length() > 0) {
                    if (action.equalsIgnoreCase("DeletePlaylist")) {
                        // In DeletePlaylist mode the song comes from
                        // PlayerState.selectedPlaylistSongs, not from songs, and is removed from
                        // the playlist PlayerState.selectedPlaylistId. An id of 0 or less skips
                        // all removal, yet the dialog still closes below.
                        int playlsitID = PlayerState.selectedPlaylistId;
                        if (playlsitID > 0) {
                            Song song = PlayerState.selectedPlaylistSongs.get(position);
                            if (song != null) {
                                int isDeleted = PlaylistDatabase.removeSongFromPlaylist(playlsitID + "", song.getId(), activity);
                                if (isDeleted > 0) {
                                    String message = activity.getResources().getString(R.string.delete_favorite_successfully);
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                                    // Cached playlist contents keyed by playlist id. A null or
                                    // empty map skips the in-memory update even though the
                                    // database row was removed.
                                    Map<Integer, List<Song>> playlistMap = MediaLibrary.getPlaylistSongs();
                                    if (playlistMap != null && playlistMap.size() > 0) {
                                        List<Song> playlistSongs = playlistMap.get(playlsitID);
                                        // A reference comparison: it holds only when this
                                        // playlist's cached list is the one the player is using.
                                        // Only then does the removal also move playback state.
                                        if (PlayerState.songList == playlistSongs) {
                                            if (playlistSongs != null && playlistSongs.size() > 0) {
                                                long songID = song.getId();
                                                playlistSongs.remove(song);
                                                PlayerState.songList = playlistSongs;
                                                if (MediaLibrary.isServiceRunning(AudioService.class.getName(), activity)) {
                                                    // Only the current song triggers a player update,
                                                    // and only while AudioService is running.
                                                    if (songID == PlayerState.currentSongId) {
                                                        // For example, with 3 songs playing index 2,
                                                        // removing it leaves size 2 and 2 >= 2, so the
                                                        // position resets to 0. Removing index 1 while it
                                                        // plays leaves position 1, which now points to the
                                                        // next song.
                                                        if (PlayerState.songList.size() < 2 || PlayerState.songPosition >= PlayerState.songList.size()) {
                                                            PlayerState.songPosition = 0;
                                                        }
                                                        if (PlayerState.songChangeHandler.obtainMessage() != null) {
                                                            // An empty message is the signal the player listens
                                                            // for on songChangeHandler after songPosition has
                                                            // been settled.
                                                            PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                                                        }
                                                    }
                                                }
                                                // A song removed before the playing one moves its
                                                // position back one.
                                                if (position < PlayerState.songPosition) {
                                                    PlayerState.songPosition--;
                                                }
                                                notifyDataSetChanged();
                                            }
                                        } else if (playlistSongs != null && playlistSongs.size() > 0) {
                                            // When the playlist is not the playing list, only its
                                            // cached copy changes and playback state is left
                                            // alone.
                                            playlistSongs.remove(song);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                        songOptionsDialog.dismiss();
                    } else {
                        showAddToPlaylistDialog(position);
                    }
                } else {
                    showAddToPlaylistDialog(position);
                }

            }
        });

        addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite entry reads from songs, unlike the playlist entry, which reads from
                // PlayerState.selectedPlaylistSongs.
                Song song = songs.get(position);
                if (action != null && action.length() > 0) {
                    if (action.equalsIgnoreCase("DeleteFavorite")) {
                        if (song != null) {
                            long isDeleted = PlaylistDatabase.removeFromFavorites(song.getId(), activity);
                            if (isDeleted > 0) {
                                String message = activity.getResources().getString(R.string.delete_favorite_successfully);
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                List<Song> favoriteSongs = MediaLibrary.getFavoriteSongs();

                                // The same reference check as for playlists: playback state moves
                                // only when the favorites list is the one playing.
                                if (PlayerState.songList == favoriteSongs) {
                                    long songID = song.getId();
                                    favoriteSongs.remove(song);
                                    PlayerState.songList = favoriteSongs;
                                    if (MediaLibrary.isServiceRunning(AudioService.class.getName(), activity)) {
                                        if (songID == PlayerState.currentSongId) {
                                            if (PlayerState.songList.size() < 2 || PlayerState.songPosition >= PlayerState.songList.size()) {
                                                PlayerState.songPosition = 0;
                                            }
                                            if (PlayerState.songChangeHandler.obtainMessage() != null) {
                                                PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                                            }
                                        }
                                    }
                                    // A song removed before the playing one moves its position back one.
                                    if (position < PlayerState.songPosition) {
                                        PlayerState.songPosition--;
                                    }
                                    // The title is formatted with the new favorite count, so it
                                    // must be rebuilt after the removal.
                                    String titleText = activity.getResources().getString(R.string.favorite, favoriteSongs.size());
                                    MainActivity.setTitleText(titleText);
                                    notifyDataSetChanged();
                                } else {
                                    favoriteSongs.remove(song);
                                    String titleText = activity.getResources().getString(R.string.favorite, favoriteSongs.size());
                                    MainActivity.setTitleText(titleText);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        if (song != null) {
                            long isSuccess = PlaylistDatabase.addToFavorites(song.getId(), activity);
                            if (isSuccess > 0) {
                                String message = activity.getResources().getString(R.string.add_favorite_successfully);
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            } else {
                                String message = activity.getResources().getString(R.string.song_exists_favorite);
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    if (song != null) {
                        long isSuccess = PlaylistDatabase.addToFavorites(song.getId(), activity);
                        if (isSuccess > 0) {
                            String message = activity.getResources().getString(R.string.add_favorite_successfully);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } else {
                            String message = activity.getResources().getString(R.string.song_exists_favorite);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The dialog closes on every path, including failures and a null song.
                songOptionsDialog.dismiss();
            }
        });

        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringtone is attempted before the dialog closes. When permission is missing,
                // the settings screen opens and the user must choose this entry again after
                // granting it.
                setAsRingtone(position);
                songOptionsDialog.dismiss();
            }
        });

        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog closes before the details open, so the two never stack.
                songOptionsDialog.dismiss();
                showSongDetails(position);
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLibrary.logDebug("Deleted Song Position : " + position);
                songOptionsDialog.dismiss();
                // The confirm dialog reads the song again by position, so songs must not change
                // between this tap and the confirmation.
                showDeleteConfirmDialog(position);
            }
        });
    }

    /**
     * Shows the stored fields of the song at position in a dialog, as the strings Song returns.
     * The album art is loaded by Picasso with a placeholder shown until it loads. A null song
     * leaves the dialog with the layout's defaults.
     */
    private void showSongDetails(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_song_details_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView songNameTextView = dialog.findViewById(R.id.song_name_textview);
        TextView songDurationTextView = dialog.findViewById(R.id.song_duration_textview);
        TextView artistTextView = dialog.findViewById(R.id.song_artist_textview);
        TextView albumTextView = dialog.findViewById(R.id.song_album_textview);
        TextView songSizeTextView = dialog.findViewById(R.id.song_size_textview);
        TextView songUrlTextView = dialog.findViewById(R.id.song_url_textview);
        ImageView imageView = dialog.findViewById(R.id.song_imageview);
        LinearLayout closeLayout = dialog.findViewById(R.id.close_linearlayout);

        Song song = songs.get(position);
        if (song != null) {
            String songName = song.getTitle();
            String songDuration = song.getDuration();
            String artistName = song.getArtist();
            String albumName = song.getAlbum();
            String songSize = song.getSize();
            String songUrl = song.getPath();

            MediaLibrary.logDebug("Song Name : " + songName);
            MediaLibrary.logDebug("Song Duration : " + songDuration);
            MediaLibrary.logDebug("Song Artist : " + artistName);
            MediaLibrary.logDebug("Song Album : " + albumName);
            MediaLibrary.logDebug("Song Size : " + songSize);
            MediaLibrary.logDebug("Song Url : " + songUrl);

            int albumId = song.getAlbumId();
            String ablumArtworkUri = "content://media/external/audio/albumart/" + albumId;
            Picasso.with(activity).load(ablumArtworkUri).placeholder(R.drawable.default_album_identify).into(imageView);

            songNameTextView.setText(songName);
            songDurationTextView.setText(songDuration);
            artistTextView.setText(artistName);
            albumTextView.setText(albumName);
            songSizeTextView.setText(songSize);
            songUrlTextView.setText(songUrl);
        }
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks the song's media-store row as a ringtone, notification and alarm and not as music,
     * then makes it the default ringtone. On Android M and newer, writing system settings needs
     * the user's grant. Without it, the app's WRITE_SETTINGS screen opens and nothing is set on
     * this call.
     */
    private void setAsRingtone(int position) {
        Song song = songs.get(position);
        if (song != null) {
            String songUrl = song.getPath();
            String songName = song.getTitle();
            String songSize = song.getSize();
            String songArtist = song.getArtist();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, songUrl);
            values.put(MediaStore.MediaColumns.TITLE, songName);
            // The size is stored as the string Song.getSize returns.
            values.put(MediaStore.MediaColumns.SIZE, songSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, songArtist);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(activity.getApplicationContext());
                if (settingsCanWrite) {
                    // getContentUriForPath picks the internal or external audio table from the
                    // path. A null result ends the call silently with no toast.
                    final Uri newUri = MediaStore.Audio.Media.getContentUriForPath(songUrl);
                    if (newUri != null) {
                        // The song's own row takes the flags above, as deleting it would delete
                        // the file too. A new row is added only when that row is gone.
                        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
                        Uri newSoundUri = activity.getContentResolver().update(songUri, values, null, null) > 0 ? songUri : activity.getContentResolver().insert(newUri, values);
                        try {
                            // Any Throwable from setting the default ringtone, a SecurityException
                            // included, is logged and reported as failure. A null URI from a
                            // failed insert also ends up here or in the success toast, depending
                            // on how RingtoneManager handles it.
                            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newSoundUri);
                            String message = activity.getResources().getString(R.string.set_ringtone_sucess);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } catch (Throwable t) {
                            MediaLibrary.logDebug("Ringtone Error : " + t.getMessage());
                            String message = activity.getResources().getString(R.string.set_ringtone_fail);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } else {
                final Uri newUri = MediaStore.Audio.Media.getContentUriForPath(songUrl);
                if (newUri != null) {
                    Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
                    Uri newSoundUri = activity.getContentResolver().update(songUri, values, null, null) > 0 ? songUri : activity.getContentResolver().insert(newUri, values);
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newSoundUri);
                        String message = activity.getResources().getString(R.string.set_ringtone_sucess);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } catch (Throwable t) {
                        MediaLibrary.logDebug("Ringtone Error : " + t.getMessage());
                        String message = activity.getResources().getString(R.string.set_ringtone_fail);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the add-to-playlist dialog: first the create row with id -1, then one row per cached
     * playlist, in MediaLibrary.getPlaylists order, skipping null entries. The rows are built
     * once, so a playlist created from here appears only the next time the dialog opens.
     */
    private void showAddToPlaylistDialog(final int position) {
        addToPlaylistDialog = new Dialog(activity);
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        addToPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        addToPlaylistDialog.setCanceledOnTouchOutside(false);
        addToPlaylistDialog.show();

        LinearLayout linearLayout = addToPlaylistDialog.findViewById(R.id.close_linearlayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPlaylistDialog.dismiss();
            }
        });
        String title = activity.getResources().getString(R.string.create_playlist);
        LinearLayout layout = addToPlaylistDialog.findViewById(R.id.add_playlist_linearlayout);
        addPlaylistRow(title, -1, layout, position);

        List<Playlist> playlists = MediaLibrary.getPlaylists();
        if (playlists != null && playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                if (playlist != null) {
                    String playlistName = playlist.getName();
                    long playlistID = playlist.getId();
                    addPlaylistRow(playlistName, playlistID, layout, position);
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting the song at position. A null song opens no dialog at
     * all.
     */
    private void showDeleteConfirmDialog(final int position) {
        Song song = getSong(position);
        if (song != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_option_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView messageTextView = dialog.findViewById(R.id.alert_message_textview);
            // The message is formatted with the song's title.
            String message = activity.getResources().getString(R.string.playlist_delete_message, song.getTitle());
            messageTextView.setText(message);

            Button yesButton = dialog.findViewById(R.id.yes_button);
            Button noButton = dialog.findViewById(R.id.no_button);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The confirm dialog closes before the delete starts, so its result dialog is
                    // not hidden behind it.
                    deleteSong(position);
                }
            });
        }
    }

    /**
     * Starts DeleteSongTask for position; its result is handled in onDeleteResult.
     */
    private void deleteSong(int position) {
        // DeleteSongTask runs on the main looper, as the song lists it edits are read on the UI
        // thread.
        new DeleteSongTask(position).executeOnExecutor(new Handler(Looper.getMainLooper())::post);
    }

    // Removes the song from the media store and from every cached song list
    class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {
        int position = -1;
        // The deleted song's index in the playing list, -1 when not in it.
        int playingIndex = -1;

        /**
         * Position indexes songs, read again in doInBackground.
         */
        public DeleteSongTask(int position) {
            this.position = position;
        }

        /**
         * Deletes the media-store row whose DATA column equals the song's path. Only if a row was
         * deleted does it clean the song out of favorites, playlists, recent songs, the album,
         * artist and folder groups, the full song list, the player list and the opened playlist.
         * Any Exception makes it return false, but changes made before the exception are kept.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSuccess = false;
            Song deletedSong = getSong(position);
            if (deletedSong != null) {
                try {
                    // Single quotes are doubled so the path can sit inside a quoted SQL literal;
                    // for example, Rock'n.mp3 becomes Rock''n.mp3.
                    String songUrl = deletedSong.getPath().replaceAll("'", "''");
                    int deletedRows = activity.getContentResolver().delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media.DATA + "=" + "'" + songUrl + "'", null);
                    if (deletedRows > 0) {
                        // Read in onDeleteResult after the task ends. It holds the song from the
                        // last successful delete.
                        lastDeletedSong = deletedSong;
                        isSuccess = true;
                        // Taken first, as the playing list may be one of the lists edited below.
                        playingIndex = PlayerState.songList.indexOf(deletedSong);
                    }

                    if (isSuccess) {
                        // Each cache is edited only when its database delete reports removed rows,
                        // so the caches follow the database.
                        long isDeleted = PlaylistDatabase.removeFromFavorites(deletedSong.getId(), activity);
                        if (isDeleted > 0) {
                            List<Song> songs = MediaLibrary.getFavoriteSongs();
                            songs.remove(deletedSong);
                        }
                        isDeleted = PlaylistDatabase.removeFromPlaylists(deletedSong.getId(), activity);
                        if (isDeleted > 0) {
                            // Playlists are reloaded from the database instead of being edited in
                            // place.
                            MediaLibrary.loadPlaylistSongs(activity);
                        }
                        isDeleted = PlaylistDatabase.removeFromRecent(deletedSong.getId(), activity);
                        if (isDeleted > 0) {
                            List<Song> songs = MediaLibrary.getRecentSongs();
                            songs.remove(deletedSong);
                        }

                        Map<String, List<Song>> songsByAlbum = MediaLibrary.getSongsByAlbum();
                        if (songsByAlbum != null) {
                            // The loop stops at the first group that holds the song, so the song
                            // leaves at most one album group. The artist and folder loops below do
                            // the same.
                            for (String key : songsByAlbum.keySet()) {
                                List<Song> albumSongs = songsByAlbum.get(key);
                                if (albumSongs != null && albumSongs.contains(deletedSong)) {
                                    albumSongs.remove(deletedSong);
                                    // An emptied group is only recorded here; its key is removed
                                    // after all three loops.
                                    if (albumSongs.size() == 0) {
                                        deletedAlbumNames.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        Map<String, List<Song>> songsByArtist = MediaLibrary.getSongsByArtist();
                        if (songsByArtist != null) {
                            for (String key : songsByArtist.keySet()) {
                                List<Song> artistSongs = songsByArtist.get(key);
                                if (artistSongs != null && artistSongs.contains(deletedSong)) {
                                    artistSongs.remove(deletedSong);
                                    if (artistSongs.size() == 0) {
                                        deletedArtistNames.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        Map<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
                        if (songsByFolder != null) {
                            for (String key : songsByFolder.keySet()) {
                                List<Song> folderSongs = songsByFolder.get(key);
                                if (folderSongs != null && folderSongs.contains(deletedSong)) {
                                    folderSongs.remove(deletedSong);
                                    if (folderSongs.size() == 0) {
                                        deletedFolderNames.add(key);
                                    }
                                    break;
                                }
                            }
                        }

                        List<Song> songs = MediaLibrary.getSongs();
                        if (songs != null && songs.contains(deletedSong)) {
                            songs.remove(deletedSong);
                        }

                        List<Song> playerSongs = PlayerState.songList;
                        // Removed from the player's list after playingIndex was read above, so
                        // that index refers to the list before the removal.
                        if (playerSongs != null && playerSongs.size() > 0 && playerSongs.contains(deletedSong)) {
                            playerSongs.remove(deletedSong);
                        }

                        List<Song> openedPlaylistSongs = PlayerState.selectedPlaylistSongs;
                        if (openedPlaylistSongs != null && openedPlaylistSongs.size() > 0 && openedPlaylistSongs.contains(deletedSong)) {
                            openedPlaylistSongs.remove(deletedSong);
                        }
                    }

                    // This and the two blocks below also run when no row was deleted. They remove
                    // every key recorded in these lists so far, not only keys from this delete.
                    if (deletedArtistNames != null && deletedArtistNames.size() > 0) {
                        MediaLibrary.logDebug("Deleted Artist Name List size : " + deletedArtistNames.size());
                        Map<String, List<Song>> songsByArtist = MediaLibrary.getSongsByArtist();
                        for (int i = 0; i < deletedArtistNames.size(); i++) {
                            String artistName = deletedArtistNames.get(i);
                            if (songsByArtist.containsKey(artistName)) {
                                songsByArtist.remove(artistName);
                            }
                        }
                    }

                    if (deletedFolderNames != null && deletedFolderNames.size() > 0) {
                        MediaLibrary.logDebug("Deleted Folder Name List size : " + deletedFolderNames.size());
                        Map<String, List<Song>> songsByFolder = MediaLibrary.getSongsByFolder();
                        for (int i = 0; i < deletedFolderNames.size(); i++) {
                            String folderName = deletedFolderNames.get(i);
                            if (songsByFolder.containsKey(folderName)) {
                                songsByFolder.remove(folderName);
                            }
                        }
                    }

                    if (deletedAlbumNames != null && deletedAlbumNames.size() > 0) {
                        MediaLibrary.logDebug("Deleted Album Name List size : " + deletedAlbumNames.size());
                        Map<String, List<Song>> songsByAlbum = MediaLibrary.getSongsByAlbum();
                        for (int i = 0; i < deletedAlbumNames.size(); i++) {
                            String albumName = deletedAlbumNames.get(i);
                            if (songsByAlbum.containsKey(albumName)) {
                                songsByAlbum.remove(albumName);
                            }
                        }
                    }

                } catch (Exception e) {
                    isSuccess = false;
                }
            }
            return isSuccess;
        }

        /**
         * Runs on the main thread and hands over the index that doInBackground captured.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            onDeleteResult(isSuccess, playingIndex);
        }
    }

    // playingIndex is the deleted song's index in the playing list, -1 when not in it.
    private void onDeleteResult(boolean isSuccess, int playingIndex) {
        if (isSuccess) {
            if (lastDeletedSong != null) {
                // The id is narrowed to int before being compared with PlayerState.currentSongId.
                int deletedSongID = (int) lastDeletedSong.getId();
                if (deletedSongID == PlayerState.currentSongId) {
                    if (PlayerState.songList.size() < 2 || PlayerState.songPosition >= PlayerState.songList.size()) {
                        PlayerState.songPosition = 0;
                    }
                    // An empty message goes to PlayerState.songChangeHandler only when the deleted song was
                    // the current one.
                    if (PlayerState.songChangeHandler.obtainMessage() != null) {
                        PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                    }
                } else if (playingIndex > -1 && playingIndex < PlayerState.songPosition) {
                    // For example, with index 4 playing and the song at index 1 deleted, the
                    // position becomes 3 and still points to the same song.
                    PlayerState.songPosition--;
                }
            }
            notifyDataSetChanged();
            String message = activity.getResources().getString(R.string.song_delete_message);
            MediaLibrary.showAlertDialog(activity, message);
            // Checks the full library, not songs, so deleting the last song of a filtered list
            // does not stop playback while other songs exist.
            if (MediaLibrary.getSongs().size() == 0) {
                PlayerState.songList.clear();
                MediaLibrary.savePreference("selected_list", PlayerState.songList, activity);
                MediaLibrary.savePreference("selected_position", -1, activity);
                Intent stopIntent = new Intent(activity, AudioService.class);
                activity.stopService(stopIntent);
                MainActivity.updateUI();
            }
        } else {
            // Also shown when the song at position was null, since doInBackground then returns
            // false.
            String message = activity.getResources().getString(R.string.song_not_delete_message);
            MediaLibrary.showAlertDialog(activity, message);
        }
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public Song getSong(int position) {
        return songs.get(position);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled row through its ViewHolder, or inflates and tags a new one. Each call
     * rebinds the title, artist, art and highlight for position and sets a new detail click
     * listener.
     */
    @Override
    public View getView(final int position, View songView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (songView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row takes its layout parameters from the list when
            // attached.
            songView = inflater.inflate(R.layout.custom_music_list_row, null);

            holder.titleView = songView
                    .findViewById(R.id.song_title_textview);
            holder.artistView = songView
                    .findViewById(R.id.song_artist_textview);
            holder.albumArtView = songView
                    .findViewById(R.id.song_imageview);
            holder.detailIconView = songView
                    .findViewById(R.id.song_detail_imageview);
            holder.detailLayout = songView
                    .findViewById(R.id.song_detail_relativelayout);
            holder.playIconView = songView
                    .findViewById(R.id.play_song_imageview);
            songView.setTag(holder);
        } else {
            holder = (ViewHolder) songView.getTag();
        }
        if (songs != null) {
            String title = songs.get(position).getTitle();
            holder.titleView.setText(title);
            String artist = songs.get(position).getArtist();
            holder.artistView.setText(artist);
            // Reset to black before the highlight check, because a recycled row may still carry
            // the white filter of a highlighted song.
            holder.detailIconView.setColorFilter(Color.BLACK);

            int albumId = songs.get(position).getAlbumId();
            String ablumArtworkUri = "content://media/external/audio/albumart/" + albumId;
            ImageLoader.getInstance().displayImage(ablumArtworkUri, holder.albumArtView);
            // The value from MediaLibrary.getPlayingSongId is compared against song ids. When it is
            // negative, the background and play icon of the row are left as they were.
            long playingSongId = MediaLibrary.getPlayingSongId();
            // Highlight the row whose song id matches and animate its play icon
            if (playingSongId >= 0) {
                if (playingSongId == songs.get(position).getId()) {
                    songView.setBackgroundColor(activity.getResources()
                            .getColor(R.color.green));
                    holder.playIconView.setVisibility(View.VISIBLE);
                    holder.playIconView.setColorFilter(Color.WHITE);
                    holder.detailIconView.setColorFilter(Color.WHITE);
                    // The play icon's drawable must be an AnimationDrawable. It stops while
                    // PlayerState.paused is set and runs otherwise.
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.playIconView.getDrawable();
                    if (PlayerState.paused) {
                        animationDrawable.stop();
                    } else {
                        animationDrawable.start();
                    }
                } else {
                    // Clears a green background and play icon that a recycled row may have kept
                    // from a previous highlighted song.
                    songView.setBackgroundColor(Color.TRANSPARENT);
                    holder.playIconView.setVisibility(View.GONE);
                    holder.detailIconView.setColorFilter(Color.BLACK);
                }
            }
        }
        // Set on every bind because a recycled row would otherwise keep a listener holding an
        // older position.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSongOptionsDialog(position);
            }
        });
        return songView;
    }

    /**
     * Holds the views of one inflated row, found once and stored as the row's tag so later binds
     * skip findViewById.
     */
    public class ViewHolder {
        TextView titleView, artistView;
        ImageView albumArtView, playIconView, detailIconView;
        RelativeLayout detailLayout;
    }
}
