/*
 * Backs a grid of albums and runs the album actions: open the album's songs, add all of them to
 * favorites or to a playlist (existing or new), and delete the album from the device. albumNames
 * and albumIds are parallel lists indexed by grid position. Each album's songs are looked up by
 * name in the album map taken from MediaLibrary. The favorite, playlist and delete actions start
 * from showOptionsDialog. The playlist dialogs and the delete confirmation open on top of it and
 * keep the dialogs below them in fields, so a success can close the whole stack. Deletion goes
 * through DeleteAlbumTask, which removes MediaStore rows, prunes the song lists in MediaLibrary
 * and PlayerState, and then updates the grid, title and playback.
 */
package playlist.player.free.music.freemusicplayer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import playlist.player.free.music.freemusicplayer.LoadingDialog;
import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.fragment.AlbumSongsFragment;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;

public class AlbumAdapter extends BaseAdapter {
	/**
	 * Album names by grid position; getCount, getItem and getView read it, and a finished deletion
	 * removes the entry at the album's position.
	 */
	private List<String> albumNames = null;
	/**
	 * Album ids parallel to albumNames; getView builds the album-art URI from the id at the same
	 * position, so both lists must keep the same length and order.
	 */
	private List<Integer> albumIds = null;

	/**
	 * Album name to song list, fetched once when the adapter is built; getView takes song counts
	 * from it, and every add and delete action reads the album's songs from it by name.
	 */
	private TreeMap<String, List<Song>> albumSongs = MediaLibrary
			.getSongsByAlbum();

	private LayoutInflater inflater;
	private FragmentActivity activity;
	private Context context;
	/**
	 * Kept as fields because playlist rows and the create-playlist dialog dismiss these dialogs
	 * after a successful add.
	 */
	private Dialog addToPlaylistDialog = null, optionsDialog = null;

	/**
	 * Songs whose MediaStore rows a DeleteAlbumTask removed; replaced by a new list at the start
	 * of each deletion and read afterwards to see whether the current song went.
	 */
	private List<Song> deletedSongs = null;
	/**
	 * Artist and folder keys whose song lists became empty during deletion; these lists are never
	 * cleared, so names from earlier deletions stay in them and are checked against the maps
	 * again.
	 */
	private List<String> deletedArtistNames = new ArrayList<String>();
	private List<String> deletedFolderNames = new ArrayList<String>();

	/**
	 * Shown by onPreExecute, then dismissed and reset to null by onDeleteFinished, so the next
	 * deletion builds a fresh one.
	 */
	private LoadingDialog progressDialog = null;

