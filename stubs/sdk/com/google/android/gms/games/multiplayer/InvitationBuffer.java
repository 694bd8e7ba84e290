// Stand-in for Google Play services, which is not served here: the invitations a load returns.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class InvitationBuffer extends AbstractDataBuffer<Invitation> {
    public InvitationBuffer(List<Invitation> invitations) {
        super(invitations);
    }
}
