// Host's part (test code, not the app): the phone's equalizer. Robolectric's shadow answers the
// number of bands only; this one also answers a level range, each band's centre frequency and its
// level until the app sets one. Listed in src/test/resources/robolectric.properties (shadows=).
package playlist.player.free.music.freemusicplayer.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowHostEqualizer extends ShadowEqualizer {

    /** Millibels. */
    private static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
    /** Milliherz, one per band. */
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // duplicate() leaves the caller's buffer position untouched. Native byte order matches how
        // Equalizer packs its parameter values.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        // The first int is the parameter id. For the centre frequency, the int at offset 4 is the
        // band index.
        int which = key.getInt(0);
        ByteBuffer value;
        if (which == Equalizer.PARAM_LEVEL_RANGE) {
            // Two shorts, the minimum first: from -1500 to 1500 mB, that is ±15 dB.
            value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(MIN_LEVEL).putShort(MAX_LEVEL);
        } else if (which == Equalizer.PARAM_BAND_LEVEL) {
            // Every band reads 0 mB, a flat level, until the app sets one.
            value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
        } else if (which == Equalizer.PARAM_CENTER_FREQ) {
            // For example, band 2 gives 910000 mHz, which is 910 Hz. Only indexes 0 to 4 are in
            // the table.
            value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(CENTER_FREQUENCIES[key.getInt(4)]);
        } else {
            return super.getDefaultParameter(parameter);
        }
        // The puts left the position at the end; rewinding lets the reader start at byte 0.
        value.rewind();
        return Optional.of(value);
    }
}
