/*
 * Stand-in for com.startapp.android.publish.adsCommon.StartAppAd (StartApp SDK; not served on Maven Central): a full-screen ad. There is
 * no ad server here, so no ad is ever loaded and showAd shows nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
        // The splash ad is never shown here.
    }

    public static void disableAutoInterstitial() {
        // Automatic interstitials are never shown here.
    }

    /** Returns whether an ad is shown; with none loaded it returns false and calls nothing back. */
    public boolean showAd(AdDisplayListener adDisplayListener) {
        return false;
    }
}
