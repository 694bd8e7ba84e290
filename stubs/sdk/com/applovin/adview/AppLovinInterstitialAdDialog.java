// Stand-in for the AppLovin SDK, an ad service not served here: shows a loaded interstitial, which the player hides later.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public final class AppLovinInterstitialAdDialog {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener displayListener = null;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        displayListener.adDisplayed(ad);
        mainThread.post(() -> displayListener.adHidden(ad));
    }
}
