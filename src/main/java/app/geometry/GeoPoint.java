/*
 * Holds one point in fixed fields. The main constructor sets lon and lat from x and y, so they
 * always match. The other constructors either set z to 0 or take it from a MutablePoint.
 */
package app.geometry;

import geometry.MutablePoint;

/**
 * A point of the map, immutable: x and y are either projected coordinates or, for a geographic
 * point, longitude and latitude in degrees; z is the elevation. lon and lat are x and y under
 * their geographic names.
 */
public class GeoPoint {
    public final double x;
    public final double y;
    public final double z;
    public final double lon;
    public final double lat;

    public GeoPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.lon = x;
        this.lat = y;
    }

    public GeoPoint(double x, double y) {
        // With no elevation given, z is 0.
        this(x, y, 0);
    }

    public GeoPoint(MutablePoint p) {
        this(p.x, p.y, p.z);
    }

    public GeoPoint(LonLat p) {
        // A LonLat carries no elevation, so z is 0.
        this(p.lon, p.lat, 0);
    }
}
