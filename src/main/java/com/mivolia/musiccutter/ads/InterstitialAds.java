/*
 * Shows one full-screen ad through a fallback chain and tells the caller when it is done. The
 * constructor starts an AdMob load; a failed load creates a Facebook interstitial, and a Facebook
 * error creates a StartApp ad. show() tries them in that order and shows only the first one that
 * is ready. It stores the caller's listener in a shared field that the AdMob, Facebook and
 * StartApp close callbacks all call, so the listener from the latest show() call receives the
 * completion.
 */
package com.mivolia.musiccutter.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class InterstitialAds
{
	private InterstitialAd interstitial;
	private com.facebook.ads.InterstitialAd facebookInterstitial;
	private StartAppAd startAppInterstitial;
	private OnAdFinishedListener listener;

	public InterstitialAds(@NonNull Context context)
	{
		loadAdMobInterstitial(context);
	}

	public void show(int frequency, OnAdFinishedListener adFinishedListener)
	{
		listener = adFinishedListener;
		// The listener fires here at once when the frequency check says no or no network has an ad
		// ready; when an ad is shown, it fires later from that ad's close callback.
		if (!shouldShowForFrequency(frequency) ||
				(!showAdMobIfLoaded() && !showFacebookIfLoaded() && !showStartAppIfLoaded()))
			if (listener != null) listener.onComplete();
	}

	private void loadAdMobInterstitial(@NonNull final Context context)
	{
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

		if (!interstitial.isLoading() && !interstitial.isLoaded())
		{
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			interstitial.loadAd(adRequest);
		}

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed()
			{
				if (listener != null) listener.onComplete();
				// A new AdMob object is built and loaded after each close, so the next show() has
				// an ad ready.
				loadAdMobInterstitial(context);
			}
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				loadFacebookInterstitial(context);
			}
		});
	}

	private void loadFacebookInterstitial(@NonNull final Context context)
	{
		facebookInterstitial = new com.facebook.ads.InterstitialAd(context, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
		if (!facebookInterstitial.isAdLoaded()) facebookInterstitial.loadAd();
		facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
			{
				loadStartAppInterstitial(context);
			}
			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad)
			{
				if (listener != null) listener.onComplete();
				loadFacebookInterstitial(context);
			}
		});
	}

	private void loadStartAppInterstitial(@NonNull Context context)
	{
		startAppInterstitial = new StartAppAd(context);
	}

	private boolean showAdMobIfLoaded()
	{
		if (interstitial != null && interstitial.isLoaded())
		{
			interstitial.show();
			return true;
		}
		return false;
	}

	private boolean showFacebookIfLoaded()
	{
		// show() must also succeed; a loaded ad that fails to show falls through to StartApp.
		if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && facebookInterstitial.show()) return true;
		return false;
	}

	private boolean showStartAppIfLoaded()
	{
		return startAppInterstitial != null && startAppInterstitial.showAd(new AdDisplayListener() {
			@Override
			public void adDisplayed(Ad ad)
			{

			}

			@Override
			public void adHidden(Ad ad)
			{
				if (listener != null) listener.onComplete();
			}

			@Override
			public void adClicked(Ad ad)
			{

			}

			@Override
			public void adNotDisplayed(Ad ad)
			{
				if (listener != null) listener.onComplete();
			}
		});
	}

	private boolean shouldShowForFrequency(int frequency)
	{
		// Frequency 0 always shows. Otherwise the current time in milliseconds must divide evenly
		// by it, so frequency 3 shows on roughly one call in three.
		return frequency == 0 || System.currentTimeMillis() % frequency == 0;
	}

	public interface OnAdFinishedListener
	{
		void onComplete();
	}
}
