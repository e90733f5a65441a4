/*
 * A mutable holder whose three components start at 0 until a projector writes them.
 */
package app.geometry;

/**
 * A world position filled in place by the projectors.
 */
public class Position3 {
    public double x;
    public double y;
    public double z;
}
