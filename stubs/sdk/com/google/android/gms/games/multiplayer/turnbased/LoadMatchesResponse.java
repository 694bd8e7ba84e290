// Stand-in for Google Play services, which is not served here: the invitations and matches a load returns, by turn status.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

public final class LoadMatchesResponse {
    private final InvitationBuffer invitations;
    private final TurnBasedMatchBuffer myTurnMatches;
    private final TurnBasedMatchBuffer theirTurnMatches;
    private final TurnBasedMatchBuffer completedMatches;

    LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurnMatches, TurnBasedMatchBuffer theirTurnMatches, TurnBasedMatchBuffer completedMatches) {
        this.invitations = invitations;
        this.myTurnMatches = myTurnMatches;
        this.theirTurnMatches = theirTurnMatches;
        this.completedMatches = completedMatches;
    }

    public InvitationBuffer getInvitations() {
        return invitations;
    }

    public TurnBasedMatchBuffer getMyTurnMatches() {
        return myTurnMatches;
    }

    public TurnBasedMatchBuffer getTheirTurnMatches() {
        return theirTurnMatches;
    }

    public TurnBasedMatchBuffer getCompletedMatches() {
        return completedMatches;
    }
}
