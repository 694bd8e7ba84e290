// Stand-in for the AdColony SDK, an ad service not served here: a rewarded video of a configured zone, ready while the app runs; shown, it starts, plays
// to its end later, and earns its reward.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public final class AdColonyV4VCAd extends AdColonyAd {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private AdColonyAdListener listener = null;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isReady() {
        return AdColony.zones.contains(zoneId) && !AdColony.paused && !shown;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (!isReady()) {
            listener.onAdColonyAdAttemptFinished(this);
            return;
        }
        shown = true;
        listener.onAdColonyAdStarted(this);
        final AdColonyV4VCReward reward = new AdColonyV4VCReward(zoneId, AdColony.customId);
        mainThread.post(() -> {
            for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners) {
                v4vc.onAdColonyV4VCReward(reward);
            }
            listener.onAdColonyAdAttemptFinished(this);
        });
    }
}
