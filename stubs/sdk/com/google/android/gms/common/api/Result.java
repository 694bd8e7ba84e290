// Stand-in for Google Play services, which is not served here: what every call's result carries.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
