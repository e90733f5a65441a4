// A stand-in for the 3D map engine's marker, because the engine library is not served here: a
// point of the map (in its layer's projection) with a label, a style and the caller's data.
package layers;

import app.geometry.GeoPoint;

import mapcore.MapOverlayItem;

import style.MarkerStyle;

public class Marker {
    private final GeoPoint position;
    private final MapOverlayItem label;
    private final MarkerStyle style;
    private final Object userData;

    public Marker(GeoPoint position, MapOverlayItem label, MarkerStyle style, Object userData) {
        this.position = position;
        this.label = label;
        this.style = style;
        this.userData = userData;
    }

    public GeoPoint getPosition() {
        return position;
    }
}