	public AlbumAdapter(List<String> albumNames, List<Integer> albumIds,
			Context context, FragmentActivity activity) {
		this.albumNames = albumNames;
		this.albumIds = albumIds;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Builds the add-to-playlist dialog: first a row with id -1 that creates a new playlist, then
	 * one row per non-null playlist in MediaLibrary. albumName is passed down to each row so a
	 * click knows which album's songs to add.
	 */
	private void showAddToPlaylistDialog(final String albumName) {

		addToPlaylistDialog = new Dialog(activity);
		addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addToPlaylistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		addToPlaylistDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		addToPlaylistDialog.setCanceledOnTouchOutside(false);
		addToPlaylistDialog.show();

		LinearLayout closeLayout = (LinearLayout) addToPlaylistDialog
				.findViewById(R.id.close_linearlayout);
		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addToPlaylistDialog.dismiss();
			}
		});

		String createPlaylistName = activity.getResources().getString(
				R.string.create_playlist);

		LinearLayout addPlaylistLayout = (LinearLayout) addToPlaylistDialog
				.findViewById(R.id.add_playlist_linearlayout);
		// -1 marks the create row; addPlaylistRow shows the icon for it and opens the create
		// dialog when it is clicked.
		addPlaylistRow(createPlaylistName, -1l, addPlaylistLayout, albumName);

		List<Playlist> playlists = MediaLibrary.getPlaylists();
		if (playlists != null && playlists.size() > 0) {
			for (int i = 0; i < playlists.size(); i++) {
				Playlist playlist = playlists.get(i);
				if (playlist != null) {
					String playListName = playlist.getName();
					long playlistId = playlist.getId();
					addPlaylistRow(playListName, playlistId, addPlaylistLayout,
							albumName);
				}
			}
		}

	}

	/**
	 * Shows the per-album menu with the ringtone and details rows hidden; the rows left add to a
	 * playlist, add to favorites, delete or close. position is passed through to deletion so the
	 * grid entry can be removed later.
	 */
	private void showOptionsDialog(String albumName, int position) {
		MediaLibrary.logDebug("Selected Album : " + albumName);
		optionsDialog = new Dialog(activity);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.custom_list_item_dialog);
		optionsDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.show();

		LinearLayout addToPlaylistlayout = (LinearLayout) optionsDialog
				.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout addToFavoritelayout = (LinearLayout) optionsDialog
				.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout ringtonelayout = (LinearLayout) optionsDialog
				.findViewById(R.id.ringtone_linearlayout);
		ringtonelayout.setVisibility(View.GONE);

		LinearLayout detaillayout = (LinearLayout) optionsDialog
				.findViewById(R.id.details_linearlayout);
		detaillayout.setVisibility(View.GONE);

		LinearLayout closelayout = (LinearLayout) optionsDialog
				.findViewById(R.id.close_linearlayout);
		LinearLayout deletelayout = (LinearLayout) optionsDialog
				.findViewById(R.id.delete_linearlayout);

		closelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();

			}
		});

		addToPlaylistlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddToPlaylistDialog(albumName);
			}
		});

		addToFavoritelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each song of the album is added on its own. songAdded turns true if at least one
				// insert returns an id above zero, so an album of 5 songs where only one insert
				// succeeds still shows the toast. With none added there is no toast, but the menu
				// closes either way.
				boolean songAdded = false;
				if (albumName != null && albumSongs != null) {
					List<Song> albumSongList = albumSongs.get(albumName);
					if (albumSongList != null) {
						for (int i = 0; i < albumSongList.size(); i++) {

							Song song = albumSongList.get(i);
							if (song != null) {

								long songAddedId = PlaylistDatabase
										.addToFavorites(song.getId(), activity);
								if (songAddedId > 0) {
									songAdded = true;
								}
							}
						}

						if (songAdded) {
							String message = activity
									.getResources()
									.getString(
											R.string.album_add_favorite_successfully);
							Toast.makeText(activity, message,
									Toast.LENGTH_LONG).show();
						}

					}
				}
				optionsDialog.dismiss();
			}
		});

		deletelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes before the confirmation opens; a null name does nothing.
				if (albumName != null) {
					optionsDialog.dismiss();
					showDeleteConfirmDialog(albumName, position);

				}
			}
		});

	}

	/**
	 * Inflates one playlist row into layout. The id goes into the text view's tag, autoboxed to
	 * Long, which is why the click handler casts the tag back to Long.
	 */
	private void addPlaylistRow(String playListName, long playlistId,
			LinearLayout layout, final String albumName) {

		final LinearLayout row = (LinearLayout) View.inflate(activity,
				R.layout.custom_created_playlist_dialog_row, null);
		TextView textview = (TextView) row
				.findViewById(R.id.playlist_name_textview);
		textview.setText(playListName);
		textview.setTextSize(20);
		textview.setTag(playlistId);

		ImageView iconView = (ImageView) row.findViewById(R.id.icon_imageview);
		// Only the create row (-1) shows the icon.
		if (playlistId == -1) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TextView textview = (TextView) row
						.findViewById(R.id.playlist_name_textview);
				long playlistId = (Long) textview.getTag();

				// The create row opens the name dialog and passes layout along; any other row adds
				// the album's songs to the tagged playlist.
				if (playlistId == -1) {
					showCreatePlaylistFolderDialog(albumName, layout);
				} else {

					boolean songAdded = false;
					if (albumName != null && albumSongs != null) {
						List<Song> albumSongList = albumSongs.get(albumName);
						if (albumSongList != null) {
							for (int i = 0; i < albumSongList.size(); i++) {

								Song song = albumSongList.get(i);
								if (song != null) {

									// The playlist id is passed as a string, e.g. 7 becomes "7".
									long songAddedId = PlaylistDatabase
											.addSongToPlaylist(song.getId(), ""
													+ playlistId, activity);
									if (songAddedId > 0) {
										songAdded = true;
									}
								}
							}

							// If any song was added, both dialogs close. If none was, only the
							// playlist list closes and the options menu stays open behind the
							// exists message.
							if (songAdded) {
								addToPlaylistDialog.dismiss();
								optionsDialog.dismiss();
								String message = activity
										.getResources()
										.getString(
												R.string.album_song_added_message);
								MediaLibrary
										.showAlertDialog(activity, message);
							} else {
								addToPlaylistDialog.dismiss();
								String message = activity
										.getResources()
										.getString(
												R.string.song_exists_message);
								MediaLibrary
										.showAlertDialog(activity, message);
							}

						}
					}

				}

			}
		});

		layout.addView(row);

	}

	/**
	 * Asks for a playlist name and creates the playlist in the database. On a positive id it adds
	 * the playlist to MediaLibrary's list and copies the album's songs into it.
	 */
	private void showCreatePlaylistFolderDialog(final String albumName,
			final LinearLayout layout) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final EditText folderNameEditText = (EditText) dialog
				.findViewById(R.id.folder_name_edittext);
		Button saveButton = (Button) dialog.findViewById(R.id.save_button);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String playlistName = folderNameEditText.getText().toString();
				int playlistId = PlaylistDatabase.createPlaylist(playlistName,
						activity);
				// A non-positive id is treated as an existing name and shows the exists message.
				if (playlistId > 0) {
					// Keeps the in-memory playlist list in step with the database, so the next
					// add-to-playlist dialog lists the new playlist.
					MediaLibrary.getPlaylists().add(
							new Playlist(playlistId, playlistName));

					boolean songAdded = false;
					if (albumName != null && albumSongs != null) {
						List<Song> albumSongList = albumSongs.get(albumName);
						if (albumSongList != null) {
							for (int i = 0; i < albumSongList.size(); i++) {

								Song song = albumSongList.get(i);
								if (song != null) {

									long songAddedId = PlaylistDatabase
											.addSongToPlaylist(song.getId(), ""
													+ playlistId, activity);
									if (songAddedId > 0) {
										songAdded = true;
									}
								}
							}

							// On success all three dialogs close: this one, the playlist list and
							// the options menu. If no song was added, all three stay open and no
							// message appears.
							if (songAdded) {
								dialog.dismiss();
								addToPlaylistDialog.dismiss();
								optionsDialog.dismiss();
								String message = activity
										.getResources()
										.getString(
												R.string.album_song_added_message);
								MediaLibrary
										.showAlertDialog(activity, message);
							}

						}
					}
				}
				else
				{
					dialog.dismiss();
					String playlistExists = activity
							.getResources()
							.getString(
									R.string.playlist_exists_message);
					MediaLibrary
							.showAlertDialog(activity, playlistExists);
				}

			}
		});
		dialog.show();

	}

	/**
	 * Asks for confirmation before deleting; nothing is shown when albumSongs is null. The message
	 * is the playlist_delete_message string with the album name filled in.
	 */
	private void showDeleteConfirmDialog(final String albumName,
			final int position) {
		if (albumSongs != null) {

			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_option_alert_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);

			String  message = activity.getResources().getString(R.string.playlist_delete_message, albumName);
			messageTextView.setText(message);
			
			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			Button noButton = (Button) dialog.findViewById(R.id.no_button);

			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			yesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The confirm dialog closes first; the task then starts, and its onPreExecute
					// shows the loading dialog.
					deleteAlbum(albumName, position);
				}
			});
		
		}

	}

	/**
	 * Deletion runs in DeleteAlbumTask, between its loading dialog and the result toast, on the
	 * main looper, as the song lists it edits are read on the UI thread.
	 */
	private void deleteAlbum(String albumName, int position) {
		DeleteAlbumTask task = new DeleteAlbumTask(albumName, position);
		// Handler.post serves as the Executor, so onPreExecute runs right here and doInBackground
		// runs in a later main-looper message; an empty Void array is the params.
		task.executeOnExecutor(new Handler(Looper.getMainLooper())::post, new Void[0]);

	}

	public String getAlbumName(int pos) {
		// Throws IndexOutOfBoundsException for a position outside albumNames.
		return albumNames.get(pos);

	}

	@Override
	public int getCount() {
		return albumNames.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlbumName(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so the adapter gives no per-item ids to tell albums apart.
		return 0;
	}

	/**
	 * Reuses convertView through a ViewHolder kept in its tag, then binds the album at position:
	 * name, song count, art and two click targets. Both listeners are set again on each bind, so a
	 * recycled view acts for its new album.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_gridview_row, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.album_title_textview);
			holder.cover = (ImageView) convertView.findViewById(R.id.album_imageview);
			holder.title.setTypeface(MediaLibrary.getTypeface());
			holder.count = (TextView) convertView.findViewById(R.id.count_textview);
			holder.count.setTypeface(MediaLibrary.getTypeface());

			holder.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail_relativelayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String albumName = albumNames.get(position);

		// Display the album name
		holder.detail.setTag(albumName);
		// The detail area's tag carries the name its click handler reads, so a recycled view
		// follows the current album.
		holder.title.setText(albumName);

		// Show album song count
		int songCount = albumSongs.get(albumName).size();
		// e.g. an album with 12 songs shows "12 music"; the count comes from albumSongs, not from
		// the adapter's lists.
		holder.count.setText(songCount + " music");

		int albumId = albumIds.get(position);

		ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, holder.cover);

		holder.detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String albumName = (String) v.getTag();
				// position is captured at bind time and travels through the menu to deletion.
				showOptionsDialog(albumName, position);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewHolder holder = (ViewHolder) v.getTag();

				if (holder != null) {

					// The album is opened by the name read back from the title text, not by
					// position, and that name goes to AlbumSongsFragment under the SelectedAlbum
					// key.
					String albumName = holder.title.getText().toString();
					MediaLibrary.logDebug("Album Name : " + albumName);

					Bundle b = new Bundle();
					b.putString("SelectedAlbum", albumName);

					Fragment albumSongsFragment = new AlbumSongsFragment();
					albumSongsFragment.setArguments(b);

					((MainActivity) activity).showFragment(albumSongsFragment, true,
							"ArtistSongFragment");
				}

			}
		});

		return convertView;
	}

	/**
	 * Views found once per inflated row and kept in its tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {

		TextView title;
		ImageView cover;
		TextView count;
		RelativeLayout detail;
	}

	/**
	 * Raw AsyncTask: executeOnExecutor passes a Void[], which is why doInBackground can cast its
	 * params back to Void[].
	 */
	class DeleteAlbumTask extends AsyncTask {

		/**
		 * Name and grid position of the album to delete, fixed at construction.
		 */
		String albumName = null;
		int position = -1;

		public DeleteAlbumTask(String albumName, int position) {
			this.albumName = albumName;
			this.position = position;
		}

		/**
		 * Deletes the album's songs from MediaStore one at a time. For each row removed, it scrubs
		 * the song from the databases and the in-memory lists. Returns true if at least one row
		 * was deleted. Any exception leaves the result false, even after some rows were deleted,
		 * while deletedSongs keeps what was removed.
		 */
		protected Boolean deleteAlbumSongs(final Void... params) {

			boolean deleted = false;

			deletedSongs = new ArrayList<Song>();
			List<Song> songsToDelete = new ArrayList<Song>();

			if (albumSongs != null) {

				try {
					// Copied so that removing the song from the album map's list inside the loop
					// cannot shift the indices being walked, should that map hold the same list. A
					// missing album makes addAll throw, which the catch turns into false.
					songsToDelete.addAll(albumSongs.get(albumName));

					boolean deletedTrack = false;
					if (songsToDelete != null) {
						for (int i = 0; i < songsToDelete.size(); i++) {

							MediaLibrary
									.logDebug("Deleted Album Song List Size : "
											+ songsToDelete.size());

							Song song = songsToDelete.get(i);
							if (song != null) {

								// Single quotes are doubled for the SQL string literal, e.g.
								// /music/it's.mp3 becomes /music/it''s.mp3.
								String path = song.getPath().replaceAll("'",
										"''");
								// The MediaStore row is matched by its file path column; the song
								// id is not used for this delete.
								int deletedRows = activity.getContentResolver()
										.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												"_data='" + path + "'", null);
								if (deletedRows > 0) {
									deletedTrack = true;
								}

								if (deletedRows > 0) {
									// A song before the playing one moves its position back
									// one. This comes first, as the playing list may be one of
									// the lists edited below.
									int playingIndex = PlayerState.songList.indexOf(song);
									// e.g. playing list [A, B, C] at position 2: deleting A gives
									// index 0 < 2, so the position becomes 1, which still points
									// at C once A is removed below.
									if (playingIndex > -1 && playingIndex < PlayerState.songPosition) {
										PlayerState.songPosition--;
									}
									deletedSongs.add(song);
									MediaLibrary
											.logDebug("Added Deleted Album Song List Size : "
													+ deletedSongs.size());

									// The song's rows go from favorites, playlists and recent in
									// the database. Each in-memory copy changes only when rows
									// were removed, and playlists are reloaded whole rather than
									// edited.
									long removedFavorites = PlaylistDatabase
											.removeFromFavorites(song.getId(),
													activity);
									if (removedFavorites > 0) {
										MediaLibrary.getFavoriteSongs().remove(
												song);
									}

									long removedPlaylistRows = PlaylistDatabase
											.removeFromPlaylists(song.getId(),
													activity);
									if (removedPlaylistRows > 0) {
										MediaLibrary
												.loadPlaylistSongs(activity);
									}

									long removedRecent = PlaylistDatabase
											.removeFromRecent(song.getId(),
													activity);
									if (removedRecent > 0) {
										MediaLibrary.getRecentSongs().remove(
												song);
									}

									// Delete items from albums container
									Map<String, List<Song>> albumMap = MediaLibrary
											.getSongsByAlbum();
									// Only the first album list holding the song is edited, then
									// the loop breaks. An emptied album list keeps its key here;
									// the deleted album's key is removed later in
									// onDeleteFinished.
									if (albumMap != null) {
										Iterator<String> iterator = albumMap
												.keySet().iterator();
										while (iterator.hasNext()) {
											String album = iterator.next();
											List<Song> songs = albumMap
													.get(album);

											if (songs != null) {
												if (songs.contains(song)) {
													songs.remove(song);
													break;
												}
											}

										}
									}

									// Delete items from artist container
									Map<String, List<Song>> artistMap = MediaLibrary
											.getSongsByArtist();
									if (artistMap != null) {
										Iterator<String> iterator = artistMap
												.keySet().iterator();
										while (iterator.hasNext()) {
											String artistName = iterator.next();

											List<Song> artistSongs = artistMap
													.get(artistName);
											if (artistSongs != null) {
												if (artistSongs.contains(song)) {
													artistSongs.remove(song);
													// An emptied artist list is only recorded here. Its
													// key is removed after the song loop, because
													// removing a map key outside this keySet iterator
													// while it is open would break the iteration.
													if (artistSongs.size() == 0) {
														deletedArtistNames
																.add(artistName);
													}
													break;
												}
											}

										}
									}

									// Delete items from folders container
									Map<String, List<Song>> folderMap = MediaLibrary
											.getSongsByFolder();
									if (folderMap != null) {
										Iterator<String> iterator = folderMap
												.keySet().iterator();
										while (iterator.hasNext()) {

											String folderPathName = iterator
													.next();
											List<Song> folderSongs = folderMap
													.get(folderPathName);

											if (folderSongs != null) {
												if (folderSongs.contains(song)) {
													folderSongs.remove(song);
													// As with artists, emptied folders are recorded and
													// their keys removed after the song loop.
													if (folderSongs.size() == 0) {
														deletedFolderNames
																.add(folderPathName);

													}
													break;
												}
											}

										}
									}

									// Delete items from songs container
									List<Song> songList = MediaLibrary
											.getSongs();
									// The full song list loses the song; onDeleteFinished later
									// checks this list for emptiness.
									if (songList != null) {
										if (songList.contains(song)) {
											songList.remove(song);
										}
									}

									// Checking selected list
									List<Song> selectedlist = PlayerState.songList;
									// The playing list and the opened playlist lose the song too;
									// the position adjustment above already ran against the
									// playing list before this removal.
									if (selectedlist != null
											&& selectedlist.size() > 0) {
										if (selectedlist.contains(song)) {
											selectedlist.remove(song);
										}
									}

									// Checking the opened playlist's songs
									List<Song> openedPlaylistSongs = PlayerState.selectedPlaylistSongs;
									if (openedPlaylistSongs != null
											&& openedPlaylistSongs.size() > 0) {
										if (openedPlaylistSongs.contains(song)) {
											openedPlaylistSongs.remove(song);
										}
									}

								}
							}
						}

						// Checking and removing the deleted artist name
						if (deletedArtistNames != null
								&& deletedArtistNames.size() > 0) {
							MediaLibrary
									.logDebug("Deleted Artist Name List size : "
											+ deletedArtistNames.size());

							Map<String, List<Song>> artistMap = MediaLibrary
									.getSongsByArtist();
							for (int i = 0; i < deletedArtistNames.size(); i++) {
								String deletedArtistName = deletedArtistNames
										.get(i);
								if (artistMap.containsKey(deletedArtistName)) {
									artistMap.remove(deletedArtistName);
								}
							}
						}

						// Checking and removing the deleted folder name
						if (deletedFolderNames != null
								&& deletedFolderNames.size() > 0) {
							MediaLibrary
									.logDebug("Deleted Folder Name List size : "
											+ deletedFolderNames.size());

							Map<String, List<Song>> folderMap = MediaLibrary
									.getSongsByFolder();
							for (int i = 0; i < deletedFolderNames.size(); i++) {
								String deletedFolderName = deletedFolderNames
										.get(i);
								if (folderMap.containsKey(deletedFolderName)) {
									folderMap.remove(deletedFolderName);
								}
							}
						}
					}
					// True if at least one MediaStore row was deleted, e.g. 3 of 4 songs deleted
					// still counts as success.
					deleted = deletedTrack;

				} catch (Exception e) {
				}

			}

			return deleted;
		}

		/**
		 * Receives the result on the main thread. It closes the loading dialog and fixes playback
		 * if the current song went. It then drops the album from the grid and title, stops the
		 * service when the library is empty, and shows the outcome.
		 */
		protected void onDeleteFinished(final Boolean deleted) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (deleted) {
				if (deletedSongs != null && deletedSongs.size() > 0) {

					MediaLibrary.logDebug("Deleted Song List Size : "
							+ deletedSongs.size());
					boolean isDeletedCurrent = false;
					for (int i = 0; i < deletedSongs.size(); i++) {
						// Ids are narrowed to int to compare with PlayerState.currentSongId.
						int id = (int) deletedSongs.get(i).getId();
						if (id == PlayerState.currentSongId) {
							isDeletedCurrent = true;
						}
					}

					// Only a deleted current song triggers a message to songChangeHandler; deleting
					// other songs leaves playback alone.
					if (isDeletedCurrent) {

						// The position restarts at 0 when fewer than two songs remain or it points
						// past the end. For example, with 3 songs playing index 2, deleting that
						// song leaves 2 songs at position 2, so the position becomes 0.
						if (PlayerState.songList.size() < 2
								|| PlayerState.songPosition >= PlayerState.songList
										.size()) {
							PlayerState.songPosition = 0;
						}

						// The message sent to songChangeHandler carries no fields; its arrival
						// alone signals the song change.
						Message message = PlayerState.songChangeHandler
								.obtainMessage();
						if (message != null) {
							PlayerState.songChangeHandler
									.sendMessage(PlayerState.songChangeHandler
											.obtainMessage());
						}
					}

				}

				// Removal is by index: position is an int, so List.remove(int) is chosen even on
				// the List<Integer> of ids, not removal by value.
				if (position > -1) {
					albumSongs.remove(albumName);
					// Update adapter
					albumNames.remove(position);
					albumIds.remove(position);
					notifyDataSetChanged();

					// The title shows the album count from MediaLibrary's album map, filled into
					// the album string.
					Map<String, List<Song>> albumMap = MediaLibrary
							.getSongsByAlbum();
					if (albumMap != null) {

						// Total album count
						int albumCount = albumMap.size();

						// Change title bar text
						String titleText = activity.getResources().getString(
								R.string.album, albumCount);
						MainActivity.setTitleText(titleText);
					}

					// With no songs left in the library, the saved playing list is emptied and the
					// saved position set to -1. The audio service is then stopped and the main UI
					// refreshed.
					if (MediaLibrary.getSongs().size() == 0) {
						PlayerState.songList.clear();
						MediaLibrary.savePreference(
								"selected_list",
								PlayerState.songList, activity);
						MediaLibrary.savePreference(
								"selected_position", -1,
								activity);
						Intent intent = new Intent(activity, AudioService.class);
						activity.stopService(intent);
						MainActivity.updateUI();
					}

				}

				// The success message shows whenever at least one row was deleted, whether or not
				// a grid entry was removed.
				String deleteMessage = activity.getResources().getString(
						R.string.album_delete_message);
				MediaLibrary.showAlertDialog(activity, deleteMessage);
			} else {
				String deleteMessage = activity.getResources().getString(
						R.string.album_not_delete_message);
				MediaLibrary.showAlertDialog(activity, deleteMessage);
			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// This runs as a posted main-looper message through the executor deleteAlbum supplies,
			// so the UI waits until every song is processed.
			return deleteAlbumSongs((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// deleteAlbumSongs returns a boxed boolean set on every path, so the cast and the
			// later unboxing see true or false.
			onDeleteFinished((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A loading dialog still open from an earlier run is reused instead of showing a
			// second one.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(activity);
				progressDialog.show();
			}
		}

	}
}
