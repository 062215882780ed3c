/*
 * A RemoteControlClient subclass that adds no behavior and only forwards its media button intent
 * to the superclass constructor.
 */
package playlist.player.free.music.freemusicplayer.remote;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock-screen remote control: metadata, playback state and transport buttons, sent as media
 * button broadcasts through the given intent.
 */
public class RemoteControl extends RemoteControlClient {

    public RemoteControl(PendingIntent mediaButtonIntent) {
        super(mediaButtonIntent);
    }
}
