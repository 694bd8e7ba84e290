// Stand-in for Amazon In-App Purchasing, a billing service not served here: whether the app gave the player what was bought.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
