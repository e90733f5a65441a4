/*
 * Checks what MainActivity does at launch depending on which permissions are granted. With
 * location and notifications granted, it starts nothing and shows the home bar and favourites.
 * With location missing, it starts PermissionsActivity. It also checks that recreating the
 * activity leaves the number of location and sensor listeners unchanged.
 */
package com.melnerex.hideyourgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;

import com.melnerex.hideyourgps.activity.MainActivity;
import com.melnerex.hideyourgps.activity.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Grants the given permissions, checks that the manifest's launcher is MainActivity, and
     * builds it with that launcher intent.
     */
    private static MainActivity launch(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void withEveryPermissionTheHomeScreenShows() {
        MainActivity activity = launch(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(activity.getMainLooper()).idle();
        // With both permissions granted, nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_bar_home).getVisibility());
        assertNotNull(activity.findViewById(R.id.viewpager_fav));
        assertNotNull(activity.findViewById(R.id.favorites_list));
    }

    @Test
    public void aRecreatedHomeKeepsOneSetOfUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer and magnetic field sensors are added before the activity is built so
        // that MainActivity finds them and can register for them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Counts taken after setup serve as the baseline for the recreate check.
        int locationListeners = shadowOf(locations).getLocationUpdateListeners().size();
        int sensorListeners = shadowOf(sensors).getListeners().size();
        assertEquals(2, locationListeners);

        // recreate destroys the activity and builds a new one. Equal counts afterwards show that
        // the old instance's registrations were replaced rather than added to.
        home.recreate();
        assertEquals(locationListeners, shadowOf(locations).getLocationUpdateListeners().size());
        assertEquals(sensorListeners, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void withAPermissionMissingTheWalkThroughOpens() {
        // Only notifications are granted, so location is missing.
        MainActivity activity = launch(Manifest.permission.POST_NOTIFICATIONS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
