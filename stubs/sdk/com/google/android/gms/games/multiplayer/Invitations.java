// Stand-in for Google Play services, which is not served here: tells the registered listener of invitations that arrive or are withdrawn.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Invitations {
    private OnInvitationReceivedListener listener = null;

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        this.listener = listener;
    }

    /** The server's side: an invitation arrives. */
    public void deliver(Invitation invitation) {
        if (listener != null) {
            listener.onInvitationReceived(invitation);
        }
    }

    /** The server's side: an invitation is withdrawn. */
    public void withdraw(String invitationId) {
        if (listener != null) {
            listener.onInvitationRemoved(invitationId);
        }
    }
}
