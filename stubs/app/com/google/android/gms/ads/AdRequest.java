/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, AdMob; not served on
 * Maven Central): a request for one ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // No ad server here to be told which devices are test devices.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
