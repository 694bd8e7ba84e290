/*
 * Drives the Google Play wrapper through a Robolectric-launched game activity and checks two
 * things: which calls reach the engine and which activities get started. Each test starts from a
 * fresh launch that must end signed in. Engine callbacks are read from the recorded call list,
 * either by waiting for the latest call of a name or by comparing the whole list as text. Tests
 * that expect the same callback name twice clear the list first, so the wait catches the new call
 * rather than the earlier one. Match and invitation traffic is injected with
 * Games.TurnBasedMultiplayer.receive and remove.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Engine;
import standin.PlayStoreBilling;

/** Google Play sign-in, achievements, leaderboards, sharing and turn-based matches. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
    /**
     * The signed-in player's id as the match entity class defines it; match() always lists this
     * player second, after the opponent.
     */
    private static final String ME = TurnBasedMatchEntity.PLAYER_ID;
    private RazorNativeActivity activity;
    private ShadowActivity shadow;
    private GooglePlus google;

    /**
     * Runs before every test. AndroidHost.launch clears the recorded engine calls and installs a
     * current Play services version, so no test sees calls or a services state left by another.
     */
    @Before
    public void launch() {
        activity = AndroidHost.launch(new PlayStoreBilling()).get();
        shadow = shadowOf(activity);
        // Read from the activity's static field only after setup, so each test works on whatever
        // instance that launch left there.
        google = RazorNativeActivity.googlePlus;
        assertEquals(GooglePlus.STATE_SIGNED_IN, google.GetState());
    }

    /**
     * Engine.await idles the main looper until a call of this name is recorded and returns the
     * latest one. The text has the form "Name(arg, arg)" with arrays printed element by element,
     * e.g. "GooglePlus_Multiplayer_CancelMatchResult(m-2, false)".
     */
    private static String call(String name) throws InterruptedException {
        return Engine.await(name).toString();
    }

    /**
     * The opponent is the first participant and ME the second. pending is whose turn it is, data
     * is the match state (may be null), and invited decides whether the arrival is reported as an
     * invitation or a match.
     */
    private static TurnBasedMatchEntity match(String id, String otherId, String otherName, String pending, byte[] data, boolean invited) {
        return new TurnBasedMatchEntity(id, Arrays.asList(new Participant(otherId, otherName), new Participant(ME, "Me")), pending, data, invited);
    }

    @Test
    public void servicesStateFollowsTheInstalledVersion() {
        // One below the required version code is reported as needing an update; with the package
        // gone altogether it is not available.
        AndroidHost.installPlayServices(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE - 1);
        GooglePlus.UpdateServiceState(activity);
        assertEquals(GooglePlus.STATE_NEEDS_UPDATE, GooglePlus.ServiceState);
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        GooglePlus.UpdateServiceState(activity);
        assertEquals(GooglePlus.STATE_NOT_AVAILABLE, GooglePlus.ServiceState);
    }

    @Test
    public void signInResolvesAFailedConnectionThenConnects() {
        google.Disconnect();
        assertEquals(GooglePlus.STATE_SIGNED_OUT, google.GetState());
        // Services are removed before SignIn, yet the state still moves to signing in; the
        // connection failure below is then fed in by hand.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        google.SignIn(activity);
        assertEquals(GooglePlus.STATE_SIGNING_IN, google.GetState());

        PendingIntent signInScreen = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // A failed connection that carries a resolution makes the activity start that pending
        // intent for a result under request code 2002.
        activity.onConnectionFailed(new ConnectionResult(4, signInScreen));
        assertEquals(2002, shadow.getLastIntentSenderRequest().requestCode);

        // Services must be back before the result arrives, or the retried connection would not
        // reach the signed-in state.
        AndroidHost.installPlayServices(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        activity.onActivityResult(2002, Activity.RESULT_OK, null);
        assertEquals(GooglePlus.STATE_SIGNED_IN, google.GetState());

        // A suspended connection drops the state straight to signed out.
        activity.onConnectionSuspended(1);
        assertEquals(GooglePlus.STATE_SIGNED_OUT, google.GetState());
        google.SignIn(activity);
        // RevokeAccess issued right after SignIn leaves the state signed out rather than signing
        // in.
        google.RevokeAccess(activity);
        assertEquals(GooglePlus.STATE_SIGNED_OUT, google.GetState());
    }

    @Test
    public void achievementsAndScoresAreSentOnlyWhenSignedIn() {
        google.SetAchievementPercentage("ach-1", 40);
        // A percentage of 40 is stored as 40 steps; 0 sends nothing at all, so getSteps stays
        // null.
        google.SetAchievementPercentage("ach-2", 0);
        google.UpdateLeaderboard("board", 100);
        google.UpdateLeaderboard("board", 90);
        google.UpdateLeaderboard("board", 100);
        // Of 100, 90, 100, 120 only 100 and 120 are submitted: 90 and the repeated 100 are not
        // above the best score sent so far.
        google.UpdateLeaderboard("board", 120);
        assertEquals(40, (int) Games.Achievements.getSteps("ach-1"));
        assertNull(Games.Achievements.getSteps("ach-2"));
        assertEquals(Arrays.asList(100L, 120L), Games.Leaderboards.getSubmittedScores("board"));
        assertNotNull(google.Download());
        assertTrue(google.ShowLeaderboards(activity));
        // getNextStartedActivity takes the intent off the queue, so the check at the end only sees
        // what was started after the suspension.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadow.getNextStartedActivity().getAction());
        assertTrue(google.ShowAchievements(activity));
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadow.getNextStartedActivity().getAction());

        // From here on the player is signed out. No achievement, score, share, download or screen
        // call may have any effect, and none may start an activity.
        activity.onConnectionSuspended(1);
        google.SetAchievementPercentage("ach-3", 10);
        google.UpdateLeaderboard("board", 500);
        google.Post(activity, "text", "");
        assertNull(Games.Achievements.getSteps("ach-3"));
        assertEquals(Arrays.asList(100L, 120L), Games.Leaderboards.getSubmittedScores("board"));
        assertNull(google.Download());
        assertFalse(google.ShowLeaderboards(activity));
        assertFalse(google.ShowAchievements(activity));
        assertFalse(google.Multiplayer_StartMatch(activity));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void postSharesTheTextAndUrl() {
        // The share is an ACTION_SEND intent of type text/plain. The text goes in EXTRA_TEXT and
        // the URL is parsed into a Uri under PlusShare's content URL extra.
        google.Post(activity, "I won", "http://example.invalid/game");
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("I won", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://example.invalid/game"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
    }

    @Test
    public void aMatchIsCreatedPlayedLoadedFinishedAndCancelled() throws Exception {
        assertTrue(google.Multiplayer_StartMatch(activity));
        Intent picker = shadow.getNextStartedActivity();
        // Cancelling the player picker still reports a start result, with no info, no data and
        // status -1.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("GooglePlus_Multiplayer_StartMatchResult(null, null, -1)", call("GooglePlus_Multiplayer_StartMatchResult"));

        // Cleared so that await waits for the second start result instead of returning the
        // cancelled one at once.
        Engine.calls.clear();
        google.Multiplayer_StartMatch(activity);
        picker = shadow.getNextStartedActivity();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList("p2"))));
        // The match id is made by the service, so it is read back from the first entry of the info
        // array and used in every later expectation.
        Object[] info = (Object[]) Engine.await("GooglePlus_Multiplayer_StartMatchResult").args[0];
        String id = (String) info[0];
        assertEquals("[" + id + ", player, player, player, p2, p2]", Arrays.toString(info));
        // The successful start result is also the first call recorded after the clear.
        assertEquals("GooglePlus_Multiplayer_StartMatchResult([" + id + ", player, player, player, p2, p2], null, 1)", Engine.calls.get(0).toString());

        assertTrue(google.Multiplayer_EndMove(activity, id, "p2", new byte[] {7}));
        // After the move the second info entry changes from player to p2, the participant the turn
        // was handed to, and the data is the move's [7] with status 2.
        assertEquals("GooglePlus_Multiplayer_EndMoveResult([" + id + ", p2, player, player, p2, p2], [7], 2)", call("GooglePlus_Multiplayer_EndMoveResult"));
        // A second move on the same match, with the turn already passed to p2, is reported as
        // EndMoveFailed, and its data [8] is never stored.
        google.Multiplayer_EndMove(activity, id, "p2", new byte[] {8});
        assertEquals("GooglePlus_Multiplayer_EndMoveFailed(" + id + ")", call("GooglePlus_Multiplayer_EndMoveFailed"));

        Engine.calls.clear();
        assertTrue(google.Multiplayer_LoadMatches(activity));
        // Loading always announces its start before any match. The loaded match carries [7], the
        // state of the last accepted move.
        assertEquals("GooglePlus_Multiplayer_MatchLoadedStart()", Engine.calls.get(0).toString());
        assertTrue(Engine.calls.toString().contains("GooglePlus_Multiplayer_MatchLoaded([" + id + ", p2, player, player, p2, p2], [7], 2)"));

        // After finishing with data [9], a reload shows that data and status 3.
        assertTrue(google.Multiplayer_FinishMatch(activity, id, new byte[] {9}, ME, "p2", 3, 1));
        Engine.calls.clear();
        google.Multiplayer_LoadMatches(activity);
        assertTrue(Engine.calls.toString().contains("GooglePlus_Multiplayer_MatchLoaded([" + id + ", p2, player, player, p2, p2], [9], 3)"));

        assertTrue(google.Multiplayer_CancelMatch(activity, id));
        // Cancelling an existing match reports true; the list is then cleared so the repeat's own
        // result can be awaited.
        assertEquals("GooglePlus_Multiplayer_CancelMatchResult(" + id + ", true)", call("GooglePlus_Multiplayer_CancelMatchResult"));
        Engine.calls.clear();
        google.Multiplayer_CancelMatch(activity, id);
        // The same id cancelled again reports false.
        assertEquals("GooglePlus_Multiplayer_CancelMatchResult(" + id + ", false)", call("GooglePlus_Multiplayer_CancelMatchResult"));
    }

    @Test
    public void invitationsAndMatchesArriveAndAreAnswered() throws Exception {
        Games.TurnBasedMultiplayer.receive(match("inv-1", "p3", "Cleo", ME, new byte[] {1}, true));
        Games.TurnBasedMultiplayer.receive(match("inv-2", "p4", "Dan", ME, new byte[] {2}, true));
        // Each invited arrival is reported in arrival order with the inviter's display name, not
        // the inviter's id.
        assertEquals("[GooglePlus_Multiplayer_InviteReceived(inv-1, Cleo), GooglePlus_Multiplayer_InviteReceived(inv-2, Dan)]", Engine.calls.toString());
        Engine.calls.clear();
        google.Multiplayer_LoadMatches(activity);
        // An invitation still open is listed again on load as InvitationLoaded.
        assertTrue(Engine.calls.toString().contains("GooglePlus_Multiplayer_InvitationLoaded(inv-1, Cleo)"));

        assertTrue(google.Multiplayer_DeclineInvitation(activity, "inv-2"));
        assertTrue(google.Multiplayer_AcceptInvitation(activity, "inv-1"));
        google.Multiplayer_AcceptInvitation(activity, "inv-2");
        // Accepting inv-1 starts its match with the invitation's data [1] and status 1. Accepting
        // the already declined inv-2 reports no info, no data and status -2. named returns both
        // results in recorded order.
        assertEquals("[GooglePlus_Multiplayer_StartMatchResult([inv-1, player, p3, Cleo, player, Me], [1], 1), GooglePlus_Multiplayer_StartMatchResult(null, null, -2)]",
                Engine.named("GooglePlus_Multiplayer_StartMatchResult").toString());

        Engine.calls.clear();
        // An invitation with null data is still reported on arrival, and its removal is reported
        // too.
        Games.TurnBasedMultiplayer.receive(match("inv-3", "p5", "Eve", ME, null, true));
        Games.TurnBasedMultiplayer.remove("inv-3");
        Games.TurnBasedMultiplayer.receive(match("m-1", "p3", "Cleo", ME, new byte[] {3}, false));
        // A non-invited match with null data produces no engine call, unlike m-1, which had data;
        // the expected list has no m-2 entry.
        Games.TurnBasedMultiplayer.receive(match("m-2", "p3", "Cleo", ME, null, false));
        Games.TurnBasedMultiplayer.remove("m-1");
        assertEquals("[GooglePlus_Multiplayer_InviteReceived(inv-3, Eve), GooglePlus_Multiplayer_InviteRemoved(inv-3), "
                + "GooglePlus_Multiplayer_MatchReceived([m-1, player, p3, Cleo, player, Me], [3], 1), GooglePlus_Multiplayer_MatchRemoved(m-1)]", Engine.calls.toString());
        google.Multiplayer_CancelMatch(activity, "m-2");
        // m-2, whose arrival produced no call, cannot be cancelled: the result is false.
        assertEquals("GooglePlus_Multiplayer_CancelMatchResult(m-2, false)", call("GooglePlus_Multiplayer_CancelMatchResult"));
    }

    @Test
    public void aMatchFromANotificationIsOfferedThenStarted() throws Exception {
        Bundle hint = new Bundle();
        hint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, match("m-9", "p6", "Fay", ME, new byte[] {5}, false));
        // A connection whose hint bundle carries a turn-based match offers that match in a dialog
        // instead of starting it.
        activity.onConnected(hint);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the opponent (the first participant), not the signed-in player.
        assertTrue(shadowOf(offer).getMessage().toString().endsWith("The last turn was posted by Fay"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer starts the game with the match's info, its data [5] and status 1.
        assertEquals("GooglePlus_Multiplayer_StartGameNow([m-9, player, p6, Fay, player, Me], [5], 1)", call("GooglePlus_Multiplayer_StartGameNow"));
    }
}
