/*
 * Receives a Location for each update and, in a separate call, the address string found for it.
 */
package observer;

import android.location.Location;

/**
 * Told by LocationTracker of every accepted fix and of the address found for it.
 */
public interface LocationObserver {
    void onLocationChanged(Location location);

    void onAddressChanged(String address);
}
