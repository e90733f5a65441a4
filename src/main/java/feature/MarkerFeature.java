/*
 * A MapFeature with a fixed GeoPoint position, set once in the constructor; the tag is passed to
 * MapFeature unchanged.
 */
package feature;

import app.feature.MapFeature;
import app.geometry.GeoPoint;

/**
 * A map feature standing at one point.
 */
public class MarkerFeature extends MapFeature {
    private final GeoPoint position;

    public MarkerFeature(GeoPoint position, Object tag) {
        super(tag);
        this.position = position;
    }

    public GeoPoint getPosition() {
        return position;
    }
}
