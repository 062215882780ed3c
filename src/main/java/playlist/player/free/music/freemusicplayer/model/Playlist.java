/*
 * Pairs a playlist's row id, fixed at construction, with a name that setName can change. The
 * object is a plain holder with no link to the database.
 */
package playlist.player.free.music.freemusicplayer.model;

/**
 * A saved playlist: its row id in PlayListNameTable and its name.
 */
public class Playlist {

    private int id;
    private String name;

    public Playlist(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
