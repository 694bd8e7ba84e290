// Stand-in for Google Play services, which is not served here: turn-based matches kept in this process's memory. receive and remove play the other
// players' side.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TurnBasedMultiplayer {
    public interface LoadMatchesResult extends Result {
        LoadMatchesResponse getMatches();
    }

    public interface CancelMatchResult extends Result {
        String getMatchId();
    }

    public interface InitiateMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    public interface UpdateMatchResult extends Result {
        TurnBasedMatch getMatch();
    }

    private static final class Answer implements LoadMatchesResult, CancelMatchResult, InitiateMatchResult, UpdateMatchResult {
        private final Status status;
        private final String matchId;
        private final TurnBasedMatch match;
        private final LoadMatchesResponse matches;

        Answer(int statusCode, String matchId, TurnBasedMatch match, LoadMatchesResponse matches) {
            this.status = new Status(statusCode);
            this.matchId = matchId;
            this.match = match;
            this.matches = matches;
        }

        public Status getStatus() {
            return status;
        }

        public String getMatchId() {
            return matchId;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }

        public LoadMatchesResponse getMatches() {
            return matches;
        }
    }

    private final Map<String, TurnBasedMatchEntity> matches = new LinkedHashMap<String, TurnBasedMatchEntity>();
    private OnTurnBasedMatchUpdateReceivedListener listener = null;
    private int matchesMade = 0;

    /**
     * The result is ready at once, so setResultCallback runs the callback on the caller's thread
     * before it returns, where Play services delivers it later on the main thread.
     */
    private static <R extends Result> PendingResult<R> answer(R result) {
        return new PendingResult<R>(result);
    }

    private static Invitation invitationTo(TurnBasedMatchEntity match) {
        // the first participant made the match
        return new Invitation(match.getMatchId(), match.getParticipant(match.getParticipantIds().get(0)));
    }

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        this.listener = listener;
    }

    public void unregisterMatchUpdateListener(GoogleApiClient client) {
        listener = null;
    }

    /** The opponent picker's screen, asked for these numbers of players. */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers)
                .putExtra("allow_automatch", allowAutomatch);
    }

    public synchronized PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        List<Participant> players = new ArrayList<Participant>();
        // Here participants take their id as display name, and invited players join at once with
        // no invitation of their own, while Play services sends them invitations and shows their
        // profile names.
        players.add(new Participant(TurnBasedMatchEntity.PLAYER_ID, TurnBasedMatchEntity.PLAYER_ID));
        for (String id : config.invitedPlayers) {
            players.add(new Participant(id, id));
        }
        TurnBasedMatchEntity match = new TurnBasedMatchEntity("match-" + (++matchesMade), players, TurnBasedMatchEntity.PLAYER_ID, null, false);
        matches.put(match.getMatchId(), match);
        return answer(new Answer(GamesStatusCodes.STATUS_OK, match.getMatchId(), match.freeze(), null));
    }

    /** Stores the move and hands the turn on; only the player whose turn it is may move. */
    public synchronized PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data, String pendingParticipantId) {
        TurnBasedMatchEntity match = matches.get(matchId);
        if (match == null) {
            return answer(new Answer(GamesStatusCodes.STATUS_MATCH_NOT_FOUND, matchId, null, null));
        }
        if (match.getTurnStatus() != TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
            return answer(new Answer(GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_MATCH_STATE, matchId, match.freeze(), null));
        }
        match.data = data;
        match.pendingParticipantId = pendingParticipantId;
        return answer(new Answer(GamesStatusCodes.STATUS_OK, matchId, match.freeze(), null));
    }

    /**
     * Play services' finishMatch returns a pending result, but this one returns nothing, ignores
     * the participant results and skips an unknown match without any status.
     */
    public synchronized void finishMatch(GoogleApiClient client, String matchId, byte[] data, List<ParticipantResult> results) {
        TurnBasedMatchEntity match = matches.get(matchId);
        if (match != null) {
            match.data = data;
            match.complete = true;
        }
    }

    public synchronized PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        int status = matches.remove(matchId) != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_MATCH_NOT_FOUND;
        return answer(new Answer(status, matchId, null, null));
    }

    /** Joins the invitation's match; no match comes back for an invitation that isn't there. */
    public synchronized PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId) {
        TurnBasedMatchEntity match = matches.get(invitationId);
        if (match == null || !match.invited) {
            return answer(new Answer(GamesStatusCodes.STATUS_MATCH_NOT_FOUND, invitationId, null, null));
        }
        match.invited = false;
        return answer(new Answer(GamesStatusCodes.STATUS_OK, invitationId, match.freeze(), null));
    }

    public synchronized void declineInvitation(GoogleApiClient client, String invitationId) {
        TurnBasedMatchEntity match = matches.get(invitationId);
        if (match != null && match.invited) {
            matches.remove(invitationId);
        }
    }

    public synchronized PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses) {
        List<Invitation> invitations = new ArrayList<Invitation>();
        List<List<TurnBasedMatch>> byStatus = Arrays.asList(new ArrayList<TurnBasedMatch>(), new ArrayList<TurnBasedMatch>(), new ArrayList<TurnBasedMatch>(), new ArrayList<TurnBasedMatch>());
        for (TurnBasedMatchEntity match : matches.values()) {
            int status = match.getTurnStatus();
            if (Arrays.stream(matchTurnStatuses).noneMatch(wanted -> wanted == status)) {
                continue;
            }
            if (status == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
                invitations.add(invitationTo(match));
            } else {
                byStatus.get(status).add(match.freeze());
            }
        }
        LoadMatchesResponse response = new LoadMatchesResponse(new InvitationBuffer(invitations),
                new TurnBasedMatchBuffer(byStatus.get(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)),
                new TurnBasedMatchBuffer(byStatus.get(TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN)),
                new TurnBasedMatchBuffer(byStatus.get(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE)));
        return answer(new Answer(GamesStatusCodes.STATUS_OK, null, null, response));
    }

    /** The other players' side: a match they made or moved in arrives, as an invitation when the player hasn't joined it. */
    public synchronized void receive(TurnBasedMatchEntity match) {
        matches.put(match.getMatchId(), match);
        if (match.invited) {
            Games.Invitations.deliver(invitationTo(match));
        } else if (listener != null) {
            listener.onTurnBasedMatchReceived(match.freeze());
        }
    }

    /** The other players' side: a match or invitation is withdrawn. */
    public synchronized void remove(String matchId) {
        TurnBasedMatchEntity match = matches.remove(matchId);
        if (match != null && match.invited) {
            Games.Invitations.withdraw(matchId);
        } else if (match != null && listener != null) {
            listener.onTurnBasedMatchRemoved(matchId);
        }
    }
}
