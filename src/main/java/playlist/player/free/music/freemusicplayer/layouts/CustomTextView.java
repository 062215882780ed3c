/*
 * Sets a custom typeface on text views: every constructor calls applyTypeface, so each instance
 * draws its text in the bundled asset font in bold, whether it was built in code or inflated from
 * layout XML.
 */
package playlist.player.free.music.freemusicplayer.layouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    public void applyTypeface() {
        // A new Typeface is loaded from the app's assets on every call, once per view instance.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "Lionelofparis.ttf");

        setTypeface(type, Typeface.BOLD);
    }
}
