package com.tordeno.dev.raz0r;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the interstitial and rewarded-video adverts the game chooses, runs them for the engine,
 * hands the activity's life to each advert made, and reports their results to the engine.
 */
public class AdvertController
{
	public interface AdvertBase
	{
		boolean CacheAd(Activity parent);
		boolean CanDoAd(Activity parent);
		boolean ShowAd(Activity parent);
		boolean SetCustomID(Activity parent, String ID);
		void onStart(Activity parent);
		void onStop(Activity parent);
		void onDestroy(Activity parent);
		void onPause(Activity parent);
		void onResume(Activity parent);
		boolean onBackPressed();
	}

	public static final int NETWORK_ADMOB = 1;
	public static final int NETWORK_APPLOVIN = 2;
	public static final int NETWORK_CHARTBOOST = 3;
	public static final int NETWORK_ADCOLONY = 4;

	private final Activity activity;
	private AdvertBase interstitial = null;
	private AdvertBase video = null;
	// Chartboost has a single delegate, so one Ads_ChartBoost serves both kinds of advert.
	private Ads_ChartBoost chartBoost = null;
	private final Set<AdvertBase> adverts = new LinkedHashSet<AdvertBase>();

	// Native callbacks
	public native void VideoStarted(int result);
	public native void VideoFinished(int result);
	public native void InterstitialStarted(int result);
	public native void InterstitialFinished(int result);

	public AdvertController(Activity parent)
	{
		activity = parent;
	}

	private Ads_ChartBoost ChartBoost(String appID, String appSignature)
	{
		if (chartBoost == null)
		{
			chartBoost = new Ads_ChartBoost(activity, appID, appSignature);
			adverts.add(chartBoost);
		}
		return chartBoost;
	}

	/**
	 * id is AdMob's ad unit, or Chartboost's app id with signature; AppLovin takes neither.
	 * Returns false for a network that has no interstitials.
	 */
	public boolean SetInterstitialNetwork(int network, String id, String signature)
	{
		switch (network)
		{
		case NETWORK_ADMOB:
			interstitial = new Ads_AdMob_INTER(activity, id);
			break;
		case NETWORK_APPLOVIN:
			interstitial = new Ads_AppLovin_INTER(activity);
			break;
		case NETWORK_CHARTBOOST:
			interstitial = ChartBoost(id, signature);
			break;
		default:
			return false;
		}
		adverts.add(interstitial);
		return true;
	}

	/**
	 * id and zoneOrSignature are AdColony's app and zone ids, or Chartboost's app id and
	 * signature; AppLovin takes neither. Returns false for a network that has no rewarded videos.
	 */
	public boolean SetVideoNetwork(int network, String id, String zoneOrSignature, String customID)
	{
		switch (network)
		{
		case NETWORK_ADCOLONY:
			video = new Ads_AdColony(activity, id, zoneOrSignature, customID);
			break;
		case NETWORK_APPLOVIN:
			video = new Ads_AppLovin_VIDEO(activity);
			break;
		case NETWORK_CHARTBOOST:
			video = ChartBoost(id, zoneOrSignature).VideoAdverts;
			break;
		default:
			return false;
		}
		adverts.add(video);
		return SetVideoCustomID(customID);
	}

	public boolean CacheInterstitial()
	{
		return interstitial != null && interstitial.CacheAd(activity);
	}

	public boolean CanShowInterstitial()
	{
		return interstitial != null && interstitial.CanDoAd(activity);
	}

	public boolean ShowInterstitial()
	{
		return interstitial != null && interstitial.ShowAd(activity);
	}

	public boolean CacheVideo()
	{
		return video != null && video.CacheAd(activity);
	}

	public boolean CanShowVideo()
	{
		return video != null && video.CanDoAd(activity);
	}

	public boolean ShowVideo()
	{
		return video != null && video.ShowAd(activity);
	}

	public boolean SetVideoCustomID(String customID)
	{
		return video != null && video.SetCustomID(activity, customID);
	}

	public void onStart(Activity parent)
	{
		for (AdvertBase advert : adverts)
			advert.onStart(parent);
	}

	public void onStop(Activity parent)
	{
		for (AdvertBase advert : adverts)
			advert.onStop(parent);
	}

	public void onPause(Activity parent)
	{
		for (AdvertBase advert : adverts)
			advert.onPause(parent);
	}

	public void onResume(Activity parent)
	{
		for (AdvertBase advert : adverts)
			advert.onResume(parent);
	}

	public void onDestroy(Activity parent)
	{
		for (AdvertBase advert : adverts)
			advert.onDestroy(parent);
	}

	/**
	 * true when an advert took the back press.
	 */
	public boolean onBackPressed()
	{
		boolean taken = false;
		for (AdvertBase advert : adverts)
			taken |= advert.onBackPressed();
		return taken;
	}
}
