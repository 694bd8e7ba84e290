/*
 * Adapts the AdColony rewarded-video SDK to AdvertBase. The constructor configures the SDK on the
 * UI thread and registers this object for reward callbacks. CacheAd creates the zone's ad object,
 * and CanDoAd and ShowAd depend on that object being ready. The attempt-finished callback clears
 * the object and reports the outcome to the shared advertController, so CacheAd must run again
 * before the next show. AdColonyRunning keeps pause and resume away from the SDK until configure
 * has run.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class Ads_AdColony implements AdColonyAdListener, AdColonyV4VCListener, AdvertController.AdvertBase {

	private AdColonyV4VCAd currentAdColonyV4VCAd = null;
	/**
	 * This is set only on the UI thread, after configure and listener registration have finished.
	 */
	private boolean AdColonyRunning = false;
	private String CustomID = "";
	private Activity mainActivity = null;
	
	private final String AdColonyAppID;
	private final String AdColonyZoneID;
	
	public Ads_AdColony(Activity parent, String AppID, String ZoneID,String newCustomID) {
		mainActivity = parent;
		AdColonyAppID = AppID;
		AdColonyZoneID = ZoneID;
		CustomID = newCustomID;
		
		// ADCOLONY
		// NB do the configure on the UI thread.
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
        		AdColony.setCustomID(CustomID);
        		AdColony.configure(mainActivity, "version=1.0,store:google", AdColonyAppID, AdColonyZoneID);
        		AdColony.addV4VCListener(Ads_AdColony.this);
        		AdColonyRunning = true;
        	}
		});
	}
	
	@Override
	public boolean CacheAd(Activity parent) {
		// At most one ad object exists at a time, and repeated calls reuse it until
		// onAdColonyAdAttemptFinished clears it. The method returns true whether or not a new
		// object was made.
		if (currentAdColonyV4VCAd == null)
			currentAdColonyV4VCAd = new AdColonyV4VCAd(AdColonyZoneID);
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		boolean ret = false;
		try {
			if (currentAdColonyV4VCAd!=null)
				ret = currentAdColonyV4VCAd.isReady();
			
		} catch(Exception e) {
			// An exception from isReady is logged and reported as not ready.
			RazorNativeActivity.Debug("AdColony:FAILED"+e.getMessage());
		}
		return ret;
	}

	@Override
	public boolean ShowAd(Activity parent) {
		boolean ret = false;
		
		if (currentAdColonyV4VCAd!=null) {
			if (currentAdColonyV4VCAd.isReady()) {
				RazorNativeActivity.Debug("AdColony:SHOWING AD");
				// The current CustomID is applied again just before each show, so an ID set after
				// caching still takes effect.
				AdColony.setCustomID(CustomID);
				// Attaching this object as the ad's listener is what routes the started and
				// finished callbacks below to the advert controller.
				currentAdColonyV4VCAd.withListener(this);
				currentAdColonyV4VCAd.show();
				
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		CustomID = ID;
		boolean ret=false;
		try {
			// The field takes the new ID even when the SDK call throws; only the return value
			// reports the failure.
			AdColony.setCustomID(CustomID);
			ret=true;
		} catch(Exception ex) {
			RazorNativeActivity.Debug("AdColony:SetCustomID failed - " + ex.toString());
		}
		
		return ret;
	}

	@Override
	public void onStart(Activity parent) {

	}

	@Override
	public void onStop(Activity parent) {

	}

	@Override
	public void onDestroy(Activity parent) {

	}

	@Override
	public void onPause(Activity parent) {
        if (AdColonyRunning) {
            try {
                AdColony.pause();
            } catch (Exception e) {
            	RazorNativeActivity.Debug("AdColony.pause() failed %s", e.getMessage());
            }
        }
	}

	@Override
	public void onResume(Activity parent) {
        if (AdColonyRunning) {
            // Resume uses the activity stored at construction, not the parent argument.
            AdColony.resume(mainActivity);
        }
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/*
	 ************************************************************************************************
	 * ADCOLONY
	 ************************************************************************************************
	 */

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		RazorNativeActivity.Debug("onAdColonyV4VCReward %s", reward.toString());
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		RazorNativeActivity.Debug("onAdColonyAdAttemptFinished %s", ad.toString());
		// Once the object is cleared, CanDoAd returns false until CacheAd builds a new one.
		currentAdColonyV4VCAd = null;
	    // The controller gets 1 only for an ad that was shown and not canceled; a canceled or
	    // unshown attempt reports 0.
	    if (ad.shown() && !ad.canceled()) {
	    	RazorNativeActivity.advertController.VideoFinished(1);
	    } else {
	    	RazorNativeActivity.advertController.VideoFinished(0);
	    }
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		RazorNativeActivity.Debug("onAdColonyAdStarted %s", ad.toString());
		RazorNativeActivity.advertController.VideoStarted(1);
	}

}
