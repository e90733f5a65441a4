/*
 * Bounds a value to [min, max]; for example, clamp(5, 0, 3) gives 3.
 */
package app.util;

public final class MathUtils {
    private MathUtils() {
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
