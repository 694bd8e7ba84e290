/*
 * Wraps one GoogleApiClient with the Games and Plus APIs to drive sign-in, leaderboards,
 * achievements, sharing and two-player turn-based matches for RazorNativeActivity. A private State
 * field moves between the STATE_ constants as Connect, SignIn, the connection callbacks and
 * sign-out run. Most public actions first check that State is STATE_SIGNED_IN and otherwise return
 * false, null or nothing. Results come back later through PendingResult callbacks, activity
 * results and the two registered listeners, and are pushed to static GooglePlus_Multiplayer_
 * methods on RazorNativeActivity. A match travels to the game as a flat Object array built by
 * PackageMatchInfo, plus the match's raw byte data and its turn status.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that Connected can register this instance for invitation
 * and match-update pushes.
 */
public class GooglePlus implements OnInvitationReceivedListener, OnTurnBasedMatchUpdateReceivedListener {
	/**
	 * Values shared by State and ServiceState; in this class State only takes the first four,
	 * while UpdateServiceState sets ServiceState to STATE_SIGNING_IN or one of the last two.
	 */
	public static final int STATE_SIGNING_IN   = 1;
	public static final int STATE_SIGNING_OUT  = 2;
	public static final int STATE_SIGNED_IN    = 3;
	public static final int STATE_SIGNED_OUT   = 4;
	public static final int STATE_NEEDS_UPDATE = 5;
	public static final int STATE_NOT_AVAILABLE = 6;
	
	/**
	 * Request codes that onActivityResult uses to tell its results apart; the other screens opened
	 * here are started with 0, which it does not handle.
	 */
	private static final int REQUEST_CODE_GOOGLE_PLUS_SIGN_IN		= 2002;
	private static final int REQUEST_CODE_GOOGLE_PLUS_START_MP_GAME	= 2003;

	private static final String PREFS_FIRST_TIME_LOGIN = "PREFS_FIRST_TIME_LOGIN";

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Sign-in state of this instance; it starts signed out and is checked by the methods that talk
	 * to the services.
	 */
	private int State = STATE_SIGNED_OUT;
	/**
	 * Highest score sent per leaderboard id since this object was created, used by
	 * UpdateLeaderboard to skip scores that would not raise it.
	 */
	private Map<String, Long> LastScores = new HashMap<String, Long>();
	/**
	 * True while the user has asked to sign in; only then does ConnectionFailed launch the
	 * resolution screen instead of settling as signed out.
	 */
	private boolean SignInClicked = false;

	/**
	 * Static availability of Play services, separate from any instance's State; it reads
	 * STATE_SIGNED_IN until UpdateServiceState runs.
	 */
	public static int ServiceState = STATE_SIGNED_IN;

	/**
	 * Passes s through String.format, so s is treated as a format string whose placeholders are
	 * filled from args.
	 */
	private void Debug(String s, Object... args) {
		RazorNativeActivity.DebugID("G+", String.format(s, args));
	}

	
	/**
	 * Maps the availability code onto ServiceState: SUCCESS gives STATE_SIGNING_IN, the
	 * update-required code gives STATE_NEEDS_UPDATE, and every other code, including other
	 * user-recoverable ones, gives STATE_NOT_AVAILABLE.
	 */
	public static void UpdateServiceState(RazorNativeActivity act) {
		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		RazorNativeActivity.Debug("GooglePlus service returned %d", res);
		if(res == ConnectionResult.SUCCESS) {
			ServiceState = STATE_SIGNING_IN;
		}
		else if(GooglePlayServicesUtil.isUserRecoverableError(res) && res == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			ServiceState = STATE_NEEDS_UPDATE;
			RazorNativeActivity.Debug("GooglePlus service NEEDS UPDATE.");
		}
		else { // service not available
			RazorNativeActivity.Debug("GooglePlus service UNAVAILABLE.");
			ServiceState = STATE_NOT_AVAILABLE; // not available
		}
	}

