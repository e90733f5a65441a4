/*
 * Robolectric tests that drive LocationTracker through a shadowed LocationManager. Each test
 * grants location permissions, registers the app context and the tracker in the shared AppState,
 * starts updates and attaches an observer that records every fix it is told of. Fixes are then
 * simulated or set as last known, and both the recorded list and tracker.getLocation() are
 * checked.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import observer.LocationObserver;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    private final List<Location> seen = new ArrayList<>();

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private LocationTracker startTracker() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppState.INSTANCE.setAppContext(app);
        LocationTracker tracker = new LocationTracker();
        AppState.INSTANCE.setLocationTracker(tracker);
        // Permissions and AppState are set up before startUpdates, and the observer is added only
        // afterwards, so seen holds only fixes delivered from here on.
        tracker.startUpdates();
        tracker.addObserver(new LocationObserver() {
            @Override
            public void onLocationChanged(Location location) {
                // A copy is stored, so later changes to the object passed in cannot alter what was
                // recorded.
                seen.add(new Location(location));
            }

            @Override
            public void onAddressChanged(String address) {
            }
        });
        return tracker;
    }

    @Test
    public void takesAFarFixAndDropsANearOneWithinTheHour() {
        LocationTracker tracker = startTracker();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(48.8584, 2.2945));
        // Simulated fixes reach the tracker through the main looper, so the looper is idled before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertEquals(48.8584, seen.get(0).getLatitude(), 0);
        assertEquals(2.2945, tracker.getLocation().getLongitude(), 0);

        // About 560 m north: not taken.
        shadowOf(manager).simulateLocation(fix(48.8634, 2.2945));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        // 0.005 degrees of latitude is about 556 m, and the tracker keeps the first fix as its
        // location.
        assertEquals(48.8584, tracker.getLocation().getLatitude(), 0);
    }

    @Test
    public void refreshTellsTheObserversTheLastKnownFix() {
        LocationTracker tracker = startTracker();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.5007, -0.1246));
        // No looper idle follows refresh, so the last-known fix must reach the observer during the
        // call itself.
        tracker.refresh();
        assertEquals(1, seen.size());
        assertEquals(-0.1246, tracker.getLocation().getLongitude(), 0);
    }
}
