/*
 * Wraps a bitmap with its pixel size and a texture rectangle. The only constructor fixes the
 * rectangle at offset 0, 0 and size 1 by 1, so every instance covers the whole texture. The
 * getters just return these four values.
 */
package core;

import android.graphics.Bitmap;

/**
 * A bitmap drawn for the map and the part of the texture it fills (offset and size in texture
 * coordinates; a bitmap of its own fills the whole texture).
 */
public class RenderedBitmap {
    public final Bitmap bitmap;
    public final int width;
    public final int height;
    private final float textureX;
    private final float textureY;
    private final float textureWidth;
    private final float textureHeight;

    public RenderedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.textureX = 0;
        this.textureY = 0;
        this.textureWidth = 1;
        this.textureHeight = 1;
    }

    public float getTextureX() {
        return textureX;
    }

    public float getTextureY() {
        return textureY;
    }

    public float getTextureWidth() {
        return textureWidth;
    }

    public float getTextureHeight() {
        return textureHeight;
    }
}
