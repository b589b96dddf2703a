/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, AdMob; not served on Maven
 * Central): a banner view. There is no ad server here, so every load fails through
 * onAdFailedToLoad, posted to the main looper like the SDK's own callbacks, and the view stays
 * empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // The unit names an ad on the server, and there is none here.
    }

    public void setAdSize(AdSize adSize) {
        // No ad is ever loaded, so the view keeps no size (see onMeasure).
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Delivered later, to whatever listener is set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void pause() {
        // No ad is shown, so nothing runs that could be paused.
    }

    public void resume() {
        // No ad is shown, so nothing runs that could be resumed.
    }

    public void destroy() {
        // A destroyed view reports nothing more.
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever loaded, so the view takes no space.
        setMeasuredDimension(0, 0);
    }
}
