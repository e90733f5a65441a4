/*
 * Keeps the point array as passed, and getPoints returns that same array, so changes made to it
 * show through.
 */
package geometry;

import app.geometry.GeoPoint;

/**
 * A shape given by its points in order.
 */
public class Geometry {
    private final GeoPoint[] points;

    public Geometry(GeoPoint[] points) {
        this.points = points;
    }

    public GeoPoint[] getPoints() {
        return points;
    }
}
