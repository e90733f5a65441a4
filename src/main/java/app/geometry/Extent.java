/*
 * Stores a rectangle's four edges as fixed public fields; width and height are the plain
 * differences maxX - minX and maxY - minY.
 */
package app.geometry;

/**
 * An axis-aligned rectangle of projected coordinates.
 */
public class Extent {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;

    /** Edges in the order left, top, right, bottom. */
    public Extent(double minX, double maxY, double maxX, double minY) {
        // Example: new Extent(0, 10, 20, 5) sets minX 0, maxY 10, maxX 20 and minY 5, so width is
        // 20 and height 5.
        this.minX = minX;
        this.maxY = maxY;
        this.maxX = maxX;
        this.minY = minY;
    }

    public double width() {
        return maxX - minX;
    }

    public double height() {
        return maxY - minY;
    }
}
