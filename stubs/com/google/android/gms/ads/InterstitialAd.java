// Stand-in for the Google Mobile Ads InterstitialAd; it serves no ad, so every load reports a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** No ad to show, as AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The failure is reported later on the main thread, to the listener set by then.
     */
    public void loadAd(AdRequest request) {
        // adUnitId is never checked here; the real InterstitialAd throws IllegalStateException
        // when it loads without one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    /**
     * Never, as no ad is served.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing to show.
     */
    public void show() {
    }
}
