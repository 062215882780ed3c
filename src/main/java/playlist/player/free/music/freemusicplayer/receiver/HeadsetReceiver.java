/*
 * Handles headset plug broadcasts to resume playback. When a headset is plugged in, it calls the
 * music controller's play only if the audio service is running and the last pause was recorded as
 * a system pause, so a pause the user chose is left alone.
 */
package playlist.player.free.music.freemusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        MediaLibrary.logDebug("HeadsetBroadcastReceiver.onReceive : " + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // The "state" extra is 1 when a headset is plugged in; -1 is used when the extra is
            // absent.
            int state = intent.getIntExtra("state", -1);

            switch (state) {
                case 1:
                    // Resume playback only if it was paused by the system (e.g. headset unplugged)
                    if (MediaLibrary.isServiceRunning(AudioService.class.getName(), context) && AudioService.pauseReason == AudioService.PauseReason.PAUSE_BY_SYSTEM) {
                        MusicController.playControl(context);
                    }
                    break;

                // Unplug events (state 0) and broadcasts without the extra (-1) do nothing here.
                default:
                    break;
            }
        }
    }
}
