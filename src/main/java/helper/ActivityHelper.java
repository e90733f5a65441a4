/*
 * Wraps the app's preferences file, opened through the application context, for the 3D-buildings
 * setting. setup fills in the default, attach subscribes a screen to changes, and
 * isBuildings3dEnabled reads the value. The read uses the same false default, so a missing key and
 * the stored default agree.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings for the screens. AppState creates the one instance when MainActivity
 * attaches; MainActivity runs setup and attach once all permissions are granted.
 */
public class ActivityHelper {
    /**
     * The same file name as ThemeHelper.PREFERENCES_NAME, so both settings share one file.
     */
    public static final String PREFERENCES_NAME = "com.melnerex.hideyourgps";
    /**
     * The 3D-buildings switch of SettingActivity.
     */
    public static final String KEY_BUILDINGS_3D = "buildings_3d";

    private final SharedPreferences preferences;

    public ActivityHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the default of every setting not stored yet, so the settings screen shows what the
     * app uses: 3D buildings off.
     */
    public void setup() {
        // Writes only when the key is absent, so a stored choice is never overwritten.
        if (!preferences.contains(KEY_BUILDINGS_3D)) {
            preferences.edit().putBoolean(KEY_BUILDINGS_3D, false).apply();
        }
    }

    /**
     * An activity listening for setting changes is told of each one from now on (the preferences
     * keep it weakly).
     */
    public void attach(Activity activity) {
        // An activity that doesn't implement the listener interface is skipped without error.
        if (activity instanceof SharedPreferences.OnSharedPreferenceChangeListener) {
            preferences.registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) activity);
        }
    }

    /**
     * True when the 3D buildings are to be shown on the map.
     */
    public boolean isBuildings3dEnabled() {
        return preferences.getBoolean(KEY_BUILDINGS_3D, false);
    }
}
