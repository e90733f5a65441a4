// A stand-in for Google Play services' FusedLocationProviderClient (play-services-location),
// because Play services' host app is absent here, so the served client library could never
// connect. The state the fused provider would keep (one per device) is kept for this process:
// the mock mode and the last mock location. The real calls answer through a Task; these answer
// at once.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

/**
 * The fused provider's client. getLastLocation answers the last location pushed in mock mode.
 */
public class FusedLocationProviderClient {
    private static volatile boolean mockMode;
    private static volatile Location lastLocation;

    /**
     * The context is ignored here, unlike the real client, which reaches Play services through it.
     */
    FusedLocationProviderClient(Context context) {
    }

    static void setMockModeState(boolean isMockMode) {
        mockMode = isMockMode;
    }

    public void setMockMode(boolean isMockMode) {
        setMockModeState(isMockMode);
    }

    /**
     * A copy is kept, so later changes to the caller's object do not reach it. Outside mock mode
     * the location is dropped, as the fused provider fails the call.
     */
    public void setMockLocation(Location location) {
        if (!mockMode) {
            return;
        }
        lastLocation = new Location(location);
    }

    public Location getLastLocation() {
        Location location = lastLocation;
        return location == null ? null : new Location(location);
    }
}
