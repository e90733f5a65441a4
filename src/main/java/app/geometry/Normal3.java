/*
 * A mutable holder whose three components start at 0 until a projector writes them.
 */
package app.geometry;

/**
 * A unit surface normal filled in place by the projectors.
 */
public class Normal3 {
    public double x;
    public double y;
    public double z;
}
