/*
 * Carries one track's media fields, all fixed at construction except date. Identity rests on the
 * id alone: equals ignores every other field, and hashCode folds the 64-bit id. So a queue lookup
 * with contains or remove finds the song no matter how its other fields differ.
 */
package playlist.player.free.music.freemusicplayer.model;

/**
 * One scanned track. Song lists are stored as JSON and read back as new objects, so two songs are
 * equal when their ids are.
 */
public class Song {

    private long id;
    private String duration;
    private String artist;
    private String album;
    private String title;
    private String path;
    private String songName;
    private String size;
    private int albumId;
    private String date;

    public Song(long id, String duration, String artist, String album, String title, String path,
                String songName, String size, int albumId, String date) {
        this.id = id;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.path = path;
        this.songName = songName;
        this.size = size;
        this.albumId = albumId;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /**
     * The file's display name.
     */
    public String getSongName() {
        return songName;
    }

    public String getSize() {
        return size;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object other) {
        // Anything that is not a Song, null included, compares unequal.
        return other instanceof Song && ((Song) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does. For example, id
        // 0x100000001 gives 0x100000001 ^ 1 = 0x100000000, which narrows to 0. Equal ids always
        // hash alike.
        return (int) (id ^ (id >>> 32));
    }
}
