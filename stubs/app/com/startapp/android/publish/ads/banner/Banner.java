/*
 * Stand-in for com.startapp.android.publish.ads.banner.Banner (StartApp SDK; not served on Maven Central): a banner view. There is no ad
 * server here, so once a listener is set it gets onFailedToReceiveAd, posted to the main looper
 * like the SDK's own callbacks, and the view stays empty.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {

    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Banner.this.bannerListener != null) Banner.this.bannerListener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever loaded, so the view takes no space.
        setMeasuredDimension(0, 0);
    }
}
