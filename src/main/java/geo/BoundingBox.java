/*
 * Starts with min at positive infinity and max at negative infinity, so the first add sets all
 * four bounds. While no point has been added, min exceeds max.
 */
package geo;

/**
 * Grows to hold every point added; empty until the first one.
 */
public class BoundingBox {
    public double minX = Double.POSITIVE_INFINITY;
    public double minY = Double.POSITIVE_INFINITY;
    public double maxX = Double.NEGATIVE_INFINITY;
    public double maxY = Double.NEGATIVE_INFINITY;

    public void add(double x, double y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }
}
