/*
 * Checks that settings changed in a fresh SettingActivity take effect elsewhere. The buildings
 * switch decides whether a newly built map has a BuildingLayer, and the dark theme reaches an
 * already open MainActivity on its next resume. Home is built in @Before with both permissions
 * granted, so it stays instead of opening the walk-through. The overpass.url system property is
 * set for every test and cleared afterwards.
 */
package com.melnerex.hideyourgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.overlay.Overlay;
import layers.BuildingLayer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ActivityController<MainActivity> home;

    @Before
    public void openHome() {
        // The building layer fetches from Overpass: only this machine, where nothing answers.
        System.setProperty("overpass.url", "http://127.0.0.1:1/api/interpreter");
        // With both runtime permissions granted, MainActivity does not start the permissions
        // walk-through, so the controller keeps a real home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void forgetOverpass() {
        // The property is JVM-wide, so it is cleared to keep it from reaching other test classes
        // in the same run.
        System.clearProperty("overpass.url");
    }

    private static SettingActivity openSettings() {
        // Each call builds a new settings screen, so its switches show the currently saved values.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int buildingLayers() {
        // A new map is built on every call, so its layers reflect the setting at creation; idling
        // runs the layer setup that is posted to the main looper.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MyMapViewOSM3D mapView = map.findViewById(R.id.mapViewOSM3D);
        int count = 0;
        for (Overlay overlay : mapView.getLayers().getAllOverlays()) {
            // Only BuildingLayer instances count, so the result is 0 or 1 for one map.
            count += overlay instanceof BuildingLayer ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theBuildingsSwitchDecidesTheBuildingLayer() {
        // The first click gives one layer and the second gives none. That shows the switch is off
        // by default and each click flips a saved value.
        openSettings().findViewById(R.id.setting_buildings_3d).performClick();
        assertEquals(1, buildingLayers());
        openSettings().findViewById(R.id.setting_buildings_3d).performClick();
        assertEquals(0, buildingLayers());
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // isLightTheme resolves to a boolean, stored as non-zero data when true.
        return value.data != 0;
    }

    /** Contrast of the text against the colour of the nearest background behind it. */
    private static double contrast(TextView text) {
        View view = text;
        // The walk starts at the text view itself and stops at the first view whose background is
        // a plain ColorDrawable.
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        // ColorUtils.calculateContrast rejects a translucent background, so full alpha is forced.
        // For example, 0x00121212 becomes 0xFF121212.
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), ((ColorDrawable) view.getBackground()).getColor() | 0xFF000000);
    }

    @Test
    public void theOtherThemeReachesHomeOnItsNextResume() {
        assertTrue(isLight(home.get()));
        openSettings().findViewById(R.id.setting_theme_dark).performClick();
        // Pause and then resume is what home goes through when the user returns from settings;
        // idling runs whatever home posts during that resume.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isLight(home.get()));
        // Home's content follows: light text on a dark background, readable.
        TextView noFavorites = home.get().findViewById(R.id.no_tv_favorite);
        // A luminance above 0.5 means light text, and 4.5 is the usual minimum contrast for body
        // text.
        assertTrue(ColorUtils.calculateLuminance(noFavorites.getCurrentTextColor()) > 0.5);
        assertTrue(contrast(noFavorites) >= 4.5);
    }
}
