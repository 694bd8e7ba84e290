// Stand-in for Google Play services, which is not served here: the extras multiplayer intents and connection hints carry.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    public static final String EXTRA_TURN_BASED_MATCH = "turn_based_match";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
