// Stand-in for the Google Mobile Ads AdRequest; it carries nothing, as no ad is served.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * addTestDevice.
         */
        public Builder b(String deviceId) {
            return this;
        }

        /**
         * build.
         */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
