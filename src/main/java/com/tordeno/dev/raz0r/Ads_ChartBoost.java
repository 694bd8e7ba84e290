/*
 * Wraps the Chartboost SDK as two ad providers behind AdvertController.AdvertBase: the outer
 * object serves interstitials and is also the SDK delegate, so every callback lands here,
 * including rewarded-video ones, which it forwards into the inner VideoAdverts object. Each
 * provider keeps a caching flag that is set when a cache request is made and cleared by the cached
 * or load-failure callback, and ShowAd refuses while it is set. A show sets a showing flag and
 * reports the start to RazorNativeActivity.advertController, and dismissal or failure callbacks
 * report the finish through AdvertDone. The constructor must run first, since it starts the SDK
 * and registers the delegate.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class Ads_ChartBoost extends ChartboostDelegate implements AdvertController.AdvertBase {
    /**
     * Location keys passed to every SDK call, so interstitials and rewarded videos are cached,
     * checked and shown separately.
     */
    private static final String INTER_LOCATION = "inter";
    private static final String VIDEO_LOCATION = "video";
    /**
     * True between a cache request and its cached or failed callback; while set, CacheAd sends no
     * new request and ShowAd returns false.
     */
    private boolean CachingInterAdverts = false;
    /**
     * True from ShowAd's InterstitialStarted until the showing is reported finished.
     */
    private boolean ShowingInterAdvert = false;
    /**
     * Kept by SetCustomID; only the video object's SetCustomID passes an id on to the SDK.
     */
    private String CustomID = "1";
    /**
     * Inner-class instance tied to this delegate; the callbacks below read and write its private
     * flags directly.
     */
    public Ads_ChartBoost_VIDEO VideoAdverts = new Ads_ChartBoost_VIDEO();

    /**
     * Starts the SDK with the app credentials, turns on activity-based impressions, registers this
     * object for all ad callbacks, then forwards onCreate.
     */
    public Ads_ChartBoost(Activity activity, String appID, String appSignature) {
        Chartboost.startWithAppId(activity, appID, appSignature);
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.setDelegate(this);
        Chartboost.onCreate(activity);
    }

    /**
     * Every interstitial outcome, including a load failure, clears the pending-cache flag; a
     * started showing is reported finished once, with result 1.
     */
    private void AdvertDone(int result) {
        this.CachingInterAdverts = false;
        if (this.ShowingInterAdvert) {
            this.ShowingInterAdvert = false;
            RazorNativeActivity.advertController.InterstitialFinished(result);
        }
    }

    /**
     * Formats msg with args through String.format and logs it under the Chartboost tag.
     */
    private void Debug(String msg, Object... args) {
        RazorNativeActivity.DebugID("Chartboost", String.format(msg, args));
    }

    public boolean SetCustomID(Activity activity, String customID) {
        this.CustomID = customID;
        return true;
    }

    public boolean CacheAd(Activity activity) {
        return CacheAd();
    }

    /**
     * Requests an interstitial only when none is cached and none is pending; returns true even
     * when nothing was requested, and false only if an SDK call throws.
     */
    private boolean CacheAd() {
        try {
            if (!this.CachingInterAdverts && !Chartboost.hasInterstitial(INTER_LOCATION)) {
                Debug("Ads_ChartBoost caching interstitial");
                Chartboost.cacheInterstitial(INTER_LOCATION);
                this.CachingInterAdverts = true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An SDK exception counts as no interstitial available.
     */
    public boolean CanDoAd(Activity activity) {
        try {
            return Chartboost.hasInterstitial(INTER_LOCATION);
        } catch (Exception e) {
            Debug("ChartBoost_isVideoAvailable() failed, " + e.getMessage());
            return false;
        }
    }

    /**
     * Shows without checking hasInterstitial; the showing flag and start report come after the
     * show call, so a throwing show reports nothing and returns false.
     */
    public boolean ShowAd(Activity activity) {
        try {
            if (this.CachingInterAdverts) {
                return false;
            }
            Chartboost.showInterstitial(INTER_LOCATION);
            this.ShowingInterAdvert = true;
            RazorNativeActivity.advertController.InterstitialStarted(1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ends the pending request, which lets ShowAd proceed.
     */
    public void didCacheInterstitial(String location) {
        this.CachingInterAdverts = false;
    }

    public void didClickInterstitial(String location) {
        Debug("didClickInterstitial");
        // Click, close and dismiss each call AdvertDone; the first reports the showing finished.
        AdvertDone(1);
    }

    public void didCloseInterstitial(String location) {
        Debug("didCloseInterstitial");
        AdvertDone(1);
    }

    public void didDismissInterstitial(String location) {
        Debug("didDismissInterstitial");
        AdvertDone(1);
        // Requests the next interstitial once the current one is gone.
        CacheAd();
    }

    /**
     * A load failure also ends any showing ShowAd started, reported with the same result 1 as a
     * normal close.
     */
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        Debug("didFailToLoadInterstitial " + location + " " + error.toString());
        this.CachingInterAdverts = false;
        AdvertDone(1);
    }

    /**
     * Ends the pending video request, which lets VideoAdverts.ShowAd proceed.
     */
    public void didCacheRewardedVideo(String location) {
        Debug("CHARTBOOST VIDEO : CACHED VIDEO AD");
        this.VideoAdverts.CachingVideoAdverts = false;
    }

    public void didClickRewardedVideo(String location) {
        Debug("didClickInterstitial");
    }

    public void didCloseRewardedVideo(String location) {
        Debug("didCloseRewardedVideo");
    }

    public void didDismissRewardedVideo(String location) {
        Debug("didDismissRewardedVideo");
        // Reports the outcome, then requests the next video; the reward result comes from
        // didWatchAllTheVideo.
        this.VideoAdverts.AdvertDone(this.VideoAdverts.didWatchAllTheVideo);
        this.VideoAdverts.CacheAd(null);
    }

    /**
     * The reward amount is not used; only the watched flag is kept, and dismissal reads it.
     */
    public void didCompleteRewardedVideo(String location, int reward) {
        this.VideoAdverts.didWatchAllTheVideo = true;
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        Debug("didFailToLoadRewardedVideo " + location + " " + error.toString());
        this.VideoAdverts.CachingVideoAdverts = false;
        this.VideoAdverts.didWatchAllTheVideo = false;
        // A video that failed to show is reported finished, not watched.
        this.VideoAdverts.AdvertDone(false);
    }

    /**
     * Approves every rewarded-video display request.
     */
    public boolean shouldDisplayRewardedVideo(String location) {
        Debug("ShouldDisplayRewardedVideo");
        return true;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /**
     * Only start, stop, destroy and back-press reach the SDK; pause and resume do nothing.
     */
    public void onStart(Activity activity) {
        Chartboost.onStart(activity);
    }

    public void onStop(Activity activity) {
        Chartboost.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Chartboost.onDestroy(activity);
    }

    /**
     * Returns the SDK's answer on whether it consumed the back press.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    /**
     * Rewarded-video provider whose caching and watched flags are driven by the outer delegate's
     * callbacks.
     */
    public class Ads_ChartBoost_VIDEO implements AdvertController.AdvertBase {
        private boolean CachingVideoAdverts = false;
        private String CustomID = "1";
        private boolean didWatchAllTheVideo = false;
        /**
         * True from ShowAd's VideoStarted until AdvertDone reports the video finished.
         */
        private boolean ShowingVideoAdvert = false;

        /**
         * A started video is reported finished once: VideoFinished gets 1 for a fully watched
         * video, else 0.
         */
        public void AdvertDone(boolean success) {
            this.CachingVideoAdverts = false;
            if (this.ShowingVideoAdvert) {
                this.ShowingVideoAdvert = false;
                RazorNativeActivity.advertController.VideoFinished(success ? 1 : 0);
            }
        }

        public boolean SetCustomID(Activity activity, String customID) {
            this.CustomID = customID;
            Debug("Ads_ChartBoost_VIDEO.SetCustomId to " + customID);
            Chartboost.setCustomId(customID);
            return true;
        }

        public boolean CacheAd(Activity activity) {
            // Example: with a video cached, or a request pending, this returns true without a new
            // request, so repeated calls send at most one.
            if (Chartboost.hasRewardedVideo(VIDEO_LOCATION) || this.CachingVideoAdverts) {
                return true;
            }
            try {
                if (this.CachingVideoAdverts || Chartboost.hasRewardedVideo(VIDEO_LOCATION)) {
                    return true;
                }
                Debug("Ads_ChartBoost caching RewardedVideo");
                Chartboost.cacheRewardedVideo(VIDEO_LOCATION);
                this.CachingVideoAdverts = true;
                return true;
            } catch (Exception e) {
                Debug("caching RewardedVideo failed! " + e);
                return false;
            }
        }

        public boolean CanDoAd(Activity activity) {
            try {
                return Chartboost.hasRewardedVideo(VIDEO_LOCATION);
            } catch (Exception e) {
                Debug("ChartBoost_isVideoAvailable() failed, " + e.getMessage());
                return false;
            }
        }

        /**
         * Returns false while a cache request is pending or if the SDK throws; the exception is
         * dropped.
         */
        public boolean ShowAd(Activity activity) {
            boolean ret = false;
            Debug("Ads_ChartBoost_VIDEO.ShowAd");
            try {
                if (this.CachingVideoAdverts) {
                    Debug("Ads_ChartBoost_VIDEO.ShowAd still caching");
                } else {
                    // Reset before each show so an earlier video's completion cannot count for
                    // this one.
                    this.didWatchAllTheVideo = false;
                    Chartboost.showRewardedVideo(VIDEO_LOCATION);
                    this.ShowingVideoAdvert = true;
                    RazorNativeActivity.advertController.VideoStarted(1);
                    Debug("Ads_ChartBoost_VIDEO.ShowAd showing");
                    ret = true;
                }
            } catch (Exception e) {
            }
            return ret;
        }

        /**
         * Lifecycle calls are no-ops here, because the outer object already forwards them to the
         * SDK.
         */
        public void onPause(Activity activity) {
        }

        public void onResume(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        /**
         * Never consumes the back press.
         */
        public boolean onBackPressed() {
            return false;
        }

        public void onDestroy(Activity activity) {
        }
    }
}
