/*
 * Shows and stores two settings, the 3D-buildings switch and the light or dark theme, in the
 * preferences file that ActivityHelper and ThemeHelper also read, since all three use the same
 * file name. Each control is first set from the stored value and only then given its listener. As
 * a result, the initial setChecked and check calls neither write the value back nor recreate the
 * screen.
 */
package com.melnerex.hideyourgps.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerex.hideyourgps.R;

import helper.ActivityHelper;
import util.ThemeHelper;

/**
 * The app's settings: the 3D buildings on the map and the theme of the screens.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the theme before the layout is inflated and records it for the refreshTheme call
        // below.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_setting);
        ThemeHelper.applyPadding(findViewById(R.id.setting_screen));

        SharedPreferences preferences = getSharedPreferences(ActivityHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);

        CompoundButton buildings = findViewById(R.id.setting_buildings_3d);
        buildings.setChecked(preferences.getBoolean(ActivityHelper.KEY_BUILDINGS_3D, false));
        buildings.setOnCheckedChangeListener((button, isChecked) ->
                preferences.edit().putBoolean(ActivityHelper.KEY_BUILDINGS_3D, isChecked).apply());

        RadioGroup theme = findViewById(R.id.setting_theme);
        // Any style other than the dark one marks the light button.
        boolean dark = ThemeHelper.getThemeRes(this) == R.style.AppTheme_Dark;
        theme.check(dark ? R.id.setting_theme_dark : R.id.setting_theme_light);
        theme.setOnCheckedChangeListener((group, checkedId) -> {
            String chosen = checkedId == R.id.setting_theme_dark ? ThemeHelper.THEME_DARK : ThemeHelper.THEME_LIGHT;
            // apply updates the in-memory preferences at once, so refreshTheme already reads the
            // new choice. It finds that the choice differs from the theme recorded at creation and
            // recreates this screen.
            preferences.edit().putString(ThemeHelper.KEY_THEME, chosen).apply();
            // This screen shows the new theme at once; the others on their next resume.
            ThemeHelper.refreshTheme(this);
        });
    }
}
