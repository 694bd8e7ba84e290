// Stand-in for Google Play services, which is not served here: receives a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
