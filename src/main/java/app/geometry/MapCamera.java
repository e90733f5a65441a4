/*
 * Holds one fixed world position; Vector3's two-camera constructor takes the difference of two of
 * them.
 */
package app.geometry;

/**
 * A position in the map engine's 3D world (world units, not degrees), immutable.
 */
public class MapCamera {
    public final double x;
    public final double y;
    public final double z;

    public MapCamera(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
