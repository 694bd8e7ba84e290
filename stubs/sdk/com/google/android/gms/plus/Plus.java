// Stand-in for Google Play services, which is not served here: the Plus account calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Plus {
    public static final Api API = new Api();
    public static final Account AccountApi = new Account();

    public static final class Account {
        /** The stand-in signs in with the device's one account, so there is no choice to forget. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return new PendingResult<Status>(new Status(0));
        }
    }
}
