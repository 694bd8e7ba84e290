// Stand-in for Google Play services, which is not served here: a turn-based match as the player sees it.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public interface TurnBasedMatch {
    int MATCH_TURN_STATUS_INVITED = 0;
    int MATCH_TURN_STATUS_MY_TURN = 1;
    int MATCH_TURN_STATUS_THEIR_TURN = 2;
    int MATCH_TURN_STATUS_COMPLETE = 3;

    String getMatchId();
    byte[] getData();
    int getTurnStatus();
    ArrayList<String> getParticipantIds();
    Participant getParticipant(String participantId);
    String getPendingParticipantId();
    TurnBasedMatch freeze();
}
