// Stand-in for Amazon In-App Purchasing, a billing service not served here: names one request to the store.
package com.amazon.device.iap.model;

public final class RequestId {
    private final int number;

    public RequestId(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "request-" + number;
    }
}
