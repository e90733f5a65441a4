// A stand-in for Google Play services' ConnectionResult (play-services-base), because Play
// services' host app is absent here, so the served client library could never connect.
package com.google.android.gms.common;

/**
 * The outcome of a failed connection, handed to OnConnectionFailedListener.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
