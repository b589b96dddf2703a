/*
 * Sets and clears BaseActivity's optional banner field; the screen-specific bindings extend this
 * class and call its constructor first.
 */
package com.mivolia.musiccutter.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.ads.BannerAds;

public class BaseActivity_ViewBinding implements Unbinder
{
    private BaseActivity target;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source)
    {
        this.target = target;

        target.mBannerAds = Utils.findOptionalViewAsType(source, R.id.banner_ads, "field 'mBannerAds'", BannerAds.class);
    }

    @Override
    public void unbind()
    {
        BaseActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBannerAds = null;
    }
}
