/*
 * One static call that hands the control to AudioManager.registerRemoteControlClient; it keeps no
 * reference and never unregisters.
 */
package playlist.player.free.music.freemusicplayer.remote;

import android.media.AudioManager;

/**
 * Registers the remote control with the audio manager.
 */
public class RemoteControlRegistrar {

    public static void register(AudioManager audioManager, RemoteControl control) {
        audioManager.registerRemoteControlClient(control);
    }
}
