/*
 * Launches RazorNativeActivity through AndroidHost and runs each advert network through the
 * AdvertController that onCreate created. The engine callbacks recorded in Engine.calls are
 * compared as strings. Draining the main looper between steps lets the work the adverts post there
 * run. The tests cover a full show on each network, networks that lack a kind of advert, a
 * Chartboost show that fails, showing before caching finishes, and following the activity's
 * lifecycle and back presses.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.AndroidHost;
import standin.Engine;
import standin.PlayStoreBilling;

/** Interstitials and rewarded videos of each network, run through AdvertController. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {
    private ActivityController<RazorNativeActivity> launched;
    private AdvertController adverts;

    @Before
    public void launch() {
        launched = AndroidHost.launch(new PlayStoreBilling());
        // Read after launch, because onCreate replaces the static controller on every launch.
        adverts = RazorNativeActivity.advertController;
    }

    private static void idle() {
        // Runs every task queued on the main looper. Posted results such as a finished cache or a
        // closed advert reach the engine only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String showInterstitial(int network, String id, String signature) {
        // Clears the recorded calls first so the returned string holds only this show's callbacks,
        // such as "[InterstitialStarted(1), InterstitialFinished(1)]".
        Engine.calls.clear();
        assertTrue(adverts.SetInterstitialNetwork(network, id, signature));
        adverts.CacheInterstitial();
        idle();
        assertTrue(adverts.CanShowInterstitial());
        assertTrue(adverts.ShowInterstitial());
        idle();
        return Engine.calls.toString();
    }

    private String showVideo(int network, String id, String zoneOrSignature) {
        Engine.calls.clear();
        // SetVideoNetwork returns the result of SetVideoCustomID, so this assertion also checks
        // that "player-1" was accepted.
        assertTrue(adverts.SetVideoNetwork(network, id, zoneOrSignature, "player-1"));
        adverts.CacheVideo();
        idle();
        assertTrue(adverts.CanShowVideo());
        assertTrue(adverts.ShowVideo());
        idle();
        return Engine.calls.toString();
    }

    @Test
    public void interstitialsOfEachNetworkStartAndFinish() {
        // No network has been set yet, so the interstitial field is null and ShowInterstitial
        // returns false without a call.
        assertFalse(adverts.ShowInterstitial());
        String shown = "[InterstitialStarted(1), InterstitialFinished(1)]";
        assertEquals(shown, showInterstitial(AdvertController.NETWORK_ADMOB, "admob-unit", null));
        assertEquals(shown, showInterstitial(AdvertController.NETWORK_APPLOVIN, null, null));
        assertEquals(shown, showInterstitial(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature"));
        // AdColony falls to the default case of SetInterstitialNetwork, which returns false and
        // leaves the current interstitial in place.
        assertFalse(adverts.SetInterstitialNetwork(AdvertController.NETWORK_ADCOLONY, "app", null));
    }

    @Test
    public void rewardedVideosOfEachNetworkAreWatchedToTheEnd() {
        assertFalse(adverts.ShowVideo());
        String watched = "[VideoStarted(1), VideoFinished(1)]";
        assertEquals(watched, showVideo(AdvertController.NETWORK_ADCOLONY, "adcolony-app", "zone-1"));
        assertEquals(watched, showVideo(AdvertController.NETWORK_APPLOVIN, null, null));
        assertEquals(watched, showVideo(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature"));
        // AdMob falls to the default case of SetVideoNetwork, which offers no rewarded videos.
        assertFalse(adverts.SetVideoNetwork(AdvertController.NETWORK_ADMOB, "unit", null, "player-1"));
    }

    @Test
    public void aChartboostVideoThatFailsToShowStillFinishes() {
        // CacheVideo is never called, yet ShowVideo returns true, and the engine still gets a
        // start followed by a finish with 0.
        adverts.SetVideoNetwork(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature", "player-1");
        Engine.calls.clear();
        assertTrue(adverts.ShowVideo());
        idle();
        assertEquals("[VideoStarted(1), VideoFinished(0)]", Engine.calls.toString());
    }

    @Test
    public void nothingIsShownUncachedOrWhileLoading() {
        adverts.SetInterstitialNetwork(AdvertController.NETWORK_ADMOB, "admob-unit", null);
        adverts.SetVideoNetwork(AdvertController.NETWORK_APPLOVIN, null, null, "player-1");
        // Nothing was cached, so neither kind shows. Each Set replaces the field, but earlier
        // adverts stay in the controller's set and keep getting lifecycle calls.
        assertFalse(adverts.ShowInterstitial());
        assertFalse(adverts.ShowVideo());
        adverts.SetInterstitialNetwork(AdvertController.NETWORK_APPLOVIN, null, null);
        adverts.SetVideoNetwork(AdvertController.NETWORK_ADCOLONY, "adcolony-app", "zone-2", "player-1");
        assertFalse(adverts.ShowInterstitial());
        assertFalse(adverts.ShowVideo());

        // Clears the log so the counts below cover only the Chartboost calls.
        ShadowLog.clear();
        adverts.SetInterstitialNetwork(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature");
        adverts.SetVideoNetwork(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature", "player-1");
        // Caching twice while the first load is pending must log "caching" only once per kind, so
        // a pending load is not started again.
        for (int i = 0; i < 2; i++) {
            adverts.CacheInterstitial();
            adverts.CacheVideo();
        }
        // These show calls come before the looper is drained, while the loads are still pending,
        // so both return false.
        assertFalse(adverts.ShowInterstitial());
        assertFalse(adverts.ShowVideo());
        idle();
        String log = ShadowLog.getLogsForTag("Raz0r").toString();
        // Splitting on the phrase and taking one from the piece count counts its occurrences. The
        // list's closing bracket keeps a match from falling at the very end, where split would
        // drop the trailing empty piece.
        assertEquals(1, log.split("caching interstitial").length - 1);
        assertEquals(1, log.split("caching RewardedVideo").length - 1);
        assertTrue(Engine.calls.isEmpty());
    }

    @Test
    public void advertsFollowTheActivity() {
        RazorNativeActivity activity = launched.get();
        adverts.SetVideoNetwork(AdvertController.NETWORK_ADCOLONY, "adcolony-app", "zone-3", "player-1");
        adverts.CacheVideo();
        launched.pause();
        // Pausing makes the cached AdColony video unavailable, and resuming brings it back with no
        // looper idle in between.
        assertFalse(adverts.CanShowVideo());
        launched.resume();
        assertTrue(adverts.CanShowVideo());

        adverts.SetInterstitialNetwork(AdvertController.NETWORK_CHARTBOOST, "cb-app", "cb-signature");
        adverts.CacheInterstitial();
        idle();
        Engine.calls.clear();
        adverts.ShowInterstitial();
        // The open Chartboost interstitial takes the first back press and reports its start and
        // finish, so the activity keeps running. The second press reaches Activity.onBackPressed,
        // which finishes it.
        activity.onBackPressed();
        assertEquals("[InterstitialStarted(1), InterstitialFinished(1)]", Engine.calls.toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        idle();
        // After the looper drains, an interstitial can be shown again, and destroying the activity
        // makes it unavailable.
        assertTrue(adverts.CanShowInterstitial());
        launched.pause().stop().destroy();
        assertFalse(adverts.CanShowInterstitial());
    }
}
