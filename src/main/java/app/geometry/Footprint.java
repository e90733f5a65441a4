/*
 * Holds an outline as an array of points; the second constructor builds a four-corner rectangle.
 */
package app.geometry;

/**
 * The part of the earth a view covers: an outline of longitude/latitude points (x = lon,
 * y = lat).
 */
public class Footprint {
    public final GeoPoint[] points;

    public Footprint(GeoPoint[] points) {
        // The array is kept as given, the same reference and not a copy.
        this.points = points;
    }

    /** The rectangle between the given longitudes and latitudes, counterclockwise. */
    public Footprint(double minLon, double maxLon, double minLat, double maxLat) {
        // Starts at the south-west corner and goes east, north, then west; the first point is not
        // repeated at the end.
        this(new GeoPoint[] {
                new GeoPoint(minLon, minLat), new GeoPoint(maxLon, minLat),
                new GeoPoint(maxLon, maxLat), new GeoPoint(minLon, maxLat)});
    }
}
