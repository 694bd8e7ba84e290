/*
 * Adapts an AdMob interstitial to AdvertBase. GotAd, set by the load listener, is the only
 * readiness check. CacheAd posts a load to the UI thread unless an ad is already loaded, and
 * ShowAd posts the show, marks Showing and reports InterstitialStarted. Closing the ad or leaving
 * the app reports InterstitialFinished, clears GotAd and caches the next ad straight away. A
 * failed load only clears GotAd, and nothing retries until CacheAd is called again.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads_AdMob_INTER implements AdvertController.AdvertBase {

	/* AdMob */
	
	// The interstitial ad.
	private InterstitialAd interstitial;
	/**
	 * The field is static, so each new instance overwrites the unit ID for every instance. Each
	 * interstitial keeps the value it was given at construction.
	 */
	private static String AD_UNIT_ID = "INSERT_YOUR_AD_UNIT_ID_HERE";
	
	private boolean GotAd = false;
	// True from the show until the showing is reported finished.
	private boolean Showing = false;
	private String CustomID = "1";
	private Activity myparent;
	
	public Ads_AdMob_INTER(Activity parent, String adunit) {
		myparent = parent;
		AD_UNIT_ID = adunit;
		
        interstitial = new InterstitialAd(parent);
        
        // Set the ad unit ID and set the ad listener for the interstitial ad.
        interstitial.setAdUnitId(AD_UNIT_ID);
        Debug("AdMob ads added");
        interstitial.setAdListener(new AdListener() {
        	public void onAdLoaded() {
        		GotAd = true;
        		Debug("AdMob ad loaded");
        	}

        	// Closing reports the interstitial finished, then starts loading the next one, unless
        	// leaving the app already did.
        	public void onAdClosed() {
        		Debug("AdMob ad closed");
        		if (!Showing) return;
        		Showing = false;
        		RazorNativeActivity.advertController.InterstitialFinished(1);
        		// GotAd is cleared before CacheAd so that CanDoAd returns false and a fresh load
        		// is posted rather than skipped.
        		GotAd = false;
        		CacheAd(myparent);
        	}

        	public void onAdFailedToLoad(int errorCode) {
        		Debug("AdMob ad failed to load");
        		GotAd = false;
        		// An error code outside the four handled cases is logged with an empty reason.
        		Debug("onAdFailedToLoad (%s)", getErrorReason(errorCode));
        	}

        	// Leaving the app is handled the same way as closing, once per showing.
        	public void onAdLeftApplication() {
        		Debug("AdMob ad left app");
        		if (!Showing) return;
        		Showing = false;
        		RazorNativeActivity.advertController.InterstitialFinished(1);
        		GotAd = false;
        		CacheAd(myparent);
        	}

        	public void onAdOpened() {
        	}
        });
	
	}
	
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		// Only these four AdRequest codes get a label, and any other code maps to the empty
		// string.
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("AdMob", String.format(message, params) );
    }
	
	@Override
	public boolean onBackPressed() {
		Debug("AdMob back pressed");
		return false;
	}

	@Override
	public void onStart(Activity parent) {
		
	}

	@Override
	public void onStop(Activity parent) {
		
	}

	@Override
	public void onDestroy(Activity parent) {
		Debug("AdMob ad destroyed");
	}

	@Override
	public void onPause(Activity parent) {
		
	}

	@Override
	public void onResume(Activity parent) {
	}

	@Override
	public boolean CacheAd(final Activity parent) {
		boolean ok=false;
		
		Debug("AdMob IN *********************************** Caching...");
		try {
			// When an ad is loaded, no request is made and the method returns true. Otherwise the
			// load is posted and the method returns false even though a request was issued; the
			// outcome arrives later through onAdLoaded or onAdFailedToLoad.
			if (CanDoAd(parent)==true) {
				Debug("AdMob - NOT caching, already got ad.");
				ok=true;
			} else {
				parent.runOnUiThread(new Runnable() {
		            public void run() {
		            	AdRequest adRequest = new AdRequest.Builder().build();
		            	interstitial.loadAd(adRequest);
		            	Debug("AdMob - Caching...");
		        	}
				});
			}
	    } catch (Exception ex) {
	    	Debug("AdMob FAILED!!! **********"+ex.getMessage());
	    }	
			
		return ok;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		if (GotAd)
			Debug("AdMob gotad true");
		else
			Debug("AdMob gotad false");
		
		return GotAd;
	}

	@Override
	public boolean ShowAd(final Activity parent) {
		boolean ret = false;
		Debug("AdMob:SHOWAD");
		// The readiness check happens here on the caller's thread, before the show is posted.
		if (CanDoAd(parent)==false) {
			Debug("AdMob:no can do");
		} else {
			try {
		        parent.runOnUiThread(new Runnable() {
		            public void run() {
		            	Debug("AdMob:reallySHOWAD");
		            	// Showing and InterstitialStarted are set only after show runs on the UI
		            	// thread. The catch below sees only failures to post, not exceptions from
		            	// show itself.
		            	interstitial.show();
		            	Showing = true;
		            	RazorNativeActivity.advertController.InterstitialStarted(1);
		        	}
				});

		       
		    } catch (Exception ex) {
		    	Debug("AdMob FAILED!!! **********"+ex.getMessage());
		    }	
			
			// The method returns true as soon as the show is posted, before the UI thread has run
			// it.
			ret=true;
		}
		return ret;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		CustomID = ID;
		// nothing atm.
		return true;
	}

}
