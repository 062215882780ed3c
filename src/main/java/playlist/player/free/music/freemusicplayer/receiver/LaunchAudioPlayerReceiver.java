/*
 * Brings the main activity to the front when this broadcast arrives, but only while the audio
 * service is running; otherwise it does nothing.
 */
package playlist.player.free.music.freemusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class LaunchAudioPlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (MediaLibrary.isServiceRunning(AudioService.class.getName(), context)) {
            Intent playerActivityIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context, and
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
            playerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(playerActivityIntent);
        }
    }
}
