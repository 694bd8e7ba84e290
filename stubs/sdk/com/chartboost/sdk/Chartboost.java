// Stand-in for the Chartboost SDK, an ad service not served here: ads load on the main thread
// in a started session, one ad shows at a time, and the player dismisses it later or with the
// back button. Showing a location with no ad cached fails to load.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class Chartboost {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static boolean sessionStarted = false;
    private static Runnable closeShowing = null;

    /** A new session starts with no ads cached or on screen. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        onDestroy(activity);
        closeShowing = null;
        sessionStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    /** Impressions aren't drawn here, in an activity or otherwise. */
    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void setDelegate(ChartboostDelegate newDelegate) {
        delegate = newDelegate;
    }

    /** The custom id goes with rewards to the game's server, which isn't here. */
    public static void setCustomId(String id) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** The session ends with its activity, and the ads it cached go with it. */
    public static void onDestroy(Activity activity) {
        sessionStarted = false;
        interstitials.clear();
        rewardedVideos.clear();
    }

    /** Closes the ad on screen, if one is; true when it took the back press. */
    public static boolean onBackPressed() {
        if (closeShowing == null) {
            return false;
        }
        closeShowing.run();
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        load(interstitials, location, () -> delegate.didCacheInterstitial(location), error -> delegate.didFailToLoadInterstitial(location, error));
    }

    public static void showInterstitial(final String location) {
        show(interstitials, location, error -> delegate.didFailToLoadInterstitial(location, error), () -> {}, () -> delegate.didDismissInterstitial(location));
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(final String location) {
        load(rewardedVideos, location, () -> delegate.didCacheRewardedVideo(location), error -> delegate.didFailToLoadRewardedVideo(location, error));
    }

    /** A video played to its end earns one reward. */
    public static void showRewardedVideo(final String location) {
        if (!rewardedVideos.contains(location) || delegate.shouldDisplayRewardedVideo(location)) {
            show(rewardedVideos, location, error -> delegate.didFailToLoadRewardedVideo(location, error),
                    () -> delegate.didCompleteRewardedVideo(location, 1), () -> delegate.didDismissRewardedVideo(location));
        }
    }

    private static void load(final Set<String> ads, final String location, final Runnable cached, final Consumer<CBError.CBImpressionError> failed) {
        mainThread.post(() -> {
            if (sessionStarted) {
                ads.add(location);
                cached.run();
            } else {
                failed.accept(CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }

    /** Puts a cached ad on screen, unless one is there: it runs to its end later, unless the back button closes it first. */
    private static void show(Set<String> ads, String location, final Consumer<CBError.CBImpressionError> failed, final Runnable ended, final Runnable closed) {
        if (!ads.contains(location)) {
            mainThread.post(() -> failed.accept(CBError.CBImpressionError.NO_AD_FOUND));
            return;
        }
        if (closeShowing != null) {
            return;
        }
        ads.remove(location);
        final Runnable toTheEnd = () -> {
            closeShowing = null;
            ended.run();
            closed.run();
        };
        closeShowing = () -> {
            mainThread.removeCallbacks(toTheEnd);
            closeShowing = null;
            closed.run();
        };
        mainThread.post(toTheEnd);
    }
}
