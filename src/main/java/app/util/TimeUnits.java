/*
 * A frame of 16 ms gives about 62 frames per second.
 */
package app.util;

/**
 * Fixed sizes of the map engine: a frame's length and a tile's edge in pixels.
 */
public final class TimeUnits {
    public static final long FRAME_MILLIS = 16;
    public static final int tileSize = 256;

    private TimeUnits() {
    }
}
