/*
 * Stand-in for com.startapp.android.publish.adsCommon.StartAppSDK (StartApp SDK; not served on Maven Central). There is no ad server here,
 * so there is nothing to set up.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean enableReturnAds) {
        // No ad server to register with: no StartApp ad is ever loaded or shown.
    }
}
