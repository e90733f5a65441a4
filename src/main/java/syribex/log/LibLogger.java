/*
 * Static logging helpers that pass a message to Android's Log under one tag, with each level gated
 * by its own flag.
 */
package syribex.log;

import android.util.Log;

public class LibLogger {
    /**
     * The flags start false, so each method logs nothing until its flag becomes true.
     */
    private static boolean errorEnabled;
    private static boolean infoEnabled;
    private static boolean debugEnabled;
    private static String TAG = "3dLib";

    public static void debug(final String s) {
        if (LibLogger.debugEnabled) {
            Log.d(LibLogger.TAG, s);
        }
    }

    public static void error(final String s) {
        if (LibLogger.errorEnabled) {
            Log.e(LibLogger.TAG, s);
        }
    }

    public static void info(final String s) {
        if (LibLogger.infoEnabled) {
            Log.i(LibLogger.TAG, s);
        }
    }
}
