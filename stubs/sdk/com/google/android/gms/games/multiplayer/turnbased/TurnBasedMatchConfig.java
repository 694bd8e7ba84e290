// Stand-in for Google Play services, which is not served here: the players a new match is made with.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public final class TurnBasedMatchConfig {
    final ArrayList<String> invitedPlayers;

    private TurnBasedMatchConfig(Builder builder) {
        invitedPlayers = builder.invitedPlayers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ArrayList<String> invitedPlayers = new ArrayList<String>();

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            invitedPlayers.addAll(playerIds);
            return this;
        }

        /** No other players wait to be auto-matched here, so the criteria change nothing. */
        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(this);
        }
    }
}
