// A stand-in for Google Play services' FusedLocationProviderApi (play-services-location), because
// Play services' host app is absent here, so the served client library could never connect.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The client-based form of the fused provider; it shares its state with FusedLocationProviderClient.
 */
public class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /**
     * Like the real one, it needs a connected client.
     */
    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        // Nothing is returned, whereas the real method returns a PendingResult<Status>.
        FusedLocationProviderClient.setMockModeState(isMockMode);
    }
}
