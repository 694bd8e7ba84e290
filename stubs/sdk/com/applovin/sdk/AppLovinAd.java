// Stand-in for the AppLovin SDK, an ad service not served here: a loaded ad.
package com.applovin.sdk;

public final class AppLovinAd {
    private static int adsMade = 0;
    private final int number;
    private final AppLovinAdSize size;

    AppLovinAd(AppLovinAdSize size) {
        this.number = ++adsMade;
        this.size = size;
    }

    @Override
    public String toString() {
        return "AppLovinAd#" + number + " " + size;
    }
}
