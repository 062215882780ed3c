// Stand-in for the Google Mobile Ads AdListener; ads are not rebuilt, so only the empty callbacks remain.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
