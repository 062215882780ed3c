/*
 * Registers three receivers in onCreate and releases them in whichever of onTaskRemoved and
 * onDestroy runs first. The later pass catches IllegalArgumentException for receivers that are
 * already unregistered.
 */
package playlist.player.free.music.freemusicplayer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import playlist.player.free.music.freemusicplayer.receiver.HeadsetReceiver;
import playlist.player.free.music.freemusicplayer.receiver.LaunchAudioPlayerReceiver;
import playlist.player.free.music.freemusicplayer.receiver.PhoneReceiver;

/**
 * Holds the phone, headset and launch receivers for the service's lifetime and unregisters them
 * when the app's task is removed or the service is destroyed.
 */
public class RemoveDataService extends Service {

    private PhoneReceiver phoneReceiver;
    private HeadsetReceiver headsetReceiver;
    private LaunchAudioPlayerReceiver launchReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        phoneReceiver = new PhoneReceiver();
        headsetReceiver = new HeadsetReceiver();
        launchReceiver = new LaunchAudioPlayerReceiver();
        // The phone receiver is registered for the SMS_RECEIVED action.
        IntentFilter phoneFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(phoneReceiver, phoneFilter);
        /* Register the headset receiver (used to manage headset plug/out) */
        IntentFilter headsetFilter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);
        // Matches the action broadcast by AudioService's notification content intent.
        IntentFilter filter = new IntentFilter(
                "playlist.player.free.music.freemusicplayer.LAUNCH_AUDIOPLAYER_ACTION");
        registerReceiver(launchReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All work happens in onCreate; START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(phoneReceiver);
            unregisterReceiver(headsetReceiver);
            unregisterReceiver(launchReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered when the task was removed.
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // Null checks skip receivers already cleared. If any unregister throws, the remaining
            // ones are skipped and all three fields are nulled.
            if (phoneReceiver != null)
                this.unregisterReceiver(phoneReceiver);
            if (headsetReceiver != null)
                this.unregisterReceiver(headsetReceiver);
            if (launchReceiver != null)
                this.unregisterReceiver(launchReceiver);
        } catch (IllegalArgumentException e) {
            phoneReceiver = null;
            headsetReceiver = null;
            launchReceiver = null;
        }
        super.onTaskRemoved(rootIntent);
    }
}
