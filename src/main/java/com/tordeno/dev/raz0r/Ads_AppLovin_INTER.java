/*
 * Adapts an AppLovin interstitial to AdvertBase around a single cached ad. CacheAd asks the ad
 * service for the next interstitial unless an ad is cached or a load is pending. adReceived stores
 * the ad, and ShowAd renders it in a new dialog and reports InterstitialStarted. The hidden,
 * declined and reward-failure callbacks all lead to AdvertsDone, which drops the cached ad and
 * reports InterstitialFinished only if a show was started. Nothing caches again automatically.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class Ads_AppLovin_INTER implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AdvertController.AdvertBase {

	/* AppLovin */
	private AppLovinAd cachedAd=null;
	private AppLovinSdk sdkInstance=null;
	private boolean AdvertStarted=false;
	/**
	 * This is true while a load request is outstanding and stops duplicate requests. adReceived,
	 * failedToReceiveAd, AdvertsDone and onDestroy clear it.
	 */
	private boolean CachingAdverts=false;
	private String CustomID = "1";
	
	public Ads_AppLovin_INTER(Activity parent) {
        sdkInstance = AppLovinSdk.getInstance(parent);
	}
	
	@Override
	public boolean CacheAd(Activity parent) {
		// The activity is not needed, since loading goes through the SDK instance taken in the
		// constructor.
		return CacheAd();
	}

	private boolean CacheAd() {
		if (cachedAd==null) {
			if (CachingAdverts==false) {
				CachingAdverts=true;
				sdkInstance.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
				Debug("Interstitial CacheAd started caching INTER");
			}
		} else {
			Debug("Interstitial CacheAd Already have one cached. INTER");
		}
		
		// The method returns true even when no request was issued because an ad is cached or a
		// load is pending.
		return true;
	}
	
	@Override
	public boolean CanDoAd(Activity parent) {
		if (cachedAd!=null)
			return true;
		else
			return false;
	}

	@Override
	public boolean ShowAd(Activity parent) {
		boolean ret=false;

		if (cachedAd==null) {
			Debug("Interstitial ShowAd cachedAd == NULL");
		} else {
			Debug("Interstitial ShowAd Showing");
			// Each showing gets a new dialog with this object as its display listener, so adHidden
			// ends the showing. cachedAd stays set until then, so CanDoAd keeps returning true
			// while the ad is on screen.
			AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdkInstance, parent);
			adDialog.setAdDisplayListener(this);
			adDialog.showAndRender(cachedAd);
			// AdvertStarted pairs this InterstitialStarted with at most one InterstitialFinished
			// from AdvertsDone.
			AdvertStarted=true;
        	RazorNativeActivity.advertController.InterstitialStarted(1);
			ret=true;
		}
		
		return ret;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		CustomID=ID;
		// nothing atm.
		return true;
	}

	@Override
	public void onPause(Activity parent) {
	}

	@Override
	public void onResume(Activity parent) {
	}

	@Override
	public void onStart(Activity parent) {}

	@Override
	public void onStop(Activity parent) {}

	@Override
	public void onDestroy(Activity parent) {
		// Clearing both flags lets a later CacheAd issue a fresh request even if a load was
		// pending.
		cachedAd=null;
		CachingAdverts=false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void adClicked(AppLovinAd ad) {}

	@Override
	public void adDisplayed(AppLovinAd ad) {}

	@Override
	public void adHidden(AppLovinAd ad) {
		AdvertsDone();
	}

	@Override
	public void adReceived(AppLovinAd ad) {
		cachedAd = ad;
		CachingAdverts=false;
		Debug("Interstitial cached Advert recived");
	}


	@Override
	public void failedToReceiveAd(int code) {
		// something went wrong finding the ad, just jump out and do nothing
		cachedAd = null;
		CachingAdverts=false;
		Debug("Interstitial cached Advert failed");
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad) {
		AdvertsDone();
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response) {
		AdvertsDone();
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response) {
		AdvertsDone();
	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response) {}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int response) {
		AdvertsDone();
	}
	
	private void AdvertsDone() {
		// called from any app lovin method, we should now be tidied up and either ready to cache another advert, or drop out...
		CachingAdverts=false;
		cachedAd=null;
		// For example, if the user declines before any show, AdvertStarted is false, so only the
		// log line runs and the controller hears nothing.
		if (AdvertStarted) {
			Debug("Ads_InterstitialFinished");
        	RazorNativeActivity.advertController.InterstitialFinished(1);
			AdvertStarted=false;
		} else {
			Debug("Interstitial AdvertsDone AdvertStarted == false");
		}
		
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("AppLovin", String.format(message, params) );
    }

}
