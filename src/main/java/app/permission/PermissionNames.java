/*
 * Maps one walk-through permission to the array of permissions that is actually requested.
 */
package app.permission;

import android.Manifest;

/**
 * The platform permissions asked for one permission of the walk-through.
 */
public class PermissionNames {
    /**
     * Fine location is asked together with coarse location, as the platform wants from API 31;
     * any other permission stands alone.
     */
    public static String[] of(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        // Example: a notification permission comes back as a one-element array.
        return new String[] {permission};
    }
}
