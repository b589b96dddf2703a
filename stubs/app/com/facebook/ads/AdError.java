/*
 * Stand-in for com.facebook.ads.AdError (Facebook Audience Network SDK; not served on Maven Central): why an ad did not load.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
