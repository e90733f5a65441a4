/*
 * Tracks the device location from two providers, GPS and network, each through its own
 * ProviderListener that keeps its latest accepted fix, the time it accepted it and a
 * reverse-geocoded address. startUpdates must run first: it gets the LocationManager from
 * AppState's app context, creates the listeners once, registers them and replays each provider's
 * last-known fix. Accepted fixes and addresses are pushed to one shared observer list, while
 * getLocation and getAddress read back from the listeners and prefer GPS. A stored latitude or
 * longitude of exactly 0 is treated throughout as no fix.
 */
package app.location;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;

import observer.LocationObserver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location tracker listener
 */
public class LocationTracker {

    // Providers listeners
    private class ProviderListener implements LocationListener {

        /**
         * Time of the last accepted fix, which lets a fix through after an hour even when it has
         * barely moved.
         */
        long lastUpdateTime;
        /**
         * Starts as an empty Location for the provider with latitude and longitude 0, which the
         * rest of the class reads as no fix.
         */
        Location location;
        /**
         * Null until the first successful geocode, and getAddress skips listeners still at null.
         */
        String address;
        String provider;
        LocationManager locationManager;

        @SuppressLint("StaticFieldLeak")
        private class GeocodeTask extends AsyncTask<String, Integer, Void> {

            /**
             * Runs on a background thread, so observers receive onAddressChanged off the main
             * thread.
             */
            @Override
            protected Void doInBackground(String... params) {
                geocodeAddress();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }

        ProviderListener(String provider, LocationManager locationManager) {
            this.locationManager = locationManager;
            this.location = new Location(provider);
            this.lastUpdateTime = System.currentTimeMillis();
            this.provider = provider;
        }

