/*
 * Keeps the overlays of one MapView as an ordered list of regular overlays plus one optional top
 * overlay. From these it builds four read-only lists on demand: all overlays, tile overlays,
 * touchable overlays and renderables, each with the top overlay first. Every change to the
 * overlays or the top clears these cached lists under the lock, and the next getter, startAll or
 * stopAll rebuilds them. Overlays are attached with setMap before the lock is taken, and the
 * renderer is invalidated after the lock is released.
 */
package app.overlay;

import app.feature.MapFeature;
import map.MapView;
import app.render.Renderable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class OverlayManager {

    public final static app.projection.Projection EMPTY_PROVIDER = new app.projection.WebMercatorProjection();

    /**
     * Guards overlays, top and the four cached lists.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final List<Overlay> overlays = new LinkedList<>();
    private final MapView map;
    private Overlay top;
    private volatile List<Overlay> allOverlays;
    private volatile List<TileOverlay> tileOverlays;
    private volatile List<app.touch.TouchableOverlay> touchOverlays;
    private volatile List<Renderable<MapFeature>> renderables;

    public OverlayManager(MapView map) {
        this.map = map;
    }

    private void clearCaches() {
        allOverlays = null;
        tileOverlays = null;
        touchOverlays = null;
        renderables = null;
    }

    /**
     * Called only while the lock is held. The capacity is the size plus one to leave room for the
     * top overlay. An overlay that implements several types goes into several lists. Each list is
     * a newly wrapped ArrayList, so a list handed out earlier keeps its old contents.
     */
    private void rebuildLists() {
        List<Overlay> allLayers = new ArrayList<>(overlays.size() + 1);
        List<TileOverlay> tileLayers = new ArrayList<>(overlays.size() + 1);
        List<app.touch.TouchableOverlay> touchLayers = new ArrayList<>(overlays.size() + 1);
        List<Renderable<MapFeature>> renderableLayers =
                new ArrayList<>(overlays.size() + 1);

        if (top != null) {
            allLayers.add(top);

            if (top instanceof TileOverlay) {
                tileLayers.add((TileOverlay) top);
            }

            if (top instanceof app.touch.TouchableOverlay) {
                touchLayers.add((app.touch.TouchableOverlay) top);
            }

            if (top instanceof Renderable) {
                renderableLayers.add((Renderable<MapFeature>) top);
            }
        }

        for (Overlay layer : overlays) {
            allLayers.add(layer);

            if (layer instanceof TileOverlay) {
                tileLayers.add((TileOverlay) layer);
            }

            if (layer instanceof app.touch.TouchableOverlay) {
                touchLayers.add((app.touch.TouchableOverlay) layer);
            }

            if (layer instanceof Renderable) {
                renderableLayers.add((Renderable<MapFeature>) layer);
            }
        }

        allOverlays = Collections.unmodifiableList(allLayers);
        tileOverlays = Collections.unmodifiableList(tileLayers);
        touchOverlays = Collections.unmodifiableList(touchLayers);
        renderables = Collections.unmodifiableList(renderableLayers);
    }

    /**
     * The same overlay can be added twice, and it then appears twice in every list.
     */
    public void addOverlay(Overlay overlay) {
        overlay.setMap(map);

        lock.lock();
        try {
            overlays.add(overlay);
            clearCaches();
        } finally {
            lock.unlock();
        }

        map.engine.getRenderer().invalidate(overlay);
    }

    public List<Overlay> getAllOverlays() {
        lock.lock();
        try {
            if (allOverlays == null) {
                rebuildLists();
            }
            return allOverlays;
        } finally {
            lock.unlock();
        }
    }

    public Overlay getTopOverlay() {
        return top;
    }

    /**
     * Falls back to the shared Web Mercator projection when no top overlay is set.
     */
    public app.projection.Projection getProvider() {

        app.projection.Projection provider = EMPTY_PROVIDER;

        lock.lock();
        try {
            if (top != null) {
                provider = top.getProvider();
            }
        } finally {
            lock.unlock();
        }

        return provider;
    }

    public List<TileOverlay> getTileOverlays() {
        lock.lock();
        try {
            if (tileOverlays == null) {
                rebuildLists();
            }
            return tileOverlays;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds the lists even when the caches are set, then calls start on each renderable while
     * holding the lock. Other threads wait, but the same thread may re-enter because the lock is
     * reentrant.
     */
    public void startAll() {
        lock.lock();
        try {
            rebuildLists();

            for (Renderable<MapFeature> layer : renderables) {
                layer.start();
            }
        } finally {
            lock.unlock();
        }
    }

    public void stopAll() {
        lock.lock();
        try {
            rebuildLists();
            for (Renderable<MapFeature> layer : renderables) {
                layer.stop();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The new top overlay is attached before the lock is taken, so its setMap runs outside the
     * lock. Passing null removes the top overlay.
     */
    public void setTopOverlay(Overlay overlay) {
        if (overlay != null) {
            overlay.setMap(map);
        }

        Overlay oldTop;
        boolean detach;

        lock.lock();
        try {
            oldTop = top;
            top = overlay;
            // The list is read under the lock, as another thread may change it
            detach = oldTop != null && overlay != oldTop && !overlays.contains(oldTop);
            clearCaches();
        } finally {
            lock.unlock();
        }

        // Detach the previous top overlay unless it is still among the regular overlays
        if (detach) {
            oldTop.setMap(null);
        }

        map.engine.getRenderer().invalidate(overlay);
        // After the swap, the renderer level is recomputed from the camera's current zoom through
        // levelFor.
        int zoomLevel = map.camera.getZoomLevel();
        map.engine.getRenderer().setLevel(map.engine.levelFor(zoomLevel));
    }
}
