/*
 * Stand-in for com.facebook.ads.AdView (Facebook Audience Network SDK; not served on Maven Central): a banner view. There is no ad server here, so every
 * load fails through onError, posted to the main looper like the SDK's own callbacks, and the view
 * stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Delivered later, to whatever listener is set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    @Override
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
