// Stand-in for the AppLovin SDK, an ad service not served here: an ad listener.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
