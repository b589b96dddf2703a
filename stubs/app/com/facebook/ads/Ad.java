/*
 * Stand-in for com.facebook.ads.Ad (Facebook Audience Network SDK; not served on Maven Central): an ad that loads and can be destroyed.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