	/**
	 * The activity is passed as context, connection-callbacks object and connection-failed
	 * listener, so the client's connection events go to the activity rather than to this class.
	 */
	public GooglePlus(RazorNativeActivity act) {
		mGoogleApiClient = new GoogleApiClient.Builder(act, act, act)
				.addApi(Games.API)
				.addApi(Plus.API)
				.build();
	}

	/**
	 * Starts an asynchronous connection; State stays STATE_SIGNING_IN until Connected,
	 * ConnectionSuspended or ConnectionFailed changes it.
	 */
	public void Connect(RazorNativeActivity act) {
		Debug("Google Plus Connect");
		State = STATE_SIGNING_IN;
		
		mGoogleApiClient.connect();
	}
	
	/**
	 * Only failures that carry a resolution change anything here: if the user asked to sign in,
	 * the resolution activity is launched with the sign-in request code and its outcome returns
	 * through onActivityResult; otherwise the failure is treated as signed out.
	 */
	public void ConnectionFailed(RazorNativeActivity act, ConnectionResult result) {
		Debug("onConnectionFailed(%s) %s", result.toString(), result.hasResolution() ? "true" : "false");

		if(result.hasResolution()) {
			try {
				if(SignInClicked) {
					// Sign-in is active we need to show the flow
					result.startResolutionForResult(act, REQUEST_CODE_GOOGLE_PLUS_SIGN_IN);
				}
				else {
					// initiate sign-out
					State = STATE_SIGNED_OUT;
				}
			}
			catch(IntentSender.SendIntentException e) {
				// Launching the resolution failed, so the attempt is abandoned and the flag
				// cleared; a later failure won't open a resolution without a new SignIn.
				Debug("startResolutionForResult failed %s", e.getMessage());
				State = STATE_SIGNED_OUT;
				SignInClicked = false;
			}
		}
	}
	
	/**
	 * A suspended connection counts as signed out, which makes the guarded calls fail until
	 * Connected runs again.
	 */
	public void ConnectionSuspended(RazorNativeActivity act, int cause) {
		Debug("onConnectionSuspended(%d)", cause);
		State = STATE_SIGNED_OUT;
	}
	
	/**
	 * Listeners are registered before State becomes STATE_SIGNED_IN, and the sign-in flag is
	 * cleared so a later failure without user action won't show the resolution screen.
	 */
	public void Connected(RazorNativeActivity act, Bundle connectionHint) {
		Games.TurnBasedMultiplayer.registerMatchUpdateListener(mGoogleApiClient, this);
		Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
		State = STATE_SIGNED_IN;
		SignInClicked = false;
		
		if (connectionHint != null) {
			// The turn based message is passed into our app as an extra,
            // check to see if it exists and start a game based on it.
			HandleGameStartedFromNotification(act, connectionHint);
		}
	}
	
