// Stand-in for the AppLovin SDK, an ad service not served here: a rewarded video that loads when asked and, once shown, plays to its end.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/**
 * Keeps one ad loaded through the shared SDK; show, if one is loaded, uses it up and always
 * reports a full view and a verified reward, unlike AppLovin, where a reward can be rejected or
 * declined.
 */
public final class AppLovinIncentivizedInterstitial {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private AppLovinAd loadedAd = null;
    private String userIdentifier = null;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                listener.adReceived(ad);
            }

            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        mainThread.post(() -> {
            playbackListener.videoPlaybackEnded(ad, 100.0, true);
            rewardListener.userRewardVerified(ad, Collections.singletonMap("user_id", userIdentifier));
            displayListener.adHidden(ad);
        });
    }
}