        /**
         * Asks for at most one address for the current fix and keeps its first line. An empty
         * result leaves the previous address in place, and an IOException is printed and otherwise
         * ignored.
         */
        private void geocodeAddress() {
            Geocoder geocoder;
            List<Address> searchAddress;

            geocoder = new Geocoder(AppState.INSTANCE.getAppContext(), Locale.getDefault());
            try {
                searchAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (searchAddress != null && searchAddress.size() > 0) {
                    address = searchAddress.get(0).getAddressLine(0);
                    for (LocationObserver observer : observers) {
                        observer.onAddressChanged(address);
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the stored fix with the provider's last-known one, bypassing the distance and
         * accuracy filter of onLocationChanged and leaving lastUpdateTime unchanged. A
         * SecurityException leaves the local null, so nothing happens.
         */
        void loadLastKnownLocation() {
            Location location = null;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
            }
            if (location != null) {
                this.location = location;
                for (LocationObserver observer : observers) {
                    observer.onLocationChanged(this.location);
                }
                // Geocoding runs only while a network is connected; otherwise address keeps its
                // old value.
                if (isNetworkConnected()) {
                    // Find address
                    new GeocodeTask().execute("");
                }
            }
        }

        String getAddress() {
            return address;
        }

        public Location getLocation() {
            return location;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Fixes lying exactly on the equator or the prime meridian are dropped along with
                // the (0, 0) placeholder.
                if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                    // Any non-zero fix dismisses the tracker's dialog, even one that the checks
                    // below then reject.
                    if (AppState.INSTANCE.getLocationTracker().progressDialog != null) {
                        AppState.INSTANCE.getLocationTracker().progressDialog.dismiss();
                    }

                    float distance = this.location.distanceTo(location);
                    float timeDiff = System.currentTimeMillis() - lastUpdateTime;

                    // Positive when the new fix is more accurate than the stored one. A stored fix
                    // without accuracy, such as the initial placeholder, leaves 0, so the accuracy
                    // check passes.
                    int deltaAccuracy = 0;
                    if (this.location.hasAccuracy()) {
                        deltaAccuracy = (int) (this.location.getAccuracy() - location.getAccuracy());
                    }

                    // Example: stored accuracy 20 m and new accuracy 15 m give 5, so the fix is
                    // taken only if it is over 1000 m away or the last accepted fix is over an
                    // hour old. Because of the int cast, 20 - 20.5 gives 0 and passes, while 20 -
                    // 21 gives -1 and is rejected.
                    if (deltaAccuracy >= 0 && (distance > 1000 || timeDiff > DateUtils.HOUR_IN_MILLIS)) {
                        // Copies the fields into the stored Location instead of keeping the
                        // caller's object.
                        this.location.set(location);

                        lastUpdateTime = System.currentTimeMillis();
                        for (LocationObserver observer : observers) {
                            observer.onLocationChanged(location);
                        }

                        if (isNetworkConnected()) {
                            // Find address
                            new GeocodeTask().execute("");
                        }
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String name, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Observers are notified only of a fix; the empty placeholder (0, 0) is not one. When a
            // last-known fix exists, they are notified twice.
            loadLastKnownLocation();
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                for (LocationObserver observer : observers) {
                    observer.onLocationChanged(location);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    // Empty location
    private static final Location UNKNOWN_LOCATION = new Location("Unknown");

    /**
     * Shared by both provider listeners. Callbacks arrive from the location thread and from
     * geocoding tasks, so it is copied on write.
     */
    private final List<LocationObserver> observers = new CopyOnWriteArrayList<>();

    // Progress dialog, dismissed on the first valid location
    private ProgressDialog progressDialog = null;

    // Providers
    private LocationManager locationManager = null;
    /**
     * Index 0 is GPS and index 1 is network, and getLocation depends on that order. Null until
     * startUpdates.
     */
    private ProviderListener[] listeners = null;

    // Return got (or not) address
    public String getAddress() {
        // Returns the first non-null address in listener order, GPS first. It returns an empty
        // string before startUpdates or while neither listener has geocoded yet.
        if (locationManager != null) {
            for (ProviderListener listener : listeners) {
                String address = listener.getAddress();
                if (address != null) {
                    return address;
                }
            }
        }
        return "";
    }

    // Return got (or not) location
    public Location getLocation() {
        // Prefers the GPS fix and falls back to the network fix, treating a zero latitude or
        // longitude as missing. Otherwise it returns the same static UNKNOWN_LOCATION every time,
        // so a change made to it would be seen by every later caller.
        if (locationManager != null) {
            Location location = listeners[0].getLocation();
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                return location;
            } else {
                location = listeners[1].getLocation();
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    return location;
                }
            }
        }
        return UNKNOWN_LOCATION;
    }

    // Return true if connected to Internet
    public boolean isNetworkConnected() {
        NetworkInfo info = null;
        boolean isConnected;
        // Reads the app context from AppState, so that context must be set before this is called.
        ConnectivityManager cm = (ConnectivityManager) AppState.INSTANCE.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
            isConnected = (info != null) && info.isConnected();
        }
        else {
            isConnected = false;
        }
        return isConnected;
    }

    // Start receiving locations
    public void startUpdates() {
        // Check if location manager is needing
        if (locationManager == null) {
            locationManager = (LocationManager) AppState.INSTANCE.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        }

        // Create providers listeners (if someone doesn't exist)
        if (listeners == null) {
            // Created only once, so later stop and start cycles reuse the same listeners along
            // with their stored fixes and addresses.
            listeners = new ProviderListener[] {
                    new ProviderListener(LocationManager.GPS_PROVIDER, locationManager),
                    new ProviderListener(LocationManager.NETWORK_PROVIDER, locationManager),
            };
        }

        // Start updating by providers
        try {
            // A minimum time and distance of 0 ask for every update, and the filtering happens in
            // onLocationChanged. A missing permission or an absent provider is ignored, so the
            // other provider still starts.
            if (locationManager != null) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listeners[0]);
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
        try {
            if (locationManager != null) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listeners[1]);
        } catch (SecurityException | IllegalArgumentException ignored) {
        }

        // Load last known data
        for (ProviderListener listener : listeners) {
            // Observers receive the last-known fixes at once, before any live update arrives.
            listener.loadLastKnownLocation();
        }
    }

    // Stop receiving locations
    public void stopUpdates() {
        // Only unregisters; the listeners and their stored fixes stay, so a later startUpdates
        // resumes with them.
        if (locationManager != null && listeners != null) {
            for (ProviderListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    public void addObserver(LocationObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(LocationObserver observer) {
        observers.remove(observer);
    }

    /**
     * Re-reads the last known fix of each provider and tells the observers. Does nothing before
     * startUpdates.
     */
    public void refresh() {
        if (listeners != null) {
            for (ProviderListener listener : listeners) {
                listener.loadLastKnownLocation();
            }
        }
    }
}
