/*
 * Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network SDK; not served on Maven Central): a full-screen ad. There is no ad server
 * here, so every load fails through onError, posted to the main looper like the SDK's own
 * callbacks, and nothing is ever loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void loadAd() {
        // Delivered later, to whatever listener is set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    /** Returns whether the ad was shown; nothing is ever loaded, so it never is. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        // A destroyed ad reports nothing more.
        adListener = null;
    }
}
