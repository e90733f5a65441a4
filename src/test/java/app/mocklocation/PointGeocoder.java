/*
 * Robolectric shadow of Geocoder. Reverse lookups answer at once with a single address built from
 * the coordinates, unless a test has set a latch to hold them back.
 */
package app.mocklocation;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Test shadow: the address found for a point is the point itself, "latitude,longitude". While
 * hold is set, lookups wait for it to open.
 */
@Implements(Geocoder.class)
public class PointGeocoder {
    /**
     * Volatile so that a lookup running on another thread sees the latch a test sets or clears;
     * null means no waiting.
     */
    public static volatile CountDownLatch hold;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
        // Blocks until the latch counts down to zero; a latch already at zero passes at once.
        if (hold != null) hold.await();
        Address address = new Address(Locale.US);
        // For example, 48.8584 and 2.2945 give the line "48.8584,2.2945".
        address.setAddressLine(0, latitude + "," + longitude);
        return Collections.singletonList(address);
    }
}
