// Stand-in for the Google Mobile Ads AdRequest; it carries nothing, as no ad is served.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The device id is dropped here; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
