/*
 * Subclasses render themselves into a RenderedBitmap and give an anchor offset.
 * createRenderedBitmap makes an empty ARGB_8888 bitmap of the given size that covers the whole
 * texture.
 */
package mapcore;

import android.graphics.Bitmap;

import core.RenderedBitmap;

/**
 * Something drawn over the map at a point (a marker's label): it renders itself to a bitmap.
 */
public abstract class MapOverlayItem {

    public abstract RenderedBitmap render();

    /** How far above its point the item is drawn, in pixels. */
    public abstract float getAnchorOffset();

    protected RenderedBitmap createRenderedBitmap(int width, int height) {
        return new RenderedBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
