package app.mocklocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public class MockLocationProvider implements l2.f_2.c_2, l2.f_2.b_2 {
    private final l2.f_2 client;
    /**
     * One Location is reused. Every createMockLocation call overwrites it and returns that same
     * object, so a reference kept from an earlier call changes too.
     */
    private final Location mockLocation;

    private final Context context;

    public MockLocationProvider(Context context) {
        this.context = context;
        this.mockLocation = new Location(LocationManager.GPS_PROVIDER);

        this.client = new l2.f_2.a_2(context)
                .b(this)
                .c(this)
                .a(z2.d_2.a)
                .d();

        this.client.d();
    }

    @Override
    public void a(k2.a_2 result) {
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void c(Bundle bundle) {
        try {
            z2.d_2.b.a(this.client, true);
        } catch (SecurityException exception) {
            // A SecurityException is logged and swallowed.
            Log.d("com.example.mockapp", null, exception);
        }
    }

    public Location createMockLocation(double latitude, double longitude, float accuracy, float bearing, float speed, float altitude) {
        mockLocation.setLatitude(latitude);
        mockLocation.setLongitude(longitude);
        // Speed comes in km/h, but Location stores m/s: 36 km/h becomes 10 m/s.
        mockLocation.setSpeed(speed / 3.6F);
        mockLocation.setAccuracy(accuracy);
        mockLocation.setAltitude(altitude);
        // Both timestamps are refreshed on every call, so a pushed location never carries a stale
        // time.
        mockLocation.setTime(System.currentTimeMillis());
        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        mockLocation.setBearing(bearing);
        return mockLocation;
    }

    public void pushLocation(Location location) {
        // If either check fails, the location is dropped without any signal to the caller.
        if (PermissionChecks.hasMockLocationPermission(this.context) && this.client.i())  {
            z2.d_2.a(this.context).a(true);
            z2.d_2.a(this.context).c(location);
        }
    }
}
