/*
 * Remembers, in static fields, the grants the walk-through learns from its own steps; all of it
 * resets when the process dies.
 */
package app.util;

/**
 * What the walk-through learnt of grants the platform cannot be asked about directly, for the
 * life of the process.
 */
public class PermissionStore {
    /**
     * volatile, so a value written on one thread is seen on the others.
     */
    private static volatile boolean mockLocationGranted;
    private static volatile boolean notificationGranted;

    /**
     * True once the user was sent to developer options to choose this app as the mock location
     * app.
     */
    public static boolean isMockLocationGranted() {
        return mockLocationGranted;
    }

    public static void setMockLocationGranted(boolean granted) {
        mockLocationGranted = granted;
    }

    /**
     * The answer of the last notification request; null (no answer) counts as denied.
     */
    public static void setNotificationGranted(Boolean granted) {
        // Boolean.TRUE.equals treats null as false without unboxing it.
        notificationGranted = Boolean.TRUE.equals(granted);
    }
}
