/*
 * Runs permission requests through a Builder and a shared table of waiting requests. request first
 * checks what is already held: if nothing is missing it reports success at once, otherwise it may
 * go through the rationale listener. ask then stores the builder under its code in pending and
 * calls the platform. The activity later passes the platform's answer to the static
 * onRequestPermissionsResult, which takes the builder out of pending and tells its listener.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions from an activity. The activity forwards its permission results to
 * onRequestPermissionsResult, which hands each to the listener of the request with that code.
 */
public class PermissionManager {
    /**
     * Requests waiting for their result, by request code. A new request replaces an older one
     * with the same code.
     */
    private static final SparseArray<Builder> pending = new SparseArray<>();

    /**
     * Each call starts a fresh request; builders share nothing but pending.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults to 0, so requests that never set a code share one pending slot.
         */
        private int requestCode;
        /**
         * Empty by default, so a request with no permissions is granted at once.
         */
        private String[] permissions = new String[0];
        private boolean showRationale;
        private PermissionRationaleListener rationaleListener;
        private PermissionListener permissionListener;

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder permission(String... permissions) {
            // Replaces any earlier list rather than adding to it.
            this.permissions = permissions;
            return this;
        }

        public Builder setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public Builder setRationaleListener(PermissionRationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener permissionListener) {
            this.permissionListener = permissionListener;
            return this;
        }

        /**
         * Granted at once when every permission is held. Otherwise asks the platform for the
         * missing ones, first through the rationale listener when the platform says an
         * explanation is due.
         */
        public void request(Activity activity) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // Each permission is checked alone, so only the ones not held are asked for.
                if (!PermissionChecker.isGranted(activity, new String[] {permission})) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                notifyResult(true);
                return;
            }
            String[] toRequest = missing.toArray(new String[0]);
            boolean rationaleDue = false;
            for (String permission : toRequest) {
                // One missing permission needing an explanation is enough to make the rationale
                // due.
                rationaleDue |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            // All three conditions must hold; otherwise the platform is asked directly, even when
            // an explanation would be due.
            if (showRationale && rationaleListener != null && rationaleDue) {
                // Nothing more happens until the listener answers through the token.
                rationaleListener.onRationale(proceed -> {
                    if (proceed) {
                        ask(activity, toRequest);
                    } else {
                        notifyResult(false);
                    }
                });
            } else {
                ask(activity, toRequest);
            }
        }

        private void ask(Activity activity, String[] toRequest) {
            // The builder is stored before asking so the platform's later answer finds it; an
            // older builder under the same code is dropped and never told.
            pending.put(requestCode, this);
            ActivityCompat.requestPermissions(activity, toRequest, requestCode);
        }

        private void notifyResult(boolean isGranted) {
            // Without a listener the outcome is dropped.
            if (permissionListener != null) {
                permissionListener.onPermissionResult(isGranted);
            }
        }
    }

    /**
     * Granted when the platform answered for every permission and granted each. A code no
     * request is waiting on is ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Builder request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        // Removed before notifying, so a listener that starts a new request with the same code
        // doesn't then lose it.
        pending.remove(requestCode);
        // An empty result, which the platform gives when the request is interrupted, counts as
        // denied; results of GRANTED and DENIED also give false. Permissions already held were
        // never asked for, so they aren't in the array.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        request.notifyResult(granted);
    }
}
