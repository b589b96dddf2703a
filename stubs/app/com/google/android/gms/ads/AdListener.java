/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, AdMob; not served on
 * Maven Central): the ad's callbacks, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
