// A stand-in for the 3D map engine's renderer, because the engine library is not served here. It
// draws nothing: it keeps the camera (focus, zoom, tilt, rotation) and the tile level, asks the
// view for a frame when something changes, and turns a tap on the map view into the map
// listener's onMapClick with the tapped point's map coordinates.
package render;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.geometry.Extent;
import app.geometry.GeoPoint;
import app.overlay.Overlay;
import app.util.TimeUnits;

import map.MapView;

import mapcore.MapEventListener;

public class MapRenderer implements GLSurfaceView.Renderer {
    private final MapView components;
    private final MapEngine engine;
    private final ViewCamera camera = new ViewCamera();
    private MyMapViewOSM3D view;
    private int level;
    private boolean paused = true;

    private boolean tapping;
    private float downX;
    private float downY;

    public MapRenderer(MapView components, MapEngine engine) {
        this.components = components;
        this.engine = engine;
    }

    public ViewCamera getCamera() {
        return camera;
    }

    public void setView(MyMapViewOSM3D view) {
        this.view = view;
    }

    public MyMapViewOSM3D getView() {
        return view;
    }

    /**
     * Moves the focus to a world position (see MapEngine.CameraCalculator). Nothing is animated:
     * the duration is not waited for. With notify set, the map listener hears onMapUpdated.
     */
    public void setFocus(double x, double y, double z, int duration, boolean notify) {
        camera.x = x;
        camera.y = y;
        camera.z = z;
        requestRender();
        MapEventListener listener = components.options.getMapListener();
        if (notify && listener != null) {
            listener.onMapUpdated();
        }
    }

    /** The focus, in world coordinates. */
    public GeoPoint getCenter() {
        return new GeoPoint(camera.x, camera.y, camera.z);
    }

    /** The camera's distance, counted in zoom levels. */
    public float getDistance() {
        return camera.zoom;
    }

    public float getTilt() {
        return camera.tilt;
    }

    public void setZoom(float zoom, int duration) {
        camera.zoom = zoom;
        setLevel(engine.levelFor(camera.getZoomLevel()));
    }

    /** Zooms in by delta levels (out when negative). */
    public void zoom(float delta, int duration) {
        setZoom(camera.zoom + delta, duration);
    }

    public void setTilt(float tilt, int duration) {
        camera.tilt = tilt;
        requestRender();
    }

    public void setRotation(float rotation, int duration) {
        camera.rotation = rotation;
        requestRender();
    }

    /** The tile level drawn. */
    public void setLevel(int level) {
        this.level = level;
        requestRender();
    }

    /** An overlay changed: a new frame is asked for. */
    public void invalidate(Overlay overlay) {
        requestRender();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private void requestRender() {
        if (view != null && !paused) {
            view.requestRender();
        }
    }

    /**
     * The map coordinates (base projection) under a point of the view. The view looks down at
     * the focus, tilted by the camera's tilt and turned by its rotation: one pixel spans
     * worldWidth / (256 * 2^zoom) across, and 1 / cos(tilt) times that upwards.
     */
    public GeoPoint screenToMap(float x, float y) {
        double resolution = components.layers.getProvider().getBounds().width()
                / (TimeUnits.tileSize * Math.pow(2, camera.zoom));
        double right = (x - view.getWidth() / 2.0) * resolution;
        double up = (view.getHeight() / 2.0 - y) * resolution / Math.cos(Math.toRadians(camera.tilt));
        double rotation = Math.toRadians(camera.rotation);
        return new GeoPoint(
                camera.x + right * Math.cos(rotation) - up * Math.sin(rotation),
                camera.y + right * Math.sin(rotation) + up * Math.cos(rotation));
    }

    /** A touch on the view: a tap (down and up without moving past the touch slop) is a click. */
    public boolean onTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapping = true;
                downX = e.getX();
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.hypot(e.getX() - downX, e.getY() - downY) > slop) {
                    tapping = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    click(e.getX(), e.getY());
                }
                tapping = false;
                return true;
            default:
                tapping = false;
                return true;
        }
    }

    private void click(float x, float y) {
        MapEventListener listener = components.options.getMapListener();
        if (listener == null || view == null) {
            return;
        }
        GeoPoint p = screenToMap(x, y);
        Extent bounds = components.layers.getProvider().getBounds();
        boolean onMap = p.x >= bounds.minX && p.x <= bounds.maxX && p.y >= bounds.minY && p.y <= bounds.maxY;
        listener.onMapClick(p.x, p.y, onMap);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MapEventListener listener = components.options.getMapListener();
        if (listener != null) {
            listener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MapEventListener listener = components.options.getMapListener();
        if (listener != null) {
            float time = System.nanoTime() / 1e9f;
            listener.onPreDraw(gl, time);
            listener.onPostDraw(gl, time);
        }
    }
}
