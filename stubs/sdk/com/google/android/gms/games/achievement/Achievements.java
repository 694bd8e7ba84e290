// Stand-in for Google Play services, which is not served here: achievement steps kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public final class Achievements {
    public interface LoadAchievementsResult extends Result {
    }

    private final Map<String, Integer> steps = new HashMap<String, Integer>();

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final Status status = new Status(GamesStatusCodes.STATUS_OK);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
        steps.put(id, numSteps);
    }

    /** What the server holds for an achievement: its steps, or null when none were set. */
    public synchronized Integer getSteps(String id) {
        return steps.get(id);
    }
}
