/*
 * Drives the now-playing screen: it shows the song at PlayerState.songPosition in
 * PlayerState.songList, mirrors the paused and shuffle flags in its buttons, and forwards
 * transport clicks to MusicController. Views are kept in static fields so that the static
 * refreshUi, updateSongInfo and updatePlayPauseButtons can be called without an instance, but
 * those fields are only filled once onCreate has run initViews. Playback progress reaches the
 * screen as Handler messages on PlayerState.uiHandler, which initViews installs, and releasing the
 * seek bar sends the position back to AudioService. Dialogs add the current song to an existing or
 * new playlist and host the equalizer view owned by AudioService, which is detached again whenever
 * that dialog closes.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.model.Playlist;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;
import playlist.player.free.music.freemusicplayer.service.AudioService;

/**
 * Implements OnClickListener itself, so initViews can register this one object for all eight
 * player buttons, and onClick tells them apart by view id.
 */
public class AudioPlayerActivity extends Activity implements OnClickListener {

    /**
     * These are static so the static refresh methods can reach them. Each new instance reassigns
     * them in initViews, so they point at the views of the most recently created activity.
     */
    private static Button pauseButton, playButton, favoriteButton;
    private Button backButton, nextButton, equalizerButton, addPlaylistButton, shuffleButton;
    private Dialog equalizerDialog, addToPlaylistDialog;
    /**
     * Application context saved in onCreate. Static methods have no activity instance, so they use
     * it for database, service and resource calls.
     */
    private static Context appContext;
    private static TextView songNameTextView = null, artistTextView = null,
            currentDurationTextView = null, totalDurationTextView = null;
    private LinearLayout equalizerLayout;
    private static RelativeLayout songImageLayout;
    /**
     * Read from MediaLibrary when the field is initialized, before onCreate runs. It is applied to
     * the song text views and to the equalizer dialog titles.
     */
    private Typeface typeface = MediaLibrary.getTypeface();

    /**
     * Lets code outside the activity redraw the song info and the play/pause state. It only calls
     * static methods, so it relies on initViews having already assigned the static views.
     */
    public static void refreshUi() {
        updateSongInfo();
        updatePlayPauseButtons();
    }

    /**
     * Asks for a new playlist name. On save, a positive id from createPlaylist means the playlist
     * was created: it is appended to the cached MediaLibrary list and the current song is added to
     * it.
     */
    private void showCreatePlaylistDialog(final LinearLayout playlistLinearLayout) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog do not close it, so an entered name is not lost by a stray
        // tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final EditText playlistEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        Button save = (Button) dialog.findViewById(R.id.save_button);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String playlistName = playlistEditText.getText().toString();
                // createPlaylist returns the new id. Zero or below takes the else branch and is
                // reported as an existing playlist.
                int playlistId = PlaylistDatabase.createPlaylist(playlistName, appContext);

