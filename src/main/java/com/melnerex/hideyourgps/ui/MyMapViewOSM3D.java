package com.melnerex.hideyourgps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.overlay.OverlayManager;
import app.render.MultisampleConfigChooser;
import app.spheroid.Projector;

import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import map.MapOptions;
import map.MapView;

import touch.TouchHandler;

import render.MapEngine;
import render.MapRenderer;

import java.util.List;

/**
 * GLSurfaceView that renders a MapEngine. Nothing is drawn until setComponents supplies a MapView;
 * most methods below dereference components or engine and require that call first.
 */
public class MyMapViewOSM3D extends GLSurfaceView {
    private EGLConfigChooser eglConfigChooser;
    private MapView components;
    private MapEngine engine;

    public MyMapViewOSM3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order follows GLSurfaceView rules: the surface format and EGL config chooser must be set
     * before setRenderer, and setRenderMode only after it.
     */
    private void initMap() {
        this.setFocusable(true);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
        // A chooser given earlier through setEGLConfigChooser is kept; only when none was set is
        // the default installed.
        if (this.eglConfigChooser == null) {
            this.setEGLConfigChooser(new MultisampleConfigChooser(0));
        }

        final MapRenderer renderer = this.engine.getRenderer();
        renderer.setView(this);
        this.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not continuously.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void focusOnLatLon(double lat, double lon) {
        final GeoPoint p = this.components.layers.getProvider().projectXY(lon, lat);
        final MapCamera c = this.engine.getCameraCalculator().calculate(p);
        this.engine.getRenderer().setFocus(c.x, c.y, c.z, 0, true);
    }

    public void focusOnPoint(GeoPoint p, int duration) {
        // p is already in the base projection, as the markers are
        MapCamera c = this.engine.getCameraCalculator().calculate(p);
        this.engine.getRenderer().setFocus(c.x, c.y, c.z, duration, true);
    }

    public void pauseRendering() {
        this.components.taskPool.stop();
        this.components.layers.stopAll();
        this.engine.getRenderer().pause();
        this.components.lifecycle.pause();
    }

    /**
     * Resume mirrors pause in reverse: tasks are stopped first on pause and started last on
     * resume, and the lifecycle paused last and resumed first, around the layers and renderer.
     */
    public void resumeRendering() {
        this.components.lifecycle.resume();
        this.components.layers.startAll();
        this.engine.getRenderer().resume();
        this.components.taskPool.start();
    }

    public void zoomTo(float zoom, int duration) {
        this.engine.getRenderer().zoom(zoom, duration);
    }

    public OverlayManager getLayers() {
        return this.components.layers;
    }

    public MapRenderer getMapRender() {
        return this.engine.getRenderer();
    }

    public MapOptions getOptions() {
        return this.components.options;
    }

    /** The world the map's overlays are laid out in (the renderer's view gives it to them). */
    public Projector getProjector() {
        return this.engine.getProjector();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Registered touch handlers get the event first; the renderer handles the rest.
        final List<TouchHandler> handlers = this.components != null
                ? this.components.options.getTouchHandlers()
                : null;
        if (handlers != null) {
            for (TouchHandler handler : handlers) {
                if (handler.handleTouch(e)) {
                    return true;
                }
            }
        }

        return this.engine != null
                ? this.engine.getRenderer().onTouch(e)
                : super.onTouchEvent(e);
    }

    /**
     * Passing null detaches the renderer from this view. A non-null value may be given only once
     * per view, because initMap calls setRenderer, which GLSurfaceView rejects a second time.
     */
    public void setComponents(MapView components) {
        this.components = components;
        if (components == null) {
            if (this.engine != null) {
                this.engine.getRenderer().setView(null);
            }

            this.engine = null;
        } else {
            this.engine = this.components.engine;
            this.initMap();
        }
    }

    /**
     * Overridden to record the chooser so initMap does not replace it. It must be called before
     * setComponents to take effect.
     */
    @Override
    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        this.eglConfigChooser = chooser;
        super.setEGLConfigChooser(chooser);
    }

    public void setFocusPoint(GeoPoint p) {
        this.focusOnPoint(p, 0);
    }

    public void setMapRotation(float angle) {
        this.engine.getRenderer().setRotation(angle, 0);
    }

    public void setTilt(float tilt) {
        this.engine.getRenderer().setTilt(tilt, 0);
    }

    public void setZoom(float zoom) {
        this.engine.getRenderer().setZoom(zoom, 0);
    }
}