	/**
	 * Reads a match handed over in the connection hint and, only when it is the local player's
	 * turn, asks the user whether to play it now.
	 */
	private void HandleGameStartedFromNotification(RazorNativeActivity act, Bundle connectionHint) {
		TurnBasedMatchEntity match = (TurnBasedMatchEntity) connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
		if(match != null) {
			if(match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
				String strDesc = null;
				// Each participant other than the pending one overwrites strDesc, so with several
				// opponents only the last name seen is shown, and a match holding only the pending
				// participant leaves strDesc null and shows no dialog.
				for(String id : match.getParticipantIds()) {
					if(id.compareTo(match.getPendingParticipantId()) == 0)
						continue; // our id
					
					// have moved or their move
					strDesc = " Would you like to go now?\nThe last turn was posted by " +
							match.getParticipant(id).getDisplayName();
				}
				
				if(strDesc != null) {
					AlertDialog.Builder builder = act.GetDialogBuilder("Take your turn now?", strDesc);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					// The match is frozen before being stored, so the listener keeps its own
					// snapshot of the match for when the button is pressed.
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						// The match is kept in a field set through Init, which returns the
						// listener itself so it can be built and passed in one expression.
						private TurnBasedMatch theMatch;
						public DialogInterface.OnClickListener Init(TurnBasedMatch tbm) {
							theMatch = tbm;
							return this;
						}
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Hand the match to the game so it can start the turn.
							RazorNativeActivity.GooglePlus_Multiplayer_StartGameNow(PackageMatchInfo(theMatch), theMatch.getData(), theMatch.getTurnStatus());
						}
					}.Init(match.freeze()));
					// Choosing No only closes the dialog; nothing is sent for the match.
					builder.setNegativeButton("No", null);
					builder.show();
				}
			}
		}
	}
	
	/**
	 * Initiates the process for signing in to Google Plus
	 */
	public void SignIn(RazorNativeActivity act) {
		// Setting the flag before reconnecting lets ConnectionFailed show the sign-in resolution
		// instead of treating the failure as signed out.
		Debug("Google Plus SignIn");
		SignInClicked = true;
		State = STATE_SIGNING_IN;
		// Start the sign-in process by reconnecting the client.
		mGoogleApiClient.reconnect();
	}

	public void onActivityResult(RazorNativeActivity act, int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_GOOGLE_PLUS_SIGN_IN) {
			Debug("onActivityResult(%d)", resultCode);
			// Any result other than a cancel resets State before the reconnect below; on a cancel
			// State keeps its current value.
			if(resultCode != Activity.RESULT_CANCELED) {
				State = STATE_SIGNED_OUT;
			}
			
			// Clearing the flag first means a second failure after the resolution screen won't
			// open it again; the reconnect is skipped while an attempt is already running, and
			// Connect sets State to STATE_SIGNING_IN.
			SignInClicked = false;
			if (!mGoogleApiClient.isConnecting()) {
				Connect(act);
			}
		}
		else if(requestCode == REQUEST_CODE_GOOGLE_PLUS_START_MP_GAME) {
			// The opponent picker opened by Multiplayer_StartMatch returns here.
			HandleMPStartResult(resultCode, data);
		}
	}

	/**
	 * Does nothing unless the client is connected, so State is left as it is while a connection is
	 * still in progress.
	 */
	public void Disconnect() {
		if(mGoogleApiClient.isConnected()) {
			Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			State = STATE_SIGNED_OUT;

			Debug("Google Plus Disconnect");
		}
	}
	
	/**
	 * State stays STATE_SIGNING_OUT until the revoke result arrives; the callback then sets
	 * STATE_SIGNED_OUT whatever status it carries.
	 */
	public void RevokeAccess(RazorNativeActivity act) {
		Debug("Google Plus RevokeAccess start");
		State = STATE_SIGNING_OUT;

		// Go back to the post-init state so that we know we need to follow the sign-in
		// process the next time the user wants to sign in.
		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		PendingResult<Status> res = Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
		res.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				State = STATE_SIGNED_OUT;
				Debug("Google Plus RevokeAccess done");
			}
		});
	}
	
	public int GetState() {
		return State;
	}
	
	/**
	 * Returns null when not signed in, so callers must check before attaching a callback; cached
	 * achievement data may be returned since a reload isn't forced.
	 */
	public PendingResult<Achievements.LoadAchievementsResult> Download() {
		if(State != STATE_SIGNED_IN)
			return null;
		
		return Games.Achievements.load(mGoogleApiClient, false /* don't force reload */);
	}

	/**
	 * Shares plain text and, only when url is non-empty, a content link; the share screen is
	 * started with request code 0, which onActivityResult ignores.
	 */
	public void Post(RazorNativeActivity act, String str, String url) {
		if(State != STATE_SIGNED_IN)
			return;

		PlusShare.Builder b = new PlusShare.Builder(act);
		b.setType("text/plain");
		b.setText(str);
		if(url != null && url.length() > 0)
			b.setContentUrl(Uri.parse(url));
		
		act.startActivityForResult(b.getIntent(), 0);
	}
	
	/**
	 * The return value tells the caller whether the screen was opened; false means not signed in.
	 */
	public boolean ShowLeaderboards(RazorNativeActivity act) {
		if(State == STATE_SIGNED_IN) {
			act.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 0);
			return true;
		}
		return false;
	}
	
	public boolean ShowAchievements(RazorNativeActivity act) {
		if(State == STATE_SIGNED_IN) {
			act.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 0);
			return true;
		}
		return false;
	}

	/**
	 * Values of zero or below are dropped; any other value is passed as the step count of an
	 * incremental achievement, so 40 sets that achievement to 40 steps.
	 */
	public void SetAchievementPercentage(String strIDName, int nPerc) {
		if(State != STATE_SIGNED_IN)
			return;

		if(nPerc <= 0)
			return;
		
		Games.Achievements.setSteps(mGoogleApiClient, strIDName, nPerc);
	}
	
	public void UpdateLeaderboard(String strIDName, long nScore) {
		if(State != STATE_SIGNED_IN) {
			Debug("Failed to send score, not signed in");
			
			return;
		}

		try {
			// Example: after 500 is posted to a board, a later 500 or 450 is skipped, while 620 is
			// posted and becomes the stored value.
			if(LastScores.containsKey(strIDName) && LastScores.get(strIDName) >= nScore) {
				Debug("Score ignored %d is not greater than the last one of %d for %s - Not sending!", nScore, LastScores.get(strIDName), strIDName);
			}
			else {
				LastScores.put(strIDName, nScore);
				Games.Leaderboards.submitScore(mGoogleApiClient, strIDName, nScore);
				Debug("Posted score of %d for %s", nScore, strIDName);
			}
		}
		catch(Exception e) {
			Debug("Exception when sending score" + e.getMessage());
		}
	}
	
	
	/**
	 * Returning true only means the request was queued; the loaded data arrives later in the
	 * callback.
	 */
	public boolean Multiplayer_LoadMatches(RazorNativeActivity act) {
		if(State == STATE_SIGNED_IN) {
			try {
				PendingResult<TurnBasedMultiplayer.LoadMatchesResult> result = Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, new int[] { 
						TurnBasedMatch.MATCH_TURN_STATUS_INVITED, 
						TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, 
						TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN, 
						TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE });
				
				// Resolve the result in an onResult callback
				result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
					// The game is told a load has started before the status is checked, so it gets
					// that call even when loading failed; invitations are then delivered first,
					// followed by my-turn, their-turn and completed matches, each through
					// MatchLoaded.
					@Override
					public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
						RazorNativeActivity.GooglePlus_Multiplayer_MatchLoadedStart();
						Debug("Result back from loadMatchesByStatus %d", result.getStatus().getStatusCode());
						if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							LoadMatchesResponse resp = result.getMatches();
							// handle the collection of invitations
							InvitationBuffer inv = resp.getInvitations();
							if(inv != null) {
								Debug("We have %d invites", inv.getCount());
								for(int i = 0; i < inv.getCount(); ++i) {
									Invitation invitation = inv.get(i);
									String strInviteText = invitation.getInviter().getDisplayName();
									RazorNativeActivity.GooglePlus_Multiplayer_InvitationLoaded(invitation.getInvitationId(), strInviteText);
								}
								// Each buffer is closed once every entry has been passed on;
								// MatchLoaded reads what it needs from an entry before returning.
								inv.close();
							}
							TurnBasedMatchBuffer tmb = resp.getMyTurnMatches();
							// Do the matchs that are my turn.
							if(tmb != null) {
								for(int i = 0; i < tmb.getCount(); ++i) {
									MatchLoaded(tmb.get(i));
								}
								tmb.close();
							}
							tmb = resp.getTheirTurnMatches();
							if(tmb != null) {
								for(int i = 0; i < tmb.getCount(); ++i) {
									MatchLoaded(tmb.get(i));
								}
								tmb.close();
							}
							tmb = resp.getCompletedMatches();
							if(tmb != null) {
								for(int i = 0; i < tmb.getCount(); ++i) {
									MatchLoaded(tmb.get(i));
								}
								tmb.close();
							}
						}
					}
				});
				
				return true;
			}
			catch(Exception e) {
				Debug("Exception when loading matchs" + e.getMessage());
			}
		}
		else {
			Debug("Failed to load matchs, not signed in");
		}

		return false;
	}
	
	/**
	 * The callback reports the match id and whether the status was STATUS_OK; true here only means
	 * the request was sent.
	 */
	public boolean Multiplayer_CancelMatch(RazorNativeActivity act, String MatchID) {
		if(State == STATE_SIGNED_IN) {
			try {
				PendingResult<TurnBasedMultiplayer.CancelMatchResult> result = Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient, MatchID);
				// Resolve the result in an onResult callback
				result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.CancelMatchResult result) {
						RazorNativeActivity.GooglePlus_Multiplayer_CancelMatchResult(result.getMatchId(), result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK);
					}
				});
				
				return true;
			}
			catch(Exception e) {
				Debug("Multiplayer_CancelMatch Exception when removing match " + e.getMessage());
			}
		}
		else {
			Debug("Multiplayer_CancelMatch Failed, not signed in");
		}
		
		return false;
	}
	
	/**
	 * Invitations pushed while connected reach the game with the inviter's display name as their
	 * text, the same text Multiplayer_LoadMatches sends.
	 */
	public void onInvitationReceived(Invitation invitation) {
		RazorNativeActivity.GooglePlus_Multiplayer_InviteReceived(invitation.getInvitationId(), invitation.getInviter().getDisplayName());
	}

	public void onInvitationRemoved(String InviteID) {
		RazorNativeActivity.GooglePlus_Multiplayer_InviteRemoved(InviteID);
	}

	/**
	 * A null match in the result is reported with status -2, which sets it apart from the -1 used
	 * when creating a match from the picker fails.
	 */
	public boolean Multiplayer_AcceptInvitation(RazorNativeActivity act, String InviteID) {
		if(State == STATE_SIGNED_IN) {
			try {
				Debug("Multiplayer_AcceptInvitation(%s)", InviteID);
				
				PendingResult<TurnBasedMultiplayer.InitiateMatchResult> result = Games.TurnBasedMultiplayer.acceptInvitation(mGoogleApiClient, InviteID);
				result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
						try {
							TurnBasedMatch match = result.getMatch();					
							if(match == null) {
								RazorNativeActivity.GooglePlus_Multiplayer_StartMatchResult(null, null, -2);
							}
							else {
								RazorNativeActivity.GooglePlus_Multiplayer_StartMatchResult(PackageMatchInfo(match), match.getData(), match.getTurnStatus());
							}
						}
						catch(Exception e) {
							Debug("acceptInvitation callback failed" + e.getMessage());
						}
					}
				});
				
				return true;
			}
			catch(Exception e) {
				Debug("Multiplayer_AcceptInvitation Exception when removing match " + e.getMessage());
			}
		}
		else {
			Debug("Multiplayer_AcceptInvitation Failed, not signed in");
		}
		
		return false;
	}
	
	/**
	 * No result callback is set, so true only means the decline was sent.
	 */
	public boolean Multiplayer_DeclineInvitation(RazorNativeActivity act, String InviteID) {
		if(State == STATE_SIGNED_IN) {
			try {
				Debug("Multiplayer_DeclineInvitation(%s)", InviteID);
				
				Games.TurnBasedMultiplayer.declineInvitation(mGoogleApiClient, InviteID);
				
				return true;
			}
			catch(Exception e) {
				Debug("Multiplayer_DeclineInvitation Exception when removing match " + e.getMessage());
			}
		}
		else {
			Debug("Multiplayer_DeclineInvitation Failed, not signed in");
		}
		
		return false;
	}

	/**
	 * Builds one ParticipantResult per player from the two scores and ends the match with the
	 * final data. Example: MyScore 10 and TheirScore 7 give me result 0 with placing 1 and the
	 * opponent result 1 with placing 2.
	 */
	public boolean Multiplayer_FinishMatch(RazorNativeActivity act, String MatchID, byte[] data, String MyID, String ThemID, int MyScore, int TheirScore) {
		if(State == STATE_SIGNED_IN) {
			try {
				Debug("Multiplayer_FinishMatch(%s)", MatchID);
				
				// Each entry is ParticipantResult(id, result, placing)
				List<ParticipantResult> ppl = new ArrayList<ParticipantResult>();
				// The defaults describe a tie, so equal scores give both players result 2 and
				// placing 1; the branches below change them only when the scores differ.
				int myp = 2; // tie
				int myt = 1; // first place
				int thp = 2; // tie
				int tht = 1; // first place
				if(MyScore > TheirScore) {
					myp = 0; // win
					thp = 1; // loss
					tht = 2; // 2nd place
				}
				else if(MyScore < TheirScore) {
					myp = 1; // loss
					thp = 0; // win
					myt = 2; // 2nd place
				}

				ppl.add(new ParticipantResult(MyID, myp, myt));
				ppl.add(new ParticipantResult(ThemID, thp, tht));
				
				Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, MatchID, data, ppl);
				return true;
			}
			catch(Exception e) {
				Debug("Multiplayer_FinishMatch Exception when removing match " + e.getMessage());
			}
		}
		else {
			Debug("Multiplayer_FinishMatch Failed, not signed in");
		}
		
		return false;
	}

	/**
	 * Opens the opponent picker for exactly one other player, with auto-match allowed; the choice
	 * comes back to onActivityResult under REQUEST_CODE_GOOGLE_PLUS_START_MP_GAME.
	 */
	public boolean Multiplayer_StartMatch(RazorNativeActivity act) {
		if(State == STATE_SIGNED_IN) {
			try {
				Intent mpIntent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1, true);
				act.startActivityForResult(mpIntent, REQUEST_CODE_GOOGLE_PLUS_START_MP_GAME);
				return true;
			}
			catch(Exception e) {
				Debug("Exception when staring match" + e.getMessage());
			}
		}
		else {
			Debug("Failed to start match, not signed in");
		}

		return false;
	}
	
	/**
	 * Keeps the match id because a failed result may not carry a usable match, yet the game still
	 * needs to know which move failed.
	 */
	class TakeTurnResultCallback implements ResultCallback<TurnBasedMultiplayer.UpdateMatchResult> {
		String MatchID;
		TakeTurnResultCallback(String MatchID_) {
			MatchID = MatchID_;
		}
		@Override
		public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
			try {
				// A deferred network operation counts as success, so the game carries on with the
				// match returned in the result; the return skips the failure report below.
				if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK ||
					result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED ) {
					TurnBasedMatch match = result.getMatch();
					RazorNativeActivity.GooglePlus_Multiplayer_EndMoveResult(PackageMatchInfo(match), match.getData(), match.getTurnStatus());
					return;
				}
			}
			catch(Exception e) {
				Debug("Exception when ending match move result callback " + e.getMessage());
			}

			// Failure, there must of been something go wrong...
			RazorNativeActivity.GooglePlus_Multiplayer_EndMoveFailed(MatchID);
		}
	}
	
	/**
	 * A null NextPlayerID is only logged and then passed to takeTurn as it is.
	 */
	public boolean Multiplayer_EndMove(RazorNativeActivity act, String MatchID, String NextPlayerID, byte[] bytes) {
		if(State == STATE_SIGNED_IN) {
			try {
				if(NextPlayerID == null) {
					Debug("USING NULL");
				}
				
				Debug("Ending move MatchID %s, player ID %s", MatchID, NextPlayerID);
				PendingResult<TurnBasedMultiplayer.UpdateMatchResult> result = Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, MatchID, bytes, NextPlayerID);
				result.setResultCallback(new TakeTurnResultCallback(MatchID));
				return true;
			}
			catch(Exception e) {
				Debug("Exception when ending match move" + e.getMessage());
			}
		}
		else {
			Debug("Failed to end match move, not signed in");
		}

		return false;
	}
	
	/**
	 * A cancelled or failed picker reports status -1 with no match; otherwise invited players and
	 * auto-match bounds read from the intent configure a new match.
	 */
	private void HandleMPStartResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			RazorNativeActivity.GooglePlus_Multiplayer_StartMatchResult(null, null, -1);
		}
		else {
			final ArrayList<String> PlayerIDs = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			final int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			final int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			Bundle autoMatchCriteria = null;
			// Auto-match criteria are added only when the picker asked for at least one
			// auto-matched player; a missing extra reads as 0 and leaves only the invited players.
			if (minAutoMatchPlayers > 0) { 
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			} else {
				autoMatchCriteria = null;
			}
			TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
					.addInvitedPlayers(PlayerIDs)
					.setAutoMatchCriteria(autoMatchCriteria).build();

			// kick off the match creation
			PendingResult<TurnBasedMultiplayer.InitiateMatchResult> result = Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, tbmc);
			if(result != null) {
				result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
						try {
							TurnBasedMatch match = result.getMatch();					
							if(match == null) {
								RazorNativeActivity.GooglePlus_Multiplayer_StartMatchResult(null, null, -1);
							}
							else {
								RazorNativeActivity.GooglePlus_Multiplayer_StartMatchResult(PackageMatchInfo(match), match.getData(), match.getTurnStatus());
							}
						}
						catch(Exception e) {
							Debug("createMatch callback failed" + e.getMessage());
						}
					}
				});
			}
		}
	}

	/**
	 * Matches with no data are cancelled instead of being handed to the game, so the game only
	 * receives matches that carry data; the cancel's result is not checked.
	 */
	@Override
	public void onTurnBasedMatchReceived(TurnBasedMatch match) {
		Debug("onTurnBasedMatchReceived(%s)", match.getMatchId());
		try {
			if(match.getData() == null) {
				Debug("Cancelling match %s that has no data", match.getMatchId());
				Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient, match.getMatchId());
			}
			else {
				RazorNativeActivity.GooglePlus_Multiplayer_MatchReceived(PackageMatchInfo(match), match.getData(), match.getTurnStatus());
			}
		}
		catch(Exception e) {
			Debug("onTurnBasedMatchReceived Exception when match was recivied " + e.getMessage());
		}
	}

	@Override
	public void onTurnBasedMatchRemoved(String MatchID) {
		Debug("onTurnBasedMatchRemoved(%s)", MatchID);
		RazorNativeActivity.GooglePlus_Multiplayer_MatchRemoved(MatchID);
	}

	/**
	 * Same rule as onTurnBasedMatchReceived for matches found by Multiplayer_LoadMatches; an
	 * exception from one match is only logged, so the caller's loop goes on to the next match.
	 */
	private void MatchLoaded(TurnBasedMatch match) {
		try {
			if(match.getData() == null) {
				Debug("Cancelling match %s that has no data", match.getMatchId());
				Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient, match.getMatchId());
			}
			else {
				RazorNativeActivity.GooglePlus_Multiplayer_MatchLoaded(PackageMatchInfo(match), match.getData(), match.getTurnStatus());
			}
		}
		catch(Exception e) {
			Debug("Exception when match was loaded" + e.getMessage());
		}
	}

	/**
	 * Flattens a match to match id, pending participant id, then an id and display name pair for
	 * each participant; a two-player match gives six entries: id, pending id, p1, name1, p2,
	 * name2.
	 */
	private Object[] PackageMatchInfo(TurnBasedMatch match) {
		List<Object> Data = new ArrayList<Object>();
		Data.add(match.getMatchId());
		Data.add(match.getPendingParticipantId());
		for(String player : match.getParticipantIds()) {
			Participant p = match.getParticipant(player);
			Data.add(player);
			Data.add(p.getDisplayName());
		}

		return Data.toArray();
	}
 }
