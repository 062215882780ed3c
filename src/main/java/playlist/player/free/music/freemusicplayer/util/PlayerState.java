/*
 * Global mutable fields, with no locking or change notice, that every screen and the service read
 * and write directly. The handlers stay null until their owners create them, so a sender must
 * check for null first. Whoever edits songList or songPosition must keep the position in range of
 * the list, or at -1.
 */
package playlist.player.free.music.freemusicplayer.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import playlist.player.free.music.freemusicplayer.model.Song;

/**
 * Player state shared by the screens, MusicController and AudioService.
 */
public class PlayerState {

    /**
     * The play queue.
     */
    public static List<Song> songList = new ArrayList<Song>();

    /**
     * Index into songList; -1 while no song is chosen.
     */
    public static int songPosition = -1;

    /**
     * Made by AudioService in onStartCommand; a message plays the song at songPosition.
     */
    public static Handler songChangeHandler = null;

    /**
     * Made by AudioService in onStartCommand; msg.obj is the play or pause string.
     */
    public static Handler playPauseHandler = null;

    /**
     * Made by the screen that shows progress; AudioService sends it an Integer[] of the elapsed
     * time, the total time (both in ms) and the seek bar progress.
     */
    public static Handler uiHandler = null;

    /**
     * Read together with the MediaPlayer; the tests expect it to be the opposite of isPlaying.
     */
    public static boolean paused = false;

    public static boolean isShuffleOn = false;

    /**
     * Set when the user picks a song, so shuffle skips one pick.
     */
    public static boolean userSongSelected = false;

    /**
     * Id of the song playing, narrowed to int.
     */
    public static int currentSongId = -1;

    /**
     * The playlist opened in PlaylistFragment, and its songs.
     */
    public static int selectedPlaylistId = -1;

    /**
     * Starts null, not empty, so readers must handle null before any playlist is opened.
     */
    public static List<Song> selectedPlaylistSongs = null;
}
