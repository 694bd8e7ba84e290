// Stand-in for Google Play services, which is not served here: the matches a load returns.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class TurnBasedMatchBuffer extends AbstractDataBuffer<TurnBasedMatch> {
    public TurnBasedMatchBuffer(List<TurnBasedMatch> matches) {
        super(matches);
    }
}
