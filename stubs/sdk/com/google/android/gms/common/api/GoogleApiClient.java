// Stand-in for Google Play services, which is not served here: a client that connects when the device has Play services, and tells its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /**
         * The API is ignored, while Play services connects only to the APIs that were added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder settings;
    private boolean connected = false;

    private GoogleApiClient(Builder settings) {
        this.settings = settings;
    }

    /**
     * The callbacks run before connect returns, not later on the main thread as in Play services.
     */
    public void connect() {
        if (connected) {
            return;
        }
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(settings.context);
        if (result == ConnectionResult.SUCCESS) {
            connected = true;
            settings.callbacks.onConnected(null);
        } else {
            settings.failedListener.onConnectionFailed(new ConnectionResult(result, null));
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** A connection here is made or refused within connect(), so none is ever under way. */
    public boolean isConnecting() {
        return false;
    }
}
