/*
 * Three public coordinates, zero at first; set overwrites all three in one call.
 */
package geometry;

/**
 * A point the projections write their results into.
 */
public class MutablePoint {
    public double x;
    public double y;
    public double z;

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
