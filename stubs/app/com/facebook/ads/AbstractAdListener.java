/*
 * Stand-in for com.facebook.ads.AbstractAdListener (Facebook Audience Network SDK; not served on Maven Central): an AdListener whose callbacks do
 * nothing unless overridden.
 */
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }
}
