/*
 * Each operation returns a new Vec3d and leaves both operands unchanged; the two-argument
 * constructor sets z to 0.
 */
package geo;

/**
 * A plain 3D vector of doubles, immutable.
 */
public class Vec3d {
    public final double x;
    public final double y;
    public final double z;

    public Vec3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3d(double x, double y) {
        this(x, y, 0);
    }

    public Vec3d subtract(Vec3d o) {
        return new Vec3d(x - o.x, y - o.y, z - o.z);
    }

    public double distance(Vec3d o) {
        return subtract(o).length();
    }

    /** The point a fraction t of the way from this to o. */
    public Vec3d lerp(Vec3d o, float t) {
        // t of 0 gives this point, 1 gives o and 0.5 the midpoint; t outside 0 to 1 extrapolates.
        return new Vec3d(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vec3d normalize() {
        double l = length();
        // A zero-length vector divides by zero here, giving NaN components.
        return new Vec3d(x / l, y / l, z / l);
    }

    public Vec3d unit() {
        return normalize();
    }
}
