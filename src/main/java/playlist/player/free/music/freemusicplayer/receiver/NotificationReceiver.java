/*
 * Routes media-button key events and the app's own notification actions to the music controller.
 * Media-button events are filtered to key-down presses, and the hook and play/pause keys toggle on
 * the shared PlayerState.paused flag, starting AudioService when it is not running. The custom
 * actions map to play, pause, next, previous, a delete action that clears default preferences and
 * stops the service, and an image action that opens the main activity. User-initiated pauses set
 * AudioService.pauseReason to PAUSE_BY_USER, which keeps the headset and phone receivers from
 * resuming playback afterwards.
 */
package playlist.player.free.music.freemusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Returns the fully qualified name of the runtime class, so a subclass reports its own name.
     */
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaLibrary.logDebug("NotificationReceiver.onReceive : " + intent.getAction());
        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {

            // The running check is made once and reused by both toggle keys below.
            boolean serviceRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(), context);

            // Media-button broadcasts without a KEY_EVENT extra fall into this empty branch and
            // are ignored.
            if (intent == null || intent.getExtras() == null || intent.getExtras().get("android.intent.extra.KEY_EVENT") == null) {

            } else {
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
                // Only ACTION_DOWN is handled, so one press does not toggle twice on its matching
                // key-up.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {

                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            if (serviceRunning) {
                                if (!PlayerState.paused) {
                                    MusicController.pauseControl(context);
                                } else {
                                    MusicController.playControl(context);
                                }
                            } else {
                                // With the service stopped, the hook button starts it only when an
                                // activity is set and a media player exists. It then marks
                                // playback as unpaused and refreshes the buttons.
                                if (MediaLibrary.getCurrentActivity() != null && AudioService.getMediaPlayer() != null) {
                                    context.startService(new Intent(context, AudioService.class));
                                    PlayerState.paused = false;
                                    MainActivity.updateButtons();
                                }
                            }
                            break;

                        // Unlike the hook key, this path records PAUSE_BY_USER before pausing, so
                        // a later headset plug or SMS will not resume playback.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (serviceRunning) {
                                if (!PlayerState.paused) {
                                    AudioService.pauseReason = AudioService.PauseReason.PAUSE_BY_USER;
                                    MusicController.pauseControl(context);
                                } else {
                                    MusicController.playControl(context);
                                }
                            } else {
                                // With the service stopped, this key only starts AudioService and
                                // does not change PlayerState.paused.
                                context.startService(new Intent(context, AudioService.class));
                            }
                            break;

                        // Next and previous go to the controller whether or not the service is
                        // running.
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            MusicController.nextControl(context);
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            MusicController.previousControl(context);
                            break;

                        default:
                            break;
                    }
                }
            }
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.play")) {
            MusicController.playControl(context);
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.pause")) {
            MusicController.pauseControl(context);
            // The reason is written after pauseControl, so it is the value left in place for the
            // other receivers to read.
            AudioService.pauseReason = AudioService.PauseReason.PAUSE_BY_USER;
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.next")) {
            MusicController.nextControl(context);
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.previous")) {
            MusicController.previousControl(context);
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.delete")) {
            // Closes the notification shade before tearing down playback.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            // All default shared preferences are wiped, then "from_user" is written back as false;
            // commit saves synchronously.
            sharedPrefEditor.clear();
            sharedPrefEditor.putBoolean("from_user", false);
            sharedPrefEditor.commit();
            // Playback is paused before the service is stopped.
            MusicController.pauseControl(context);
            context.stopService(new Intent(context, AudioService.class));
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.previous")) {
            MusicController.previousControl(context);
        } else if (intent.getAction().equals("playlist.player.free.music.freemusicplayer.image")) {
            // As with delete, the shade is closed first, then the main activity is started in a
            // new task.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);
        }
    }
}
