// Stand-in for the AdColony SDK, an ad service not served here: a reward for a video watched.
package com.jirbo.adcolony;

public final class AdColonyV4VCReward {
    private final String zoneId;
    private final String customId;

    AdColonyV4VCReward(String zoneId, String customId) {
        this.zoneId = zoneId;
        this.customId = customId;
    }

    @Override
    public String toString() {
        return "reward in zone " + zoneId + " for " + customId;
    }
}
