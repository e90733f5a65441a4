/*
 * An immutable three-component vector; every operation returns a new vector or a number and never
 * changes its operands.
 */
package app.geometry;

/**
 * A direction or offset in the 3D world, immutable.
 */
public class Vector3 {
    public final double x;
    public final double y;
    public final double z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The vector from a to b. */
    public Vector3(MapCamera a, MapCamera b) {
        // The components are b minus a, so swapping the cameras reverses the vector.
        this(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    public static double dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        // Right-handed: (1,0,0) cross (0,1,0) gives (0,0,1), and swapping the arguments flips the
        // sign.
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** This vector scaled to length 1; the zero vector gives NaN components. */
    public Vector3 normalize() {
        double l = length();
        // Example: (3,4,0) has length 5 and becomes (0.6,0.8,0).
        return new Vector3(x / l, y / l, z / l);
    }

    public Vector3 normalized() {
        // Same result as normalize.
        return normalize();
    }
}
