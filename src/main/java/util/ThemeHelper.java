/*
 * Holds no theme itself: each call reads the choice from the shared preferences. applyTheme sets
 * the theme on a screen before inflation and records it per activity, and refreshTheme recreates
 * the screen if the choice has changed since. applyPadding is separate and keeps a view's content
 * out of the system bars.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melnerex.hideyourgps.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the theme chosen in SettingActivity to each screen.
 */
public class ThemeHelper {
    public static final String PREFERENCES_NAME = "com.melnerex.hideyourgps";
    public static final String KEY_THEME = "theme";
    public static final String THEME_LIGHT = "light";
    public static final String THEME_DARK = "dark";

    /**
     * The theme applied to each live screen, so refreshTheme can tell when the choice changed.
     */
    private static final Map<Activity, Integer> appliedThemes = new WeakHashMap<>();

    /**
     * The style of the chosen theme; light unless dark was chosen.
     */
    public static int getThemeRes(Context context) {
        String theme = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_THEME, THEME_LIGHT);
        // Any stored value other than dark, or no value, gives the light style.
        return THEME_DARK.equals(theme) ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /**
     * Call before setContentView.
     */
    public static void applyTheme(Activity activity) {
        int theme = getThemeRes(activity);
        activity.setTheme(theme);
        appliedThemes.put(activity, theme);
    }

    /**
     * Recreates the screen when the chosen theme differs from the one it was created with.
     */
    public static void refreshTheme(Activity activity) {
        Integer applied = appliedThemes.get(activity);
        // applied is unboxed for the comparison, so values are compared, not objects. An activity
        // never passed to applyTheme has no entry and is left alone. For example, a screen created
        // with AppTheme while the choice is now dark is recreated; onCreate then runs again, and
        // applyTheme records the dark style.
        if (applied != null && applied != getThemeRes(activity)) {
            activity.recreate();
        }
    }

    /**
     * Pads the view by the system bars' insets, so its content stays clear of them.
     */
    public static void applyPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Replaces any padding set by the layout; the insets are returned unconsumed, so
            // children still receive them.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Asks for an insets pass now, so the padding is set without waiting for the next change.
        ViewCompat.requestApplyInsets(view);
    }
}
