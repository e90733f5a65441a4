/*
 * Maps the device manufacturer to one of three constants by a case-insensitive name match.
 */
package app.mocklocation;

import android.os.Build;

/**
 * The system flavour, which decides where developer options hide: 1 MIUI (Xiaomi), 2 One UI
 * (Samsung), 0 anything else (AOSP).
 */
public class DeviceVendor {
    public static final int AOSP = 0;
    public static final int MIUI = 1;
    public static final int ONE_UI = 2;

    public static int getVendorType() {
        // A null manufacturer becomes the empty string, which matches neither name and gives AOSP.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return MIUI;
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            return ONE_UI;
        }
        return AOSP;
    }
}
