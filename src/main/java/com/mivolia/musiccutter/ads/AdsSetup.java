/*
 * Initializes the Google Mobile Ads and StartApp SDKs with their identifiers, then turns off
 * StartApp's splash screen and automatic interstitials so StartApp shows neither of its own
 * accord.
 */
package com.mivolia.musiccutter.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdsSetup
{
	public static void initAds(@NonNull Context context)
	{
		MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");

		StartAppSDK.init(context, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();
		StartAppAd.disableAutoInterstitial();
	}
}
