// Stand-in for Google Play services, which is not served here: an invitation to a turn-based match, named by that match's id.
package com.google.android.gms.games.multiplayer;

public final class Invitation {
    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }
}
