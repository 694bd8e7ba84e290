/*
 * Adapts an AppLovin incentivized video to AdvertBase. The SDK's incentivized interstitial object
 * holds the loaded video, and readiness is read straight from it. CacheAd preloads through that
 * object, with CachingAdverts allowing one request at a time. ShowAd passes this object as the
 * callback target, so playback start and end report VideoStarted and VideoFinished to the shared
 * advertController. Hiding the video triggers the next preload, and the reward and quota callbacks
 * only log.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class Ads_AppLovin_VIDEO implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener, AdvertController.AdvertBase {

	/* AppLovin */
	private AppLovinIncentivizedInterstitial videoAdvert = null;
	private AppLovinSdk sdkInstance=null;
	/**
	 * This is set when a preload is issued and cleared by adReceived or failedToReceiveAd. If
	 * neither callback arrives, every later CacheAd call is skipped.
	 */
	private boolean CachingAdverts=false;
	private boolean AdvertStarted=false;
	private String CustomID="1";
	
	public Ads_AppLovin_VIDEO(Activity parent) {
		sdkInstance = AppLovinSdk.getInstance(parent);
		// One incentivized object is created per instance and reused for every preload and show.
		videoAdvert = AppLovinIncentivizedInterstitial.create(parent);
	}
	
	@Override
	public void onPause(Activity parent) {}

	@Override
	public void onResume(Activity parent) {}

	@Override
	public boolean CacheAd(Activity parent) {
		RazorNativeActivity.Debug("APPLOVING VIDEO : REQUEST CACHE");
		if (CachingAdverts==false) {
			RazorNativeActivity.Debug("APPLOVING VIDEO : REQUEST CACHE ISSUED");
			CachingAdverts=true;
			videoAdvert.preload(this);
		} else {
			RazorNativeActivity.Debug("APPLOVING VIDEO : NOT CACHEING AS ALREADEY REQUESTED VIDEO");
		}
		
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		// Readiness comes from the SDK, not from CachingAdverts, so a video loaded earlier counts
		// even while a new preload is pending.
		return videoAdvert.isAdReadyToDisplay();
	}

	@Override
	public boolean ShowAd(Activity parent) {
		boolean isReadyShown=false;
		
		if (videoAdvert.isAdReadyToDisplay()==false) {
			RazorNativeActivity.Debug("AppLovin VIDEO_ShowAd FALSE");
			isReadyShown=false;
		} else {
			RazorNativeActivity.Debug("AppLovin VIDEO_ShowAd TRUE");
			isReadyShown=true;
			AdvertStarted=true;
			// This object fills the three listener slots, and the last slot is given null.
			videoAdvert.show(parent, this, this, this, null);
		}
		
		return isReadyShown;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		CustomID = ID;
		// The ID is forwarded to the SDK as the user identifier, in addition to being stored.
		videoAdvert.setUserIdentifier(ID);
		return true;
	}

	@Override
	public void onStart(Activity parent) {}

	@Override
	public void onStop(Activity parent) {}

	@Override
	public void onDestroy(Activity parent) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void adDisplayed(AppLovinAd ad) {
		RazorNativeActivity.Debug("AppLovinad shown");
	}

	@Override
	public void adHidden(AppLovinAd ad) {
		RazorNativeActivity.Debug("AppLovinad hidden, trying to cache...");
		// CacheAd never uses its activity argument, so passing null here is harmless. The next
		// preload starts as soon as a video is hidden.
		CacheAd(null);
	}

	@Override
	public void adReceived(AppLovinAd ad) {
		CachingAdverts=false;
		RazorNativeActivity.Debug("AppLovin video adReceived %s",ad.toString());
	}

	@Override
	public void failedToReceiveAd(int code) {
		CachingAdverts=false;
		RazorNativeActivity.Debug("AppLovin video failedToReceiveAd %d (204 == no ad to send)",code);
	}

	@Override
	public void videoPlaybackBegan(AppLovinAd ad) {
		RazorNativeActivity.Debug("AppLovin video began %s",ad.toString());
		RazorNativeActivity.advertController.VideoStarted(1);
		
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
		RazorNativeActivity.Debug("AppLovin video end %s %f %s",ad.toString(), percentViewed, fullyWatched ? "TRUE":"FALSE");
		// The controller gets 1 only when the video was fully watched; any partial view reports 0
		// whatever percentViewed is.
		RazorNativeActivity.advertController.VideoFinished(fullyWatched ? 1:0);
		AdvertStarted=false;
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad) {
		RazorNativeActivity.Debug("userDeclinedToViewAd %s",ad.toString());
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response) {
		RazorNativeActivity.Debug("userOverQuota %s %s",ad.toString(),response.toString());
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response) {
		RazorNativeActivity.Debug("userRewardRejected %s %s",ad.toString(),response.toString());

	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response) {
		RazorNativeActivity.Debug("%s %s",ad.toString(),response.toString());
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int response) {
		RazorNativeActivity.Debug("validationRequestFailed %s %d",ad.toString(),response);
	}

}
