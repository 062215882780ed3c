/*
 * Turns play, pause, next and previous requests into changes to the shared PlayerState and a
 * signal to AudioService. Play and pause go through sendMessage. It hands the action string to
 * PlayerState.playPauseHandler, or, when that handler is null, restores the saved list and
 * position and starts the service. Next and previous first make sure the service is running, then
 * move PlayerState.songPosition with wrap-around. After that they post an empty message to
 * PlayerState.songChangeHandler or start the service. For next and previous the message carries no
 * song, so PlayerState is written before the handler is messaged or the service is started.
 */
package playlist.player.free.music.freemusicplayer.controller;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;

/*
 * Sends play, pause, next and previous actions to the AudioService,
 * starting the service when it is not running.
 */
public class MusicController {
    /**
     * Passes the play resource string through sendMessage; see there for how it reaches the
     * service.
     */
    public static void playControl(Context context){
        MediaLibrary.logDebug("MusicController.PlayControl Called");
        sendMessage(context.getResources().getString(R.string.play),context);
    }

    /**
     * Picks one of three routes by the state of playPauseHandler and action. The logging here
     * reads PlayerState.songList.size(), so songList is expected to be non-null on entry.
     */
    private static void  sendMessage(String action,Context context){

        MediaLibrary.logDebug("MusicController.sendMessage Called : "+action);
        MediaLibrary.logDebug("SongList Size : " + PlayerState.songList.size());
        MediaLibrary.logDebug("Current Song Number : " + PlayerState.songPosition);
        MediaLibrary.logDebug("sendMessage.Service Running : "+MediaLibrary.isServiceRunning(AudioService.class.getName(),context));

        // With no handler, the action is not delivered; it only sets paused. The stored list and
        // position are loaded into PlayerState before the service is started.
        if (PlayerState.playPauseHandler == null){

            MediaLibrary.logDebug("PLAY_PAUSE_HANDLER is Null");

            // When no saved list is found, the method does nothing more: it changes no state and
            // starts no service.
            List<Song> songs = MediaLibrary.loadSelectedList(context);

            if (songs != null){
                // Only the pause string, compared ignoring case, leaves the restored song paused;
                // any other action, play included, clears paused.
                PlayerState.paused = context.getResources().getString(R.string.pause)
                        .equalsIgnoreCase(action);
                MediaLibrary.logDebug("After Null SongList Size : "+songs.size());

                PlayerState.songList = songs;
                int position = MediaLibrary.getSelectedPosition(context);
                // A saved position at or above the list size falls back to 0. For example, with 5
                // songs a saved 5 or 7 becomes 0 and a saved 3 is kept.
                PlayerState.songPosition = ((position < PlayerState.songList.size())?position:0);

                MediaLibrary.logDebug("After Null Song Position : "+PlayerState.songPosition);

                // A failed start is only logged; by then PlayerState already holds the restored
                // list and position.
                try {
                    Intent svc = new Intent(context, AudioService.class);
                    context.startService(svc);
                } catch (Exception e) {
                    MediaLibrary.logDebug("MusicController.PlayControl.Exception : "+e.getMessage());
                }

            }

        }else if (action != null){
            try {
                // The action string rides as the message object under what 0; a failure to send is
                // logged, not rethrown.
                PlayerState.playPauseHandler.sendMessage(PlayerState.playPauseHandler.obtainMessage(0, action));
            } catch (Exception e) {
                MediaLibrary.logDebug("MusicController.PlayControl.Exception : "+e.getMessage());
            }
        }else {
            // A null action with a handler present only starts the service and leaves PlayerState
            // as it is.
            Intent svc = new Intent(context, AudioService.class);
            context.startService(svc);
        }

    }

    /**
     * Same path as playControl, but with the pause action string. With no handler, the service
     * starts with the restored song prepared and paused.
     */
    public static void pauseControl(Context context){
        MediaLibrary.logDebug("MusicController.PauseControl Called");
        sendMessage(context.getResources().getString(R.string.pause),context);
    }

