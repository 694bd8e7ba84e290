// Stand-in for Google Play services, which is not served here: hears of matches that change or go.
package com.google.android.gms.games.multiplayer.turnbased;

public interface OnTurnBasedMatchUpdateReceivedListener {
    void onTurnBasedMatchReceived(TurnBasedMatch match);
    void onTurnBasedMatchRemoved(String matchId);
}
