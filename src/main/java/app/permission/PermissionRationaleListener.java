/*
 * The callback pair for the rationale step: PermissionManager calls onRationale and waits for the
 * answer given through the token.
 */
package app.permission;

/**
 * Asked to explain a request the user turned down before; the request waits on the token.
 */
public interface PermissionRationaleListener {

    /**
     * continueRequest(true) asks the platform again; false ends the request as denied.
     */
    interface PermissionToken {
        void continueRequest(boolean proceed);
    }

    /**
     * Called at most once per request, and only when PermissionManager finds that a rationale is
     * due.
     */
    void onRationale(PermissionToken token);
}
