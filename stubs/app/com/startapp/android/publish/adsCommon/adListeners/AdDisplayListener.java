/*
 * Stand-in for com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener (StartApp SDK; not served on Maven Central): the
 * callbacks of a shown ad.
 */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {

    void adDisplayed(Ad ad);

    void adHidden(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
