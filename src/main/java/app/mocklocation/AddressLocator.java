/*
 * Looks up to five street addresses for a coordinate with the platform Geocoder and posts the
 * outcome to the activity's UI thread through a two-method callback. reverseGeocodeAsync runs the
 * blocking lookup on a new thread. reverseGeocode can also be called directly, but then it blocks
 * the caller. A null list, an empty list and an IOException all end in onFailure.
 */
package app.mocklocation;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class AddressLocator {
    private final Geocoder geocoder;
    private final Activity activity;

    /**
     * Both methods are invoked on the activity's UI thread.
     */
    public interface AddressCallback {
        void onResult(List<Address> result);

        void onFailure();
    }

    public AddressLocator(Activity activity) {
        this.geocoder = new Geocoder(activity);
        this.activity = activity;
    }

    /**
     * Each call starts a new plain thread, with no pooling and no cancellation.
     */
    public void reverseGeocodeAsync(double latitude, double longitude, AddressCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reverseGeocode(latitude, longitude, callback);
            }
        }).start();
    }

    public void reverseGeocode(double latitude, double longitude, AddressCallback callback) {
        try {
            // This call blocks, and the third argument caps the list at five results.
            List<Address> addresses = this.geocoder.getFromLocation(latitude, longitude, 5);

            // Null and empty results both count as failure, so onResult only ever receives a
            // non-empty list.
            if (addresses != null && !addresses.isEmpty()) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(addresses);
                    }
                });
            } else {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

        } catch (IOException ioException) {
            // An IOException is reported to the callback as a failure first and only then logged.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            Log.d("com.example.mockapp", null, ioException);
        }
    }
}
