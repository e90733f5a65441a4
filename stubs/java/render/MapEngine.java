// A stand-in for the 3D map engine, because the engine library is not served here. It holds the
// renderer, the flat map's projection and the calculator that turns map points into camera
// positions.
package render;

import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import app.map.projection.MapProjection;
import app.map.projection.TransverseMercatorProjection;
import app.overlay.Overlay;
import app.projection.WebMercatorProjection;
import app.spheroid.Projector;

import layers.RasterTileLayer;

import map.MapView;

import tiles.WebTileSource;

public class MapEngine {
    private final MapView components;
    private final MapProjection projection;
    private final MapRenderer renderer;
    private final CameraCalculator cameraCalculator = new CameraCalculator();

    public MapEngine(MapView components) {
        this.components = components;
        this.projection = new TransverseMercatorProjection(new WebMercatorProjection(), components);
        this.renderer = new MapRenderer(components, this);
    }

    public MapRenderer getRenderer() {
        return renderer;
    }

    public CameraCalculator getCameraCalculator() {
        return cameraCalculator;
    }

    /** The world the map's overlays are laid out in. */
    public Projector getProjector() {
        return projection.getSpheroid();
    }

    /**
     * The tile level drawn at a zoom level: the zoom level plus the options' bias, kept within
     * the zoom range of the base layer's tile source.
     */
    public int levelFor(int zoomLevel) {
        int level = Math.round(zoomLevel + components.options.getTileZoomBias());
        Overlay top = components.layers.getTopOverlay();
        if (top instanceof RasterTileLayer) {
            WebTileSource source = ((RasterTileLayer) top).getTileSource();
            level = Math.max(source.getMinZoom(), Math.min(source.getMaxZoom(), level));
        }
        return level;
    }

    /** Turns a point of the base projection into the camera position that looks at it. */
    public class CameraCalculator {
        public MapCamera calculate(GeoPoint p) {
            return projection.projectToSurface(new MapCamera(p.x, p.y, p.z));
        }
    }
}
