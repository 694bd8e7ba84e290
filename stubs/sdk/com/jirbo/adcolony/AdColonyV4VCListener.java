// Stand-in for the AdColony SDK, an ad service not served here: hears of rewards.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
