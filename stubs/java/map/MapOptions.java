// A stand-in for the 3D map engine's options, because the engine library is not served here. It
// keeps what MapFragment sets; the renderer draws nothing, so most values are only held. The map
// listener and the touch handlers are the ones in use.
package map;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mapcore.MapEventListener;

import touch.TouchHandler;

public class MapOptions {
    private final List<TouchHandler> touchHandlers = new ArrayList<>();
    private MapEventListener mapListener;

    private float tileZoomBias;
    private int tileTaskPoolSize;
    private boolean preloading;
    private boolean wrapAround;
    private boolean tileFading;
    private boolean kineticPanning;
    private boolean doubleTapZoomIn;
    private boolean twoFingerTapZoomOut;
    private int skyDrawMode;
    private float skyOffset;
    private Bitmap skyBitmap;
    private int backgroundDrawMode;
    private Bitmap backgroundBitmap;
    private int clearColor;
    private int textureCacheSize;
    private int compressedCacheSize;
    private String persistentCachePath;
    private int persistentCacheSize;

    /** Handlers that see each touch on the map view before the renderer does. */
    public List<TouchHandler> getTouchHandlers() {
        return touchHandlers;
    }

    public MapEventListener getMapListener() {
        return mapListener;
    }

    public void setMapListener(MapEventListener mapListener) {
        this.mapListener = mapListener;
    }

    public float getTileZoomBias() {
        return tileZoomBias;
    }

    /** Added to the zoom when the tile level is picked; negative on dense screens. */
    public void setTileZoomBias(float tileZoomBias) {
        this.tileZoomBias = tileZoomBias;
    }

    public void setTileTaskPoolSize(int tileTaskPoolSize) {
        this.tileTaskPoolSize = tileTaskPoolSize;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public boolean isWrapAround() {
        return wrapAround;
    }

    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    public void setTileFading(boolean tileFading) {
        this.tileFading = tileFading;
    }

    public void setKineticPanning(boolean kineticPanning) {
        this.kineticPanning = kineticPanning;
    }

    public void setDoubleTapZoomIn(boolean doubleTapZoomIn) {
        this.doubleTapZoomIn = doubleTapZoomIn;
    }

    public void setTwoFingerTapZoomOut(boolean twoFingerTapZoomOut) {
        this.twoFingerTapZoomOut = twoFingerTapZoomOut;
    }

    public void setSkyDrawMode(int skyDrawMode) {
        this.skyDrawMode = skyDrawMode;
    }

    public void setSkyOffset(float skyOffset) {
        this.skyOffset = skyOffset;
    }

    public void setSkyBitmap(Bitmap skyBitmap) {
        this.skyBitmap = skyBitmap;
    }

    public void setBackgroundDrawMode(int backgroundDrawMode) {
        this.backgroundDrawMode = backgroundDrawMode;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    /** Bytes of tile textures kept in memory. */
    public void setTextureCacheSize(int textureCacheSize) {
        this.textureCacheSize = textureCacheSize;
    }

    /** Bytes of compressed tiles kept in memory. */
    public void setCompressedCacheSize(int compressedCacheSize) {
        this.compressedCacheSize = compressedCacheSize;
    }

    public void setPersistentCachePath(String persistentCachePath) {
        this.persistentCachePath = persistentCachePath;
    }

    /** Bytes of tiles kept on disk. */
    public void setPersistentCacheSize(int persistentCacheSize) {
        this.persistentCacheSize = persistentCacheSize;
    }
}
