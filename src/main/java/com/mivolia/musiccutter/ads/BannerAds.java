/*
 * Shows one banner in a vertical layout through a fallback chain. An AdMob banner loads first, a
 * Facebook banner is created only when that fails, and a StartApp banner is created only when
 * Facebook reports an error. Each view is added below the earlier ones. Whichever one loads hides
 * the others through the shared view fields, which stay null until their network is tried. The
 * host calls pause and resume, which reach only the AdMob view, and destroy, which frees the AdMob
 * and Facebook views.
 */
package com.mivolia.musiccutter.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

public class BannerAds extends LinearLayout
{
	private AdView adView;
	private com.facebook.ads.AdView facebookAdView;
	private Banner startAppBanner;

	public BannerAds(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Vertical orientation stacks the fallback views under the AdMob view, and centering keeps
		// the fixed-width banners in the middle.
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		loadAdMobBanner(context);
	}

	private void loadAdMobBanner(Context context)
	{
		adView = new AdView(context);
		// Hidden until onAdLoaded, so a failed request leaves no empty slot in the layout.
		adView.setVisibility(GONE);
		adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
		adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
				adView.setVisibility(VISIBLE);
				if (facebookAdView != null) facebookAdView.setVisibility(GONE);
				if (startAppBanner != null) startAppBanner.hideBanner();
			}

			@Override
			public void onAdClosed()
			{
				// Closing the ad destroys the view and hides it, and nothing loads it again
				// afterwards.
				adView.destroy();
				adView.setVisibility(GONE);
			}

			@Override
			public void onAdFailedToLoad(final int errorCode)
			{
				// Falls back to Facebook; getContext() is the context this layout was constructed
				// with.
				loadFacebookBanner(getContext());
			}
		});

		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		adView.loadAd(adRequest);
	}

	private void loadFacebookBanner(final Context context)
	{
		facebookAdView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		addView(facebookAdView);
	   facebookAdView.setAdListener(new com.facebook.ads.AbstractAdListener() {
		   @Override
		   public void onError(Ad ad, com.facebook.ads.AdError adError)
		   {
			   // Third and last step of the chain; nothing else is tried if StartApp also fails.
			   loadStartAppBanner(context);
		   }

		   @Override
		   public void onAdLoaded(Ad ad)
		   {
			   if (adView != null) adView.setVisibility(GONE);
			   if (startAppBanner != null) startAppBanner.hideBanner();
		   }

		   @Override
		   public void onAdClicked(Ad ad)
		   {
			   ad.destroy();
		   }
	   });

	   facebookAdView.loadAd();
	}

	private void loadStartAppBanner(Context context)
	{
		startAppBanner = new Banner(context);
		addView(startAppBanner);
		startAppBanner.setBannerListener(new BannerListener() {
			@Override public void onReceiveAd(View view)
			{
				if (adView != null) adView.setVisibility(GONE);
				if (facebookAdView != null) facebookAdView.setVisibility(GONE);
			}
			@Override public void onFailedToReceiveAd(View view){}
			@Override public void onClick(View view)
			{
				startAppBanner.hideBanner();
			}
		});
	}

	public void pause()
	{
		if (adView != null)
		{
			adView.pause();
		}
	}

	public void resume()
	{
		if (adView != null)
		{
			adView.resume();
		}
	}

	public void destroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		if (facebookAdView != null)
		{
			facebookAdView.destroy();
		}
	}
}
