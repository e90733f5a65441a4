// A stand-in for Google Play services' Api (play-services-base), because Play services' host app
// is absent here, so the served client library could never connect. Only what the app calls.
package com.google.android.gms.common.api;

/**
 * Names one API a GoogleApiClient is built for.
 */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
