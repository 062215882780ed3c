/*
 * Runs music playback as a started Android service built around one static MediaPlayer, which
 * static helpers, UI code and handlers reach through getMediaPlayer. onStartCommand picks a song
 * from the PlayerState list, playSong loads and starts it, and showNotification puts the service
 * in the foreground with control buttons. onStartCommand then installs the songChangeHandler and
 * playPauseHandler that other code messages to change song or toggle playback. A Timer task feeds
 * progressHandler every 100 ms, which sends position, duration and percent to
 * PlayerState.uiHandler. onCreate builds the player before the equalizer because the equalizer
 * attaches to the player's audio session.
 */
package playlist.player.free.music.freemusicplayer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import playlist.player.free.music.freemusicplayer.AudioPlayerActivity;
import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.MainApplication;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.remote.RemoteControl;
import playlist.player.free.music.freemusicplayer.remote.RemoteControlRegistrar;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.PlaylistDatabase;
import playlist.player.free.music.freemusicplayer.receiver.NotificationReceiver;

public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Static so the static helpers and progressHandler can reach the player without a service
     * instance; null until createMediaPlayerIfNeeded runs, and null again after onDestroy.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Created in onCreate and cancelled in onDestroy; a cancelled Timer accepts no new tasks, so
     * only a fresh onCreate lets playSong schedule progress updates again.
     */
    private static Timer progressTimer;
    /**
     * Set in onCreate from MediaLibrary; when false, showNotification leaves bigContentView unset
     * and skips every expanded-view update.
     */
    private static boolean bigNotificationEnabled = false;
    /**
     * Set in onCreate from MediaLibrary; when false, playSong, onStartCommand and the play/pause
     * handler skip all remote control calls.
     */
    private static boolean remoteControlEnabled = false;
    /**
     * Assigned only when a new player is created, so it stays null until then; onDestroy checks it
     * before abandoning focus.
     */
    private AudioManager audioManager;
    private RemoteControl remoteControl;
    /**
     * Holds the artwork last sent to the remote control and is replaced on every
     * updateRemoteControlInfo call.
     */
    private Bitmap albumArt;
    /**
     * Kept so onDestroy can unregister the same component that initRemoteControl registered.
     */
    private ComponentName mediaButtonReceiver;
    /**
     * Left null when setup in initEqualizer throws.
     */
    private Equalizer equalizer;
    /**
     * A play command resets this to PAUSE_BY_SYSTEM, and regaining audio focus resumes playback
     * only while it holds that value; it is public and static so other code can mark a pause as
     * the user's.
     */
    public static PauseReason pauseReason = PauseReason.PAUSE_BY_SYSTEM;
    /**
     * Filled in initEqualizer with one row per band, for UI code to fetch through
     * getEqualizerLayout; it exists even when equalizer setup fails partway.
     */
    public static LinearLayout equalizerLayout = null;

    public enum PauseReason {
        PAUSE_BY_USER, PAUSE_BY_SYSTEM;
    }

    public static LinearLayout getEqualizerLayout() {
        return equalizerLayout;
    }

    /**
     * Moves playback to a percentage of the track, but only while playing; when paused or with no
     * player, neither the player nor the seek bar changes. The new position is duration times
     * progress over 100, e.g. 240000 ms at 50 gives 120000 ms, and the UI handler gets the same
     * {position, duration, percent} triple that progressHandler sends.
     */
    public static void seekToProgress(int progress, SeekBar seekbar) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            /* calculate the new progress */
            MediaLibrary.logDebug("Progress : " + progress);
            int duration = mediaPlayer.getDuration();
            MediaLibrary.logDebug("Current Duration : " + mediaPlayer.getCurrentPosition() + "");
            MediaLibrary.logDebug("Total Duration : " + duration + "");
            int newposition = (duration * progress / 100);
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(newposition);
                Integer[] list = new Integer[]{newposition, mediaPlayer.getDuration(), progress};
                try {
                    // Any exception, e.g. uiHandler not being set, is swallowed, so the seek still
                    // stands and the seek bar still moves.
                    PlayerState.uiHandler.sendMessage(
                            PlayerState.uiHandler.obtainMessage(0, list));
                } catch (Exception e) {
                }
            }
            seekbar.setProgress(progress);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MediaLibrary.logDebug("Audio Service Started");
        // The player must exist before initEqualizer, which reads its audio session id.
        createMediaPlayerIfNeeded();
        bigNotificationEnabled = MediaLibrary.supportsJellyBean();
        remoteControlEnabled = MediaLibrary.supportsIceCreamSandwich();
        initEqualizer();
        progressTimer = new Timer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaLibrary.logDebug("OnDestroy Called");
        // The player is released and set to null so the next createMediaPlayerIfNeeded builds a
        // fresh one. The timer, equalizer, audio focus and media button receiver go with it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        progressTimer.cancel();
        if (equalizer != null)
            equalizer.release();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
            if (mediaButtonReceiver != null)
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    @SuppressLint("NewApi")
    private void playSong(String song_path, Song song) {
        MediaLibrary.logDebug("AudioService.playSong Called");
        createMediaPlayerIfNeeded();
        PlayerState.currentSongId = (int) song.getId();
        MediaLibrary.logDebug("AudioService.playSong.PLAYED_SONG_ID : "
                + PlayerState.currentSongId);
        MediaLibrary.savePreference("selected_position",
                PlayerState.songPosition, getApplicationContext());
        MediaLibrary.savePreference("selected_list",
                PlayerState.songList, getApplicationContext());
        try {
            if (remoteControlEnabled) {
                if (remoteControl == null) {
                    initRemoteControl(false);
                } else {
                    remoteControl.setPlaybackState(4);
                }
            }
            // reset is needed because the player may still hold the previous track; prepare is
            // synchronous, so start can follow directly.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song_path);
            mediaPlayer.prepare();
            if (!PlayerState.paused) {
                mediaPlayer.start();
            }
            // The metadata is written once the new source is loaded, so it has the new duration.
            if (remoteControlEnabled)
                updateRemoteControlInfo(song);
            // Progress updates begin at once and repeat every 100 ms.
            progressTimer
                    .scheduleAtFixedRate(new ProgressTimerTask(), 0, 100);
            if (MediaLibrary.getRecentSongs() != null) {
                // This is a reference comparison, so a song played from the recent list itself is
                // not added to that list again.
                if (PlayerState.songList == MediaLibrary
                        .getRecentSongs()) {
                    MediaLibrary.logDebug("Recent PlayList Played");
                } else {
                    if (song != null) {
                        // Add the song to the recent playlist
                        PlaylistDatabase.addToRecentPlaylist(song, getApplicationContext());
                    }
                }
            } else if (song != null) {
                // Add the song to the recent playlist
                PlaylistDatabase.addToRecentPlaylist(song, getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MediaLibrary.logDebug("AudioService.playSong.Exception : "
                    + e.getLocalizedMessage());
            if (MediaLibrary.isServiceRunning(AudioService.class.getName(),
                    getApplicationContext()))
                MusicController.nextControl(getApplicationContext());
        }
    }

    @SuppressLint("NewApi")
    private void updateRemoteControlInfo(Song song) {
        if (remoteControl != null) {
            try {
                albumArt = MediaLibrary.getAlbumArt(getApplicationContext(),
                        song.getAlbumId());
                if (albumArt == null)
                    albumArt = BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_album_identify);

                remoteControl.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum())
                        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mediaPlayer.getDuration())
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt)
                .apply();

                // State 4 is set while the player is playing and 16 otherwise, e.g. after a song
                // was loaded while PlayerState.paused was true.
                if (remoteControl != null) {
                    if (mediaPlayer.isPlaying()) {
                        remoteControl.setPlaybackState(4);
                    } else {
                        remoteControl.setPlaybackState(16);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the Timer's background thread and only posts a message, so the player reads and the
     * UI message happen on progressHandler's thread.
     */
    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Static handler built without an explicit Looper, so it is bound to the thread that loads
     * this class. It reports only when duration and position are both positive, which also rules
     * out division by zero. The percent is position times 100 over duration, e.g. 60000 of 240000
     * ms gives 25.
     */
    private static final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MediaPlayer mediaPlayer = getMediaPlayer();
            if (mediaPlayer != null && mediaPlayer.getDuration() > 0
                    && mediaPlayer.getCurrentPosition() > 0) {
                int progress = mediaPlayer.getCurrentPosition() * 100
                        / mediaPlayer.getDuration();
                Integer[] list = new Integer[]{
                        mediaPlayer.getCurrentPosition(),
                        mediaPlayer.getDuration(), progress};
                try {
                    // The message's what is 0 and its obj is {position, duration, percent}; an
                    // exception such as a missing uiHandler just drops this update.
                    PlayerState.uiHandler.sendMessage(
                            PlayerState.uiHandler.obtainMessage(0, list));
                } catch (Exception e) {
                }
            }

        }
    };

    @SuppressLint("NewApi")
    private void initRemoteControl(boolean press_play) {
        mediaButtonReceiver = new ComponentName(getApplicationContext(),
                new NotificationReceiver().getClassName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        try {
            if (remoteControl == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonReceiver);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        intent, 0);
                remoteControl = new RemoteControl(mediaPendingIntent);
                RemoteControlRegistrar.register(audioManager, remoteControl);
            }
            if (press_play) {
                remoteControl.setPlaybackState(16);
            } else {
                remoteControl.setPlaybackState(4);
            }
            remoteControl
                    .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);

        } catch (Exception e) {

        }
    }

    /**
     * Null before the first creation and after onDestroy, so callers check it.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Builds the player only when none exists. The audio manager lookup, the focus request and the
     * completion listener are tied to that creation, so they run once per player rather than once
     * per song.
     */
    private void createMediaPlayerIfNeeded() {
        MediaLibrary.logDebug("Audio Service createMediaPlayerIfNeeded Called.");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Request audio focus for playback
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // Listen for the end of playback
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // A finished track advances through MusicController.nextControl, the
                            // same call playSong makes when loading fails.
                            MusicController
                                    .nextControl(getApplicationContext());
                        }
                    });
        }
    }

    @SuppressLint("NewApi")
    private void showNotification() {
        if (PlayerState.songPosition == -1)
            PlayerState.songPosition = 0;

        if (PlayerState.songList.size() <= 0)
            PlayerState.songPosition = 0;

        if (PlayerState.songList.size() > 0) {
            if (PlayerState.songPosition >= PlayerState
                    .songList.size())
                PlayerState.songPosition = 0;

            String song_name = PlayerState.songList
                    .get(PlayerState.songPosition).getTitle(), album_name = PlayerState
                    .songList
                    .get(PlayerState.songPosition).getAlbum(), artist_name = PlayerState
                    .songList
                    .get(PlayerState.songPosition).getArtist();

            RemoteViews simpleView = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.custom_notification);
            RemoteViews expandedView = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.custom_big_notification);

            // Tapping the notification broadcasts this action, and RemoveDataService registers
            // LaunchAudioPlayerReceiver for it.
            Intent intent = new Intent();
            intent.setAction("playlist.player.free.music.freemusicplayer.LAUNCH_AUDIOPLAYER_ACTION");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, intent, 0);

            Notification notification = new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent2).setContentTitle(song_name)
                    .build();

            // Both views get the same button intents; the expanded view is attached only when
            // bigNotificationEnabled is true.
            setNotificationButtons(simpleView);
            setNotificationButtons(expandedView);
            notification.contentView = simpleView;
            if (bigNotificationEnabled)
                notification.bigContentView = expandedView;
            try {
                // Album art failures only print a stack trace, so the notification is still
                // posted, without artwork.
                int current = PlayerState.songPosition;
                int albumId = PlayerState.songList.get(current).getAlbumId();
                Bitmap albumArt = MediaLibrary.getAlbumArt(
                        getApplicationContext(), albumId);
                if (albumArt != null) {
                    notification.contentView.setImageViewBitmap(
                            R.id.notification_song_imageview, albumArt);
                    if (bigNotificationEnabled)
                        notification.bigContentView.setImageViewBitmap(
                                R.id.notification_song_imageview, albumArt);
                } else {
                    notification.contentView.setImageViewResource(
                            R.id.notification_song_imageview,
                            R.drawable.default_album_identify);
                    if (bigNotificationEnabled)
                        notification.bigContentView.setImageViewResource(
                                R.id.notification_song_imageview,
                                R.drawable.default_album_identify);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exactly one of the play and pause buttons is visible: play while paused, pause while
            // playing.
            if (PlayerState.paused) {
                notification.contentView.setViewVisibility(
                        R.id.pause_button_relative_layout, View.GONE);
                notification.contentView.setViewVisibility(
                        R.id.play_button_relative_layout, View.VISIBLE);
                if (bigNotificationEnabled) {
                    notification.bigContentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.GONE);
                    notification.bigContentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.VISIBLE);
                }
            } else {
                notification.contentView.setViewVisibility(
                        R.id.pause_button_relative_layout, View.VISIBLE);
                notification.contentView.setViewVisibility(
                        R.id.play_button_relative_layout, View.GONE);
                if (bigNotificationEnabled) {
                    notification.bigContentView.setViewVisibility(
                            R.id.pause_button_relative_layout, View.VISIBLE);
                    notification.bigContentView.setViewVisibility(
                            R.id.play_button_relative_layout, View.GONE);
                }
            }

            notification.contentView.setTextViewText(
                    R.id.notification_song_name_textview, song_name);
            // Only the expanded view carries album and artist text.
            if (bigNotificationEnabled) {
                notification.bigContentView.setTextViewText(
                        R.id.notification_song_name_textview, song_name);
                notification.bigContentView.setTextViewText(
                        R.id.notification_song_album_textview, album_name);
                notification.bigContentView.setTextViewText(
                        R.id.notification_song_artist_textview, artist_name);
            }
            // The ongoing and no-clear flags keep the notification from being swiped away while
            // the service is in the foreground.
            notification.flags = Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_FOREGROUND_SERVICE;
            // The fixed id means each call replaces the one foreground notification rather than
            // adding another.
            startForeground(1111, notification);
        }
    }

    /**
     * Builds equalizerLayout with one row per band of an equalizer on the shared player's audio
     * session, which onCreate creates first. Any exception leaves equalizer null, and the layout
     * keeps whatever rows were added before the failure.
     */
    private void initEqualizer() {
        equalizerLayout = new LinearLayout(AudioService.this);
        equalizerLayout.setOrientation(LinearLayout.VERTICAL);
        try {
            equalizer = new Equalizer(0, getMediaPlayer()
                    .getAudioSessionId());
            equalizer.setEnabled(true);
            final short bands = equalizer
                    .getNumberOfBands();

            // band levels are in millibels
            final short minEQLevel = equalizer
                    .getBandLevelRange()[0];
            final short maxEQLevel = equalizer
                    .getBandLevelRange()[1];
            Typeface typeface = MediaLibrary.getTypeface();
            for (short i = 0; i < bands; i++) {

                LinearLayout rowLayout = (LinearLayout) View.inflate(
                        AudioService.this,
                        R.layout.custom_equalizer_row, null);
                TextView frequancyTextView = (TextView) rowLayout
                        .findViewById(R.id.frequancy_textview);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hz, e.g. 60000
                // becomes 60 Hz.
                frequancyTextView.setText(equalizer
                        .getCenterFreq(i) / 1000 + " Hz");
                frequancyTextView.setTypeface(typeface);
                TextView minDB = (TextView) rowLayout
                        .findViewById(R.id.min_db_textview);
                // Integer division of millibels by 100 truncates to whole dB, e.g. -1500 shows as
                // -15 dB.
                minDB.setText(minEQLevel / 100 + " dB");
                minDB.setTypeface(typeface);
                TextView maxDB = (TextView) rowLayout
                        .findViewById(R.id.max_db_textview);
                maxDB.setText(maxEQLevel / 100 + " dB");
                maxDB.setTypeface(typeface);
                SeekBar seekbar = (SeekBar) rowLayout
                        .findViewById(R.id.db_seekbar);
                // The bar runs from 0 to max minus min, so progress is the band level shifted by
                // minEQLevel: with a range of -1500 to 1500 the bar spans 0 to 3000, and a level
                // of 0 sits at 1500.
                seekbar.setMax(maxEQLevel - minEQLevel);
                seekbar.setProgress(equalizer.getBandLevel(i) - minEQLevel);

                final short band = i;
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        try {
                            // Every change applies at once, whether or not the user made it,
                            // mapping progress back to millibels, e.g. 2000 becomes 500 with a min
                            // of -1500.
                            equalizer.setBandLevel(band,
                                    (short) (minEQLevel + progress));
                        } catch (Exception e) {
                            MediaLibrary.logDebug("Excepiton : "
                                    + e.getMessage());
                        }

                    }
                });
                equalizerLayout.addView(rowLayout);
            }
        } catch (Exception e) {
            equalizer = null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        MediaLibrary.logDebug("onStartCommand Called");
        try {
            if (PlayerState.isShuffleOn == true
                    && PlayerState.userSongSelected == false)
                if (PlayerState.songList.size() > 0) {
                    PlayerState.songPosition = new Random()
                            .nextInt(PlayerState.songList.size());
                }

            if (PlayerState.songPosition == -1)
                PlayerState.songPosition = 0;

            if (PlayerState.songPosition >= PlayerState
                    .songList.size())
                PlayerState.songPosition = 0;
            if (PlayerState.songList.size() > 0) {
                Song song = PlayerState.songList.get(
                        PlayerState.songPosition);
                if (remoteControlEnabled)
                    initRemoteControl(false);
                MediaLibrary.logDebug("Song Index : "
                        + PlayerState.songPosition);
                playSong(song.getPath(), song);
                showNotification();
                // Cleared after use so the next change falls back to shuffle when shuffle is on.
                PlayerState.userSongSelected = false;
            }

            // The UI refresh happens only while MainApplication reports the app as resumed.
            if (MainApplication.isResumed()) {
                MainActivity.refreshAll();
                AudioPlayerActivity.refreshUi();
            }
            // Advances to PlayerState.songPosition, which callers are expected to set
            // beforehand. Shuffle overrides it unless the user chose the song.
            PlayerState.songChangeHandler = new Handler(new Handler.Callback() {

                // Runs on the main thread, where onStartCommand created this handler.
                @Override
                public boolean handleMessage(Message msg) {
                    MediaLibrary.logDebug("Shuffle : "
                            + PlayerState.isShuffleOn);
                    MediaLibrary.logDebug("User : "
                            + PlayerState.userSongSelected);
                    if (PlayerState.isShuffleOn == true
                            && PlayerState.userSongSelected == false) {
                        if (PlayerState.songList.size() > 0) {
                            PlayerState.songPosition = new Random()
                                    .nextInt(PlayerState.songList.size());
                        }
                    }
                    // When the selection is empty, the full library becomes the selection and this
                    // handler reposts to itself, unless the library is empty too. Because paused is
                    // true, that pass prepares song 0 without starting it.
                    if (PlayerState.songList.size() == 0) {
                        PlayerState.paused = true;
                        PlayerState.songList = MediaLibrary.getSongs();
                        PlayerState.songPosition = 0;
                        MainActivity.refreshAll();
                        if (PlayerState.songList.size() > 0
                                && PlayerState.songChangeHandler.obtainMessage() != null)
                            PlayerState.songChangeHandler.sendMessage(
                                    PlayerState.songChangeHandler
                                            .obtainMessage());
                        MusicController
                                .pauseControl(getApplicationContext());
                    } else {
                        // A position past the end, e.g. 5 in a 5-song list, wraps to 0.
                        if (PlayerState.songPosition >= PlayerState
                                .songList.size()) {
                            PlayerState.songPosition = 0;
                        }

                        final Song mSong = PlayerState.songList.get(
                                PlayerState.songPosition);

                        String songPath = mSong.getPath();
                        // The notification is refreshed before playSong, so its buttons still
                        // follow the current PlayerState.paused value.
                        showNotification();
                        try {
                            playSong(songPath, mSong);
                            MainActivity.refreshAll();
                            AudioPlayerActivity.refreshUi();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        PlayerState.userSongSelected = false;

                    }
                    return false;
                }
            });

            // Expects msg.obj to be a String, matched without regard to case against the play and
            // pause resource strings. Any other text leaves playback alone but still refreshes the
            // notification and buttons. The handler does nothing at all while no player exists.
            PlayerState.playPauseHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    MediaLibrary.logDebug("PLAY_PAUSE_HANDLER Called");
                    final String message = (String) msg.obj;
                    MediaLibrary.logDebug("PLAY_PAUSE_HANDLER message : "
                            + message);
                    if (mediaPlayer == null) {
                        MediaLibrary
                                .logDebug("PLAY_PAUSE_HANDLER mMediaPlayer is NULL");
                    } else {
                        if (message.equalsIgnoreCase(getResources().getString(
                                R.string.play))) {
                            PlayerState.paused = false;
                            if (remoteControlEnabled) {
                                if (remoteControl == null) {
                                    MediaLibrary
                                            .logDebug("Play mRemoteControlClient Null Called");
                                    initRemoteControl(true);
                                } else {
                                    MediaLibrary
                                            .logDebug("Play mRemoteControlClient Not Null");

                                    remoteControl
                                            .setPlaybackState(16);
                                }
                            }
                            mediaPlayer.start();
                            // Resetting the reason here means a later focus loss and regain
                            // resumes playback automatically.
                            pauseReason = PauseReason.PAUSE_BY_SYSTEM;
                        } else if (message.equalsIgnoreCase(getResources()
                                .getString(R.string.pause))) {
                            PlayerState.paused = true;
                            if (remoteControlEnabled) {
                                if (remoteControl == null) {
                                    MediaLibrary
                                            .logDebug("Pause mRemoteControlClient Null Called");
                                    initRemoteControl(false);
                                } else {
                                    MediaLibrary
                                            .logDebug("Pause mRemoteControlClient Not Null");

                                    remoteControl
                                            .setPlaybackState(4);
                                }
                            }

                            mediaPlayer.pause();
                        }

                        showNotification();
                        // Exceptions from the activity updates are ignored, so the handler always
                        // returns normally.
                        try {
                            MainActivity.updateButtons();
                            AudioPlayerActivity.updatePlayPauseButtons();
                        } catch (Exception e) {
                        }
                    }
                    return false;
                }
            });

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Wires six broadcast actions to the previous, pause, delete, next, play and artwork views.
     * All share request code 0, yet each action string yields a distinct PendingIntent, and
     * FLAG_UPDATE_CURRENT reuses an existing one rather than creating another.
     */
    public void setNotificationButtons(RemoteViews view) {
        Intent previous = new Intent(
                "playlist.player.free.music.freemusicplayer.previous");
        Intent pause = new Intent(
                "playlist.player.free.music.freemusicplayer.pause");
        Intent next = new Intent(
                "playlist.player.free.music.freemusicplayer.next");

        Intent play = new Intent(
                "playlist.player.free.music.freemusicplayer.play");
        Intent delete = new Intent(
                "playlist.player.free.music.freemusicplayer.delete");
        Intent image = new Intent(
                "playlist.player.free.music.freemusicplayer.image");

        PendingIntent pendingIntent_previous = PendingIntent.getBroadcast(
                getApplicationContext(), 0, previous,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.previous_button_relative_layout,
                pendingIntent_previous);

        PendingIntent pendingIntent_pause = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.pause_button_relative_layout,
                pendingIntent_pause);

        PendingIntent pendingIntent_delete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.delete_button_relative_layout,
                pendingIntent_delete);

        PendingIntent pendingIntent_next = PendingIntent.getBroadcast(
                getApplicationContext(), 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.next_button_relative_layout,
                pendingIntent_next);

        PendingIntent pendingIntent_play = PendingIntent.getBroadcast(
                getApplicationContext(), 0, play,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.play_button_relative_layout,
                pendingIntent_play);

        PendingIntent pendingIntent_image = PendingIntent.getBroadcast(
                getApplicationContext(), 0, image,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_song_imageview,
                pendingIntent_image);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        MediaLibrary.logDebug("Focus Change : " + focusChange);
        // Focus codes other than these three are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            MusicController.pauseControl(getApplicationContext());
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (pauseReason == PauseReason.PAUSE_BY_SYSTEM) {
                MusicController.playControl(getApplicationContext());
            }
        }
    }
}
