/*
 * Builds mock GPS fixes and hands them to the fused location provider from Play services. The
 * constructor starts an asynchronous GoogleApiClient connection, and onConnected turns on mock
 * mode. Until that connection completes, pushLocation drops every location without notice.
 * createMockLocation reuses one Location object, so each call overwrites the previous fix.
 */
package app.mocklocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class MockLocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final GoogleApiClient client;
    private final Location mockLocation;

    private final Context context;

    public MockLocationProvider(Context context) {
        this.context = context;
        // A single Location instance is reused for every fix, so a reference kept from an earlier
        // call changes on the next call.
        this.mockLocation = new Location(LocationManager.GPS_PROVIDER);

        this.client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        this.client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Throws SecurityException when this app is not the selected mock location app. The
            // exception is logged, not rethrown.
            LocationServices.FusedLocationApi.setMockMode(this.client, true);
        } catch (SecurityException exception) {
            Log.d("com.example.mockapp", null, exception);
        }
    }

    public Location createMockLocation(double latitude, double longitude, float accuracy, float bearing, float speed, float altitude) {
        mockLocation.setLatitude(latitude);
        mockLocation.setLongitude(longitude);
        // Speed comes in as km/h, and dividing by 3.6 gives the m/s that Location expects; for
        // example, 36 km/h becomes 10 m/s.
        mockLocation.setSpeed(speed / 3.6F);
        mockLocation.setAccuracy(accuracy);
        mockLocation.setAltitude(altitude);
        mockLocation.setTime(System.currentTimeMillis());
        // The fix needs the elapsed realtime as well as the wall-clock time, or it is rejected as
        // incomplete.
        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        mockLocation.setBearing(bearing);
        return mockLocation;
    }

    public void pushLocation(Location location) {
        // Both the app-op check and a live connection must hold; otherwise the location is dropped
        // with no error.
        if (PermissionChecks.hasMockLocationPermission(this.context) && this.client.isConnected())  {
            // Mock mode is switched on again through the newer client API before every push.
            LocationServices.getFusedLocationProviderClient(this.context).setMockMode(true);
            LocationServices.getFusedLocationProviderClient(this.context).setMockLocation(location);
        }
    }
}
