/*
 * Reports no support: isSupported returns false unconditionally, with no checks.
 */
package app.capabilities;

public class Capabilities {
    public static boolean isSupported() {
        return false;
    }
}
