// Stand-in for Google Play services, which is not served here: a participant's result and placing in a finished match.
package com.google.android.gms.games.multiplayer;

public final class ParticipantResult {
    public final String participantId;
    public final int result;
    public final int placing;

    public ParticipantResult(String participantId, int result, int placing) {
        this.participantId = participantId;
        this.result = result;
        this.placing = placing;
    }
}
