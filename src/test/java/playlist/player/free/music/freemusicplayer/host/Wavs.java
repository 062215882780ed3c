// Host's part (test code, not the app): makes small WAV files to scan. Uses only the JDK, so it also
// runs on its own: java src/test/java/playlist/player/free/music/freemusicplayer/host/Wavs.java DIR
package playlist.player.free.music.freemusicplayer.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * WAV files of silence, PCM 16-bit mono 8 kHz, laid out as DIR/ARTIST/ALBUM/TITLE.wav.
 */
public final class Wavs {

    private static final int RATE = 8000;

    private Wavs() {
    }

    public static File write(File dir, String artist, String album, String title, long durationMs)
            throws IOException {
        // An empty album makes new File(x, "") resolve to x itself, so the file lands straight in
        // the artist folder.
        File folder = new File(new File(dir, artist), album);
        folder.mkdirs();
        File file = new File(folder, title + ".wav");
        // samples = ms × 8000 / 1000, each 2 bytes. For example, 3000 ms gives 24000 samples and
        // 48000 bytes. The product is computed as a long before the int cast.
        int dataSize = (int) (durationMs * RATE / 1000) * 2;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            // The RIFF size counts everything after this field: 4 bytes for "WAVE", 24 for the fmt
            // chunk and 8 for the data header make 36, plus the data.
            writeInt(out, 36 + dataSize);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            // 16 is the size of the PCM fmt body that follows.
            writeInt(out, 16);
            writeShort(out, 1);        // PCM
            writeShort(out, 1);        // mono
            writeInt(out, RATE);       // sample rate
            // 8000 samples per second times 2 bytes per sample.
            writeInt(out, RATE * 2);   // byte rate
            writeShort(out, 2);        // block align
            writeShort(out, 16);       // bits per sample
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataSize);
            // All zero bytes, which is silence in 16-bit PCM.
            out.write(new byte[dataSize]);
        }
        return file;
    }

    /** Five songs by two artists on three albums (three folders). */
    public static void demo(File dir) throws IOException {
        // The three albums are the three folders; durations run from 3 to 7 seconds.
        write(dir, "Ada Lane", "Blue Hours", "Dawn", 3000);
        write(dir, "Ada Lane", "Blue Hours", "Harbor", 4000);
        write(dir, "Ada Lane", "Night Roads", "Lanterns", 5000);
        write(dir, "Ben Cole", "Open Sky", "Milestone", 6000);
        write(dir, "Ben Cole", "Open Sky", "Echoes", 7000);
    }

    /**
     * Little-endian, lowest byte first. OutputStream.write keeps only the low 8 bits of its
     * argument.
     */
    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    /** java Wavs.java DIR: writes the demo set into DIR. */
    public static void main(String[] args) throws IOException {
        // The default is "music", relative to the working directory.
        File dir = new File(args.length > 0 ? args[0] : "music");
        demo(dir);
        System.out.println("Wrote 5 WAV files under " + dir.getAbsolutePath());
    }
}
