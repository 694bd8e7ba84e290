// Stand-in for Google Play services, which is not served here: names an API a client is built for; this stand-in serves all of them.
package com.google.android.gms.common.api;

public final class Api {
}
