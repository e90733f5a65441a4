/*
 * A callback for the outcome of one PermissionManager request.
 */
package app.permission;

/**
 * Told once whether a request made through PermissionManager ended with every permission granted.
 */
public interface PermissionListener {
    void onPermissionResult(boolean isGranted);
}
