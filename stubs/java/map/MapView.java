// A stand-in for the 3D map engine's components holder, because the engine library is not served
// here. It wires the layer list, the options, the engine (its renderer draws nothing), the tile
// task pool, the lifecycle and the camera.
package map;

import app.overlay.OverlayManager;

import render.MapEngine;
import render.ViewCamera;

public class MapView {
    public final MapOptions options;
    public final MapEngine engine;
    public final ViewCamera camera;
    public final OverlayManager layers;
    public final TaskPool taskPool;
    public final MapLifecycle lifecycle;

    public MapView() {
        options = new MapOptions();
        engine = new MapEngine(this);
        camera = engine.getRenderer().getCamera();
        layers = new OverlayManager(this);
        taskPool = new TaskPool();
        lifecycle = new MapLifecycle();
    }

    /** True when the map repeats sideways (the options' wrap-around). */
    public boolean isWrapping() {
        return options.isWrapAround();
    }
}
