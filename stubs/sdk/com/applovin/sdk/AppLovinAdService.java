// Stand-in for the AppLovin SDK, an ad service not served here: loads ads on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        mainThread.post(() -> listener.adReceived(new AppLovinAd(size)));
    }
}
