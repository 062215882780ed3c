/*
 * Shows a spinner in an untitled dialog that neither back nor outside taps can dismiss, so whoever
 * shows it must dismiss it.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a delete task runs. The user can't cancel it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
