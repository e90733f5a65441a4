/*
 * Static fields shared across the process with no locking; the coordinates start at 0 and the
 * address at null.
 */
package app.mocklocation;

public class LastLocation {
    public static double latitude = 0;
    public static double longitude = 0;
    public static String address;
}
