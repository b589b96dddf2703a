/*
 * Stand-in for com.facebook.ads.AdListener (Facebook Audience Network SDK; not served on Maven Central; the SDK declares onInterstitialDismissed in
 * InterstitialAdListener, folded in here): an ad's callbacks.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
