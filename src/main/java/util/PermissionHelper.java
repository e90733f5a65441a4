/*
 * Builds a fresh list of what is still missing, checking each item on its own: storage, fine
 * location, the mock-location marker, then notifications. When nothing is missing, the list is
 * empty.
 */
package util;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.mocklocation.PermissionChecks;
import app.permission.PermissionChecker;

/**
 * The permissions the app still lacks, in the order the walk-through shows them.
 */
public class PermissionHelper {
    /**
     * "ACCESS_MOCK_LOCATION" stands for the mock-location app-op (this app chosen in developer
     * options). Storage is asked only up to API 28, notifications only from API 33.
     */
    public static List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !PermissionChecker.isGranted(context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!PermissionChecker.isGranted(context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION})) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!PermissionChecks.hasMockLocationPermission(context)) {
            // A marker string, not an android.permission name, added when PermissionChecks reports
            // the app-op as not held.
            missing.add("ACCESS_MOCK_LOCATION");
        }
        // For example, on API 33 with location granted, mock location not chosen and notifications
        // not allowed, the list is ACCESS_MOCK_LOCATION then POST_NOTIFICATIONS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionChecker.isGranted(context, new String[] {Manifest.permission.POST_NOTIFICATIONS})) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return missing;
    }
}
