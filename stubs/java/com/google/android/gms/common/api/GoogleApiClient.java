// A stand-in for Google Play services' GoogleApiClient (play-services-base), because Play
// services' host app is absent here, so the served client library could never connect. This one
// connects at once (the services it stands for live in this process) and tells its callbacks;
// it never fails, so its failure listeners are never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the APIs added to its builder. connect() connects at once and calls onConnected on
 * every registered callback.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // The listener is dropped, whereas Play services registers it for connection failures.
            return this;
        }

        /**
         * The client connects as soon as it is built, as an auto-managed one does when its
         * activity starts.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            // Activity, id and listener are ignored. Play services ties connecting to that
            // activity's lifecycle instead of connecting at build.
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(apis, callbacks);
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(List<Api> apis, List<ConnectionCallbacks> callbacks) {
        this.apis = new ArrayList<>(apis);
        this.callbacks = new ArrayList<>(callbacks);
    }

    /**
     * A second call on a connected client does nothing.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // Callbacks run synchronously inside connect(), with a null hint, whereas Play services
        // reports the connection later.
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
