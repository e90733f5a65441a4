/*
 * A mutable holder whose fields start at 0 until a projector writes them.
 */
package app.geometry;

/**
 * Longitude and latitude in degrees, filled in place by the projectors.
 */
public class LonLat {
    public double lon;
    public double lat;
}
