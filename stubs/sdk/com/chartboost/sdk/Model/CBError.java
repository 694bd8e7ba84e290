// Stand-in for the Chartboost SDK, an ad service not served here: why an ad didn't load.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }
}
