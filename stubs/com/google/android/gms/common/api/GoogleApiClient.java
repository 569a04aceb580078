// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not to be had here):
// there is no Play services process to connect to, so it never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return false;
    }

    public void connect() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * The listener is never called; the real one hears unresolved connection failures.
         */
        public Builder enableAutoManage(FragmentActivity activity,
                                        OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
