// Stand-in for the Google Mobile Ads AdListener; ads are not rebuilt, so only the empty callbacks remain.
package com.google.android.gms.ads;

public class AdListener {

    /**
     * The ad failed to load.
     */
    public void a(int errorCode) {
    }

    /**
     * The banner ad loaded.
     */
    public void b() {
    }

    /**
     * The interstitial ad loaded.
     */
    public void a() {
    }
}