    /**
     * Moves to the next song, wrapping from the last to the first, and always clears paused before
     * anything else.
     */
    public static void nextControl(Context context){
        MediaLibrary.logDebug("MusicController.nextControl Called");
        boolean isRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(), context);
        PlayerState.paused = false;
        // When the service is not running, it is started and the method calls itself, so the
        // running check and the whole step run again instead of the position moving here.
        if (!isRunning){

            Intent svc = new Intent(context,AudioService.class);
            context.startService(svc);

            nextControl(context);

        }else {

            MediaLibrary.logDebug("SongList Size : " + PlayerState.songList.size());
            MediaLibrary.logDebug("Current Song Number : " + PlayerState.songPosition);
            MediaLibrary.logDebug("sendMessage.Service Running : " + isRunning);

            if (!isRunning){

                Intent svc = new Intent(context,AudioService.class);
                context.startService(svc);

                nextControl(context);

            }else if (PlayerState.songChangeHandler == null){

                // The service is up but has no song-change handler, so the saved list is restored
                // and advanced, and the service is started.
                MediaLibrary.logDebug("SONG_CHANGE_HANDLER is Null");

                List<Song> songs = MediaLibrary.loadSelectedList(context);

                if (songs != null){

                    MediaLibrary.logDebug("After Null SongList Size : "+songs.size());

                    PlayerState.songList = songs;
                    int position = MediaLibrary.getSelectedPosition(context);

                    // Here a saved position equal to the size is kept and left to the wrap below.
                    // With 5 songs, a saved 2 becomes 3, a saved 4 or 5 becomes 0, and a saved 9
                    // becomes 0 and then 1.
                    PlayerState.songPosition = ((position > PlayerState.songList.size())?0:position);

                    if (PlayerState.songPosition < (PlayerState.songList.size() - 1)) {
                        PlayerState.songPosition++;
                    } else {
                        PlayerState.songPosition = 0;
                    }

                    MediaLibrary.logDebug("After Null Song Position : "+PlayerState.songPosition);

                    Intent svc = new Intent(context,AudioService.class);
                    context.startService(svc);

                }

            }else if (PlayerState.songList.size() > 0){

                // Wraps at the end: with 5 songs, position 3 becomes 4 and position 4 becomes 0.
                if (PlayerState.songPosition < (PlayerState.songList.size() - 1)){

                    PlayerState.songPosition++;

                    // The message carries no data, so the new index exists only in
                    // PlayerState.songPosition, set above; if obtainMessage returns null the
                    // service is started instead.
                    if (PlayerState.songChangeHandler.obtainMessage() != null) {

                        PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                    }else {

                        Intent svc = new Intent(context,AudioService.class);
                        context.startService(svc);

                    }
                }else {
                    PlayerState.songPosition = 0;
                    if (PlayerState.songChangeHandler.obtainMessage() != null) {

                        PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                    }else {

                        Intent svc = new Intent(context,AudioService.class);
                        context.startService(svc);

                    }
                }

            }else {

                // The list is empty but the handler exists: the saved list is reloaded and
                // advanced as in the no-handler branch, then the handler is signalled.
                List<Song> songs = MediaLibrary.loadSelectedList(context);

                if (songs != null) {

                    MediaLibrary.logDebug("After Null SongList Size : "+songs.size());

                    PlayerState.songList = songs;
                    int position = MediaLibrary.getSelectedPosition(context);
                    PlayerState.songPosition = ((position > PlayerState.songList.size())?0:position);

                    if (PlayerState.songPosition < (PlayerState.songList.size() - 1)) {
                        PlayerState.songPosition++;
                    } else {
                        PlayerState.songPosition = 0;
                    }

                    MediaLibrary.logDebug("After Null Song Position : "+PlayerState.songPosition);

                    if (PlayerState.songChangeHandler.obtainMessage() != null) {

                        PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());

                    }else {

                        Intent svc = new Intent(context, AudioService.class);
                        context.startService(svc);

                    }
                }
            }
        }
    }

    /**
     * Steps back one song, wrapping from the first to the last, and clears paused; a stopped
     * service is started and the method recurses, as in nextControl.
     */
    public static void previousControl(Context context){
        MediaLibrary.logDebug("MusicController.previousControl Called");
        boolean isRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(),context);
        MediaLibrary.logDebug("SongList Size : "+PlayerState.songList.size());
        MediaLibrary.logDebug("Current Song Number : "+PlayerState.songPosition);
        MediaLibrary.logDebug("sendMessage.Service Running : "+isRunning);

        PlayerState.paused = false;

        if (!isRunning){

            Intent svc = new Intent(context,AudioService.class);
            context.startService(svc);

            previousControl(context);

        }else if (PlayerState.songChangeHandler == null){

            MediaLibrary.logDebug("SONG_CHANGE_HANDLER is Null");

            List<Song> songs = MediaLibrary.loadSelectedList(context);

            if (songs != null){

                MediaLibrary.logDebug("After Null SongList Size : "+songs.size());

                PlayerState.songList = songs;
                int position = MediaLibrary.getSelectedPosition(context);

                // Positions up to and including the size are kept and larger ones reset to 0, then
                // the step back applies. With 5 songs, a saved 3 becomes 2, a saved 5 becomes 4,
                // and a saved 0 or 9 becomes 4, the last index.
                PlayerState.songPosition = ((position <= PlayerState.songList.size())?position:0);

                if (PlayerState.songPosition > 0) {
                    PlayerState.songPosition--;
                } else {
                    PlayerState.songPosition = PlayerState.songList.size() - 1;
                }

                MediaLibrary.logDebug("After Null Song Position : "+PlayerState.songPosition);

                Intent svc = new Intent(context,AudioService.class);
                context.startService(svc);

            }

        }else if (PlayerState.songList.size() > 0){

            if (PlayerState.songPosition > 0){

                PlayerState.songPosition--;

                if (PlayerState.songChangeHandler.obtainMessage() != null) {

                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                }else {

                    Intent svc = new Intent(context,AudioService.class);
                    context.startService(svc);

                }

            }else {

                // From the first song, previous goes to the last: with 5 songs, 0 becomes 4.
                PlayerState.songPosition = PlayerState.songList.size()-1;
                if (PlayerState.songChangeHandler.obtainMessage() != null) {

                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage() );

                }else {

                    // Unlike the other fallbacks in this class, this one stops the service before
                    // starting it again.
                    Intent svc = new Intent(context,AudioService.class);
                    context.stopService(svc);
                    context.startService(svc);

                }
            }

        }else {

            // The list is empty but the handler exists: the saved list is restored, stepped back
            // from the saved position, and the handler is signalled.
            List<Song> songs = MediaLibrary.loadSelectedList(context);

            if (songs != null) {

                MediaLibrary.logDebug("After Null SongList Size : "+songs.size());

                PlayerState.songList = songs;
                int position = MediaLibrary.getSelectedPosition(context);
                PlayerState.songPosition = ((position <= PlayerState.songList.size())?position:0);

                if (PlayerState.songPosition > 0) {
                    PlayerState.songPosition--;
                } else {
                    PlayerState.songPosition = PlayerState.songList.size() - 1;
                }

                MediaLibrary.logDebug("After Null Song Position : "+PlayerState.songPosition);

                if (PlayerState.songChangeHandler.obtainMessage() != null) {

                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());

                }else {

                    Intent svc = new Intent(context, AudioService.class);
                    context.startService(svc);

                }
            }
        }
    }
}
