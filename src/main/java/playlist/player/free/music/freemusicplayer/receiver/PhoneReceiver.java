/*
 * Pauses playback when an SMS arrives and resumes it five seconds later. It acts only if the audio
 * service is running and the current pause reason is already PAUSE_BY_SYSTEM, and the delayed task
 * resumes only if the reason is still PAUSE_BY_SYSTEM, so a user pause in the meantime keeps
 * playback stopped.
 */
package playlist.player.free.music.freemusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Kept so the delayed Runnable can reach a Context after onReceive returns; each broadcast
     * overwrites it.
     */
    private Context context = null;
    private final String smsReceivedAction;

    public PhoneReceiver() {
        this.smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaLibrary.logDebug("CallReceiver.OnReceive Called");
        this.context = context;
        if (intent.getAction().equals(this.smsReceivedAction)) {
            // Both conditions must hold: if the reason is PAUSE_BY_USER, an incoming SMS neither
            // pauses nor later resumes.
            if (AudioService.pauseReason == AudioService.PauseReason.PAUSE_BY_SYSTEM && MediaLibrary.isServiceRunning(AudioService.class.getName(), this.context)) {
                MusicController.pauseControl(this.context);
                // Resume after a short delay if still paused by the system
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the 5000 ms delay expires, because the user may have
                        // paused in the meantime.
                        if (AudioService.pauseReason == AudioService.PauseReason.PAUSE_BY_SYSTEM) {
                            MusicController.playControl(PhoneReceiver.this.context);
                        }
                    }
                }, 5000);
            }
        }
    }
}
