/*
 * Copies a GeoPoint's lat and lon into two final fields, with no conversion or check.
 */
package core;

import app.geometry.GeoPoint;

/**
 * A geographic position in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /** From a geographic point, whose x is the longitude and y the latitude. */
    public LatLng(GeoPoint p) {
        this.latitude = p.lat;
        this.longitude = p.lon;
    }
}