                if (playlistId > 0) {
                    List<Playlist> playlists = MediaLibrary.getPlaylists();

                    // The cache may not be loaded yet. Starting a fresh list lets the new playlist
                    // be stored instead of failing on null.
                    if (playlists == null) {
                        playlists = new ArrayList<Playlist>();
                    }

                    playlists.add(new Playlist(playlistId, playlistName));

                    // Set playlists.
                    MediaLibrary.setPlaylists(playlists);

                    // Clamps the shared position: -1 (nothing chosen) and any value past the end
                    // both become 0, so get() below stays in range whenever the list is non-empty.
                    // For example, position 5 with 3 songs becomes 0.
                    if (PlayerState.songPosition == -1) {
                        PlayerState.songPosition = 0;
                    }

                    if (PlayerState.songPosition >= PlayerState.songList.size()) {
                        PlayerState.songPosition = 0;
                    }

                    // If the song list is empty, the playlist is still created, but no song is
                    // added and both dialogs stay open.
                    if (PlayerState.songList.size() > 0) {
                        Song song = PlayerState.songList.get(PlayerState.songPosition);
                        if (null != song) {
                            // The playlist id is passed as a string. A positive response closes
                            // this dialog and the parent add-to-playlist dialog, then confirms the
                            // add.
                            long response = PlaylistDatabase.addSongToPlaylist(song.getId(), "" + playlistId,
                                    appContext);

                            if (response > 0) {
                                dialog.dismiss();
                                addToPlaylistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_added_message));
                            }
                        }
                    }
                } else {
                    // The playlist is not created in this branch, so the method only reports the
                    // clash and ends.
                    dialog.dismiss();
                    showAlertDialog(getResources().getString(R.string.playlist_exists_message));
                    return;
                }
            }
        });

        dialog.show();
    }

    /**
     * One-button message dialog used for every playlist outcome. It closes only through its OK
     * button or the back key, not through outside touches.
     */
    private void showAlertDialog(String message) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);

        messageTextView.setText(message);

        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds one row to the add-to-playlist dialog. A playlistId of -1 marks the "create playlist"
     * row, which shows the icon and opens the create dialog instead of adding a song.
     */
    private void addPlaylistRow(String playlistName, long playlistId,
            final LinearLayout playlistLinearLayout) {

        // Each row is inflated fresh and appended, so rows appear in the order of the calls.
        final LinearLayout singlePlaylistLayout = (LinearLayout) View.inflate(this,
                R.layout.custom_created_playlist_dialog_row, null);

        TextView playlistNameTextView = (TextView) singlePlaylistLayout
                .findViewById(R.id.playlist_name_textview);

        playlistNameTextView.setText(playlistName);
        playlistNameTextView.setTextSize(20.0f);
        // The id is stored in the tag as a boxed Long. The click handler casts the tag back to
        // Long, so it must stay a long value.
        playlistNameTextView.setTag(playlistId);

        ImageView iconImageView = (ImageView) singlePlaylistLayout.findViewById(R.id.icon_imageview);

        if (playlistId == -1) {
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        singlePlaylistLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView playlistNameTextView = (TextView) singlePlaylistLayout
                        .findViewById(R.id.playlist_name_textview);
                // The handler reads the row's own stored id from the tag rather than from the
                // method parameter.
                long playlistId = (Long) playlistNameTextView.getTag();

                if (playlistId == -1) {
                    // Show create playlist dialog.
                    showCreatePlaylistDialog(playlistLinearLayout);
                } else {

                    // Same clamp as in the create dialog, so -1 or an out-of-range position falls
                    // back to the first song.
                    if (PlayerState.songPosition == -1) {
                        PlayerState.songPosition = 0;
                    }

                    if (PlayerState.songPosition >= PlayerState.songList.size()) {
                        PlayerState.songPosition = 0;
                    }

                    if (PlayerState.songList.size() > 0) {
                        Song song = PlayerState.songList.get(PlayerState.songPosition);
                        if (null != song) {
                            long response = PlaylistDatabase.addSongToPlaylist(song.getId(), "" + playlistId,
                                    appContext);

                            // A response of 0 is reported as the song already being in the
                            // playlist. Any other value is reported as added, and both cases close
                            // the parent dialog.
                            if (response == 0) {
                                addToPlaylistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_exists_message));
                            } else {
                                addToPlaylistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_added_message));
                            }
                        }
                    }
                }
            }
        });

        playlistLinearLayout.addView(singlePlaylistLayout);
    }

    /**
     * Shows exactly one of the pause and play buttons, matching PlayerState.paused.
     */
    public static void updatePlayPauseButtons() {
        // The paused branch uses both buttons directly, so this must run only after initViews has
        // assigned them.
        if (PlayerState.paused) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            if (null != pauseButton && null != playButton) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Initializes the views.
     */
    private void initViews() {

        MediaLibrary.updateScreenViewCount(true);

        ((RelativeLayout)findViewById(R.id.audio_player_relativelayout)).setBackgroundResource(MediaLibrary.getBackgroundResId(appContext));

        // Initialise ui elements.
        backButton = (Button) findViewById(R.id.player_back_button);
        pauseButton = (Button) findViewById(R.id.player_pause_button);
        nextButton = (Button) findViewById(R.id.player_next_button);
        playButton = (Button) findViewById(R.id.player_play_button);
        equalizerButton = (Button) findViewById(R.id.equalizer_button);

        // The equalizer button is shown only when the service's equalizer view exists and has
        // children. If there is no view, the button keeps the visibility set in the layout.
        if (null != AudioService.getEqualizerLayout()) {

            if (AudioService.getEqualizerLayout().getChildCount() > 0) {
                equalizerButton.setVisibility(View.VISIBLE);
            } else {
                equalizerButton.setVisibility(View.GONE);
            }
        }

        favoriteButton = (Button) findViewById(R.id.favorite_button);
        addPlaylistButton = (Button) findViewById(R.id.add_playlist_button);
        shuffleButton = (Button) findViewById(R.id.shuffle_button);

        // The icon follows the shared flag, which keeps its value across activity instances.
        if (PlayerState.isShuffleOn) {
            shuffleButton.setBackgroundResource(R.drawable.shuffle_on);
        } else {
            shuffleButton.setBackgroundResource(R.drawable.shuffle_off);
        }

        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        addPlaylistButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);

        // Initialise icons.
        if (null != PlayerState.songList && PlayerState.songList.size() > 0) {

            if (PlayerState.songPosition == -1) {
                PlayerState.songPosition = 0;
            }

            if (PlayerState.songPosition >= PlayerState.songList.size()) {
                PlayerState.songPosition = 0;
            }

            Song song = PlayerState.songList.get(PlayerState.songPosition);

            if (null != song) {
                List<Song> favoriteSongs = MediaLibrary.getFavoriteSongs();

                if (null != favoriteSongs && favoriteSongs.size() > 0) {

                    // contains compares with Song.equals, so whether the song matches depends on
                    // how Song defines equality.
                    if (favoriteSongs.contains(song)) {
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                    }
                }
            }
        }

        songNameTextView = (TextView) findViewById(R.id.player_song_name_textview);
        songNameTextView.setTypeface(typeface);

        // Initialise song image relative layout.
        songImageLayout = (RelativeLayout) findViewById(R.id.song_image_relativelayout);

        // Initialise song info.
        artistTextView = (TextView) findViewById(R.id.player_artist_textview);
        artistTextView.setTypeface(typeface);

        // If the layout uses marquee ellipsizing, long text only scrolls while the view is
        // selected.
        songNameTextView.setSelected(true);
        artistTextView.setSelected(true);

        // Initialise song duration progress bar and texts.
        final SeekBar progressBar = (SeekBar) findViewById(R.id.player_song_progressbar);
        currentDurationTextView = (TextView) findViewById(R.id.player_song_current_duration_textview);
        currentDurationTextView.setTypeface(typeface);

        totalDurationTextView = (TextView) findViewById(R.id.player_song_total_duration_textview);
        totalDurationTextView.setTypeface(typeface);

        // Messages carry an Integer[3]: [0] elapsed and [1] total duration in ms, both passed
        // to formatTime, and [2] the seek bar progress. Replacing the handler ties progress
        // updates to this instance's views.
        PlayerState.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Assumes every message's obj is an Integer[] with at least three entries; any
                // other shape throws inside handleMessage.
                Integer[] durationLapsedArray = (Integer[]) msg.obj;
                currentDurationTextView.setText(MediaLibrary.formatTime(durationLapsedArray[0]));
                totalDurationTextView.setText(MediaLibrary.formatTime(durationLapsedArray[1]));
                progressBar.setProgress(durationLapsedArray[2]);
            }
        };

        // Add seek bar listener.
        progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position at release is sent, so dragging does not seek over and
                // over. The seek bar itself is passed to the service along with the progress.
                AudioService.seekToProgress(seekBar.getProgress(), progressBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Updates the song information to the ui.
     */
    private static void updateSongInfo() {
        // Any exception, such as views not yet assigned by initViews, is logged and swallowed,
        // which leaves the rest of the update undone.
        try {

            if (PlayerState.songPosition == -1) {
                PlayerState.songPosition = 0;
            }

            // Same clamp as elsewhere; an empty list still throws on get() and ends in the catch.
            if (PlayerState.songPosition >= PlayerState.songList.size()) {
                PlayerState.songPosition = 0;
            }

            Song song = PlayerState.songList.get(PlayerState.songPosition);

            if (null != song) {

                String songName = song.getSongName();
                String artist = song.getArtist();
                String album = song.getAlbum();
                songNameTextView.setText(songName);
                // Artist and album are joined with " - ", and a null field prints as "null". For
                // example, a missing album gives "Artist - null".
                artistTextView.setText(artist + " - " + album);

                int albumId = song.getAlbumId();

                // setBackground exists from API 16 on. Older devices use setBackgroundDrawable,
                // with the same rule: album art if there is a bitmap, otherwise the app
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Bitmap bitmap = MediaLibrary.getAlbumArtOrDefault(appContext, albumId);
                    if (null != bitmap) {
                        songImageLayout.setBackground(new BitmapDrawable(appContext.getResources(),
                                bitmap));
                    } else {
                        songImageLayout.setBackgroundResource(MediaLibrary.getBackgroundResId(appContext));
                    }
                } else {
                    Bitmap bitmap = MediaLibrary.getAlbumArtOrDefault(appContext, albumId);
                    if (null != bitmap) {
                        songImageLayout.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(),
                                bitmap));
                    } else {
                        songImageLayout.setBackgroundResource(MediaLibrary.getBackgroundResId(appContext));
                    }
                }

                // Unlike initViews, this sets both states, so moving to a non-favorite song clears
                // a heart that was filled before.
                List<Song> favoriteSongs = MediaLibrary.getFavoriteSongs();

                if (null != favoriteSongs && favoriteSongs.size() > 0) {

                    if (favoriteSongs.contains(song)) {
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                    } else {
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white);
                    }
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.favorite_white);
                }
            }
        } catch (Exception ex) {
            MediaLibrary.logDebug("AudioPlayerActivity.updateUI.Exception : "
                    + ex.getMessage());
        }
    }

    /**
     * Shows the equalizer dialog.
     */
    private void showEqualizerDialog() {

        // Show dialog.
        equalizerDialog = new Dialog(this);
        // Neither outside touches nor the back key close this dialog. The close row is the only
        // way out, and it detaches the equalizer view first.
        equalizerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        equalizerDialog.setContentView(R.layout.custom_equalizer_dialog);
        equalizerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        equalizerDialog.setCanceledOnTouchOutside(false);
        equalizerDialog.setCancelable(false);
        equalizerDialog.show();

        TextView titleTextView = (TextView) equalizerDialog
                .findViewById(R.id.title_textview);

        titleTextView.setTypeface(typeface, Typeface.BOLD);

        TextView closeTextView = (TextView) equalizerDialog
                .findViewById(R.id.close_textview);
        closeTextView.setTypeface(typeface, Typeface.BOLD);

        if (!MediaLibrary.isTablet(appContext)) {
            titleTextView.setTextSize(15f);
            closeTextView.setTextSize(15f);
        }

        equalizerLayout = (LinearLayout) equalizerDialog.findViewById(R.id.equalizer_linearlayout);
        // The view belongs to AudioService and is reused by every equalizer dialog. An Android
        // view can have only one parent, so it must be removed from the previous dialog before it
        // is added here.
        equalizerLayout.addView(AudioService.getEqualizerLayout());

        LinearLayout closeLayout = (LinearLayout) equalizerDialog
                .findViewById(R.id.close_linearlayout);

        closeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Detaching before dismissing lets the next showEqualizerDialog add the same view
                // again.
                equalizerLayout.removeAllViews();
                equalizerDialog.dismiss();
            }
        });

        equalizerDialog.show();
    }

    /**
     * Shows the add to playlist dialog.
     */
    private void showAddToPlaylistDialog() {

        // Show dialog.
        addToPlaylistDialog = new Dialog(this);
        // Kept in a field so the row handlers and the create dialog can dismiss it after a song is
        // added.
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        addToPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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

        // Add create playlist.
        String createPlaylist = getResources().getString(R.string.create_playlist);

        LinearLayout playlistLinearLayout = (LinearLayout) addToPlaylistDialog
                .findViewById(R.id.add_playlist_linearlayout);

        // The id -1 marks the create row, which is always added first, above the playlists.
        addPlaylistRow(createPlaylist, -1, playlistLinearLayout);

        List<Playlist> playlists = MediaLibrary.getPlaylists();

        if (null != playlists && playlists.size() > 0) {

            // Playlists are listed in cache order, and null entries are skipped.
            for (int index = 0; index < playlists.size(); index++) {

                Playlist playlist = playlists.get(index);

                if (null != playlist) {
                    addPlaylistRow(playlist.getName(), playlist.getId(), playlistLinearLayout);
                }
            }
        }
    }

    /**
     * This is the click event method of views.
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, so only buttons registered in initViews reach
        // a case.
        switch (view.getId()) {

            case R.id.player_back_button:
                MusicController.previousControl(appContext);
                break;

            case R.id.player_pause_button:
                // The reason is set before pauseControl runs, so it is already recorded when the
                // pause happens.
                AudioService.pauseReason = AudioService.PauseReason.PAUSE_BY_USER;
                MusicController.pauseControl(appContext);
                break;

            case R.id.player_next_button:
                MusicController.nextControl(appContext);
                break;

            case R.id.player_play_button:
                MusicController.playControl(appContext);
                break;

            case R.id.equalizer_button:
                showEqualizerDialog();
                break;

            case R.id.favorite_button:

                // A status above 0 from addToFavorites means the song was newly added, which fills
                // the heart. Otherwise the song is reported as already a favorite and the icon is
                // left as it is.
                if (null != PlayerState.songList && PlayerState.songList.size() > 0) {

                    if (PlayerState.songPosition == -1) {
                        PlayerState.songPosition = 0;
                    }

                    if (PlayerState.songPosition >= PlayerState.songList.size()) {
                        PlayerState.songPosition = 0;
                    }

                    Song song = PlayerState.songList.get(PlayerState.songPosition);

                    if (null != song) {
                        long status = PlaylistDatabase.addToFavorites(song.getId(),
                                appContext);

                        if (status > 0) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.add_favorite_successfully),
                                    Toast.LENGTH_LONG).show();
                            favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                        } else {
                            Toast.makeText(this,
                                    getResources().getString(R.string.song_exists_favorite),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case R.id.add_playlist_button:
                showAddToPlaylistDialog();
                break;

            case R.id.shuffle_button:
                // Flips the shared flag. The toast and the icon both follow the new value.
                if (PlayerState.isShuffleOn) {
                    PlayerState.isShuffleOn = false;
                    Toast.makeText(this, getResources().getString(R.string.shuffle_off),
                            Toast.LENGTH_LONG).show();
                    shuffleButton.setBackgroundResource(R.drawable.shuffle_off);
                } else {
                    PlayerState.isShuffleOn = true;
                    Toast.makeText(this, getResources().getString(R.string.shuffle_on),
                            Toast.LENGTH_LONG).show();
                    shuffleButton.setBackgroundResource(R.drawable.shuffle_on);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // Saved before initViews, which passes it to the MediaLibrary and AudioService helpers.
        appContext = getApplicationContext();
        initViews();
    }

    @Override
    public void onDestroy() {

        MediaLibrary.logDebug("onDestroy Called");
        super.onDestroy();

        // Detaches the service-owned equalizer view so it is not left attached to this destroyed
        // dialog.
        if (null != equalizerDialog && equalizerDialog.isShowing()) {
            equalizerLayout.removeAllViews();
            equalizerDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the default Activity behaviour, onBackPressed finishes the activity, so leaving the
        // foreground also closes this screen.
        onBackPressed();

        if (null != equalizerDialog && equalizerDialog.isShowing()) {
            equalizerLayout.removeAllViews();
            equalizerDialog.dismiss();
        }

        MediaLibrary.logDebug("onPause Called");
    }

    @Override
    protected void onResume() {
        super.onResume();

        MediaLibrary.logDebug("onResume Called");

        // Song info is redrawn only while AudioService is running. The play/pause buttons are
        // updated either way from PlayerState.paused.
        if (MediaLibrary.isServiceRunning(AudioService.class.getName(), appContext)) {
            updateSongInfo();
        }

        updatePlayPauseButtons();
    }

}
