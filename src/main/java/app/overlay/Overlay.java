/*
 * Base class for map layers. It holds the attached MapView, a projection provider, the projector
 * taken from the map, an enabled flag and a zoom range. setMap passes the renderer view's
 * projector to setSource when it differs from the current one, then asks the renderer to redraw
 * this overlay.
 */
package app.overlay;

import map.MapView;
import app.map.Range;

public abstract class Overlay {

    protected app.spheroid.Projector source;

    protected volatile MapView map;

    protected boolean enabled = true;

    protected Range zoomRange = new Range(0, Float.POSITIVE_INFINITY);

    protected app.projection.Projection provider;

    protected Overlay(app.projection.Projection provider) {
        this.provider = provider;
    }

    public MapView getMap() {
        return map;
    }

    public app.projection.Projection getProvider() {
        return provider;
    }

    public app.spheroid.Projector getSource() {
        return source;
    }

    /**
     * The range includes min and excludes max: with min 2 and max 5, zoom 2 passes and zoom 5
     * fails. The default range accepts any zoom from 0 up.
     */
    public boolean isInZoomRange(float zoom) {
        return zoom >= zoomRange.min && zoom < zoomRange.max;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void setMap(MapView map) {
        this.map = map;

        if (map != null) {
            app.spheroid.Projector projector = map.engine.getRenderer().getView().getProjector();
            if (projector != source) {
                setSource(projector);
            }

            map.engine.getRenderer().invalidate(this);
        }
    }

    public void setSource(app.spheroid.Projector projector) {
        this.source = projector;
    }
}
