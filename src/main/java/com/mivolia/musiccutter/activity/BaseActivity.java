/*
 * Base screen for the app's activities. It keeps the screen on and binds annotated view fields as
 * soon as a layout is set. It forwards resume, pause and destroy to an optional banner view with
 * the id banner_ads. Subclasses call setContentView in onCreate so the binding runs, and may call
 * applyStatusBarColor after that.
 */
package com.mivolia.musiccutter.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.ads.BannerAds;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Null when the current layout has no banner_ads view, which is why every lifecycle hook
     * checks it first.
     */
    @BindView(R.id.banner_ads)
    @Nullable BannerAds mBannerAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Always keep screen on while using application
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mBannerAds != null) mBannerAds.resume();
    }

    @Override
    protected void onPause()
    {
        if (mBannerAds != null) mBannerAds.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (mBannerAds != null) mBannerAds.destroy();
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        super.setContentView(layoutResID);
        // Binding right after inflation fills the subclass's @BindView fields, so they stay null
        // until setContentView has been called.
        ButterKnife.bind(this);
    }

    protected void applyStatusBarColor()
    {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }
}
