/*
 * Holds a fixed pair of float bounds, min and max, set at construction.
 */
package app.map;

public class Range {
    public final float min;
    public final float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
