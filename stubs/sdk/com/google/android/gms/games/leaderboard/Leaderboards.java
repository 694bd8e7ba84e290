// Stand-in for Google Play services, which is not served here: the scores submitted to each leaderboard, kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, List<Long>> submitted = new HashMap<String, List<Long>>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        getSubmittedScores(leaderboardId).add(score);
    }

    /** What the server received for a leaderboard, in order. */
    public synchronized List<Long> getSubmittedScores(String leaderboardId) {
        if (!submitted.containsKey(leaderboardId)) {
            submitted.put(leaderboardId, new ArrayList<Long>());
        }
        return submitted.get(leaderboardId);
    }
}
