// Stand-in for the Google Mobile Ads AdView; it serves no ad, so every load reports a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /** No ad to show, as AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The failure is reported later on the main thread, to the listener set by then.
     */
    public void loadAd(AdRequest request) {
        // Nothing checks an ad size or unit id here; the real AdView throws IllegalStateException
        // when they are not set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
