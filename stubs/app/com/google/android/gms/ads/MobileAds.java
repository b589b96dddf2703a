/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, AdMob; not served on
 * Maven Central). There is no ad server here, so there is nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // No ad server to register with: every ad load fails on its own.
    }
}
