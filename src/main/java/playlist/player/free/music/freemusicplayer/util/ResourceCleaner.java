/*
 * A single static hook that closes the shared playlist database; any later PlaylistDatabase call
 * reopens it lazily.
 */
package playlist.player.free.music.freemusicplayer.util;

/**
 * Releases what the main screen's session opened and no longer needs.
 */
public class ResourceCleaner {

    /**
     * Closes the playlist database; it opens again on its next use, as the service goes on
     * recording plays.
     */
    public static void release() {
        PlaylistDatabase.closeDatabase();
    }
}
