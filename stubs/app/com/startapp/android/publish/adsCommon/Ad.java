/*
 * Stand-in for com.startapp.android.publish.adsCommon.Ad (StartApp SDK; not served on Maven Central): the base of StartApp's ads.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public abstract class Ad {

    protected final Context context;

    public Ad(Context context) {
        this.context = context;
    }
}
