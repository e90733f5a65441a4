/*
 * Runs MockLocationService under Robolectric and reads what it pushes through the fused location
 * provider client. A placement intent starts the service, and the tests check the pushed fix, the
 * foreground notification, replacement by a second start, the effect of the two timeouts, and that
 * nothing is pushed when the mock-location op is denied. Waiting uses real host time with sleeps,
 * because the pushes are expected without the main looper being idled.
 */
package com.melnerex.hideyourgps.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MockLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the screens build. */
    private Intent place(double latitude, double longitude, int originTimeout, int destTimeout) {
        // The timeout test treats 1 as about one second. elevation_diff is 2, which is why the
        // altitude check allows 2 either side of 100.
        return new Intent(app, MockLocationService.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("elevation", 100f).putExtra("origin_timeout", originTimeout)
                .putExtra("dest_timeout", destTimeout).putExtra("elevation_diff", 2f);
    }

    /** Starts the service as Android does: the host delivers what startService recorded. */
    private ServiceController<MockLocationService> start(Intent intent) {
        app.startService(intent);
        // startService only records the intent on the shadow. Building the service with that
        // recorded intent and calling startCommand with flags 0 and startId 1 delivers it as
        // Android would.
        return Robolectric.buildService(MockLocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Polls the fused provider for up to millis of host time. */
    private static Location waitForFix(double latitude, long millis) throws InterruptedException {
        // Polls about every 20 ms until the deadline, so 1000 ms gives roughly 50 reads. The last
        // fix seen is returned even when it does not match, possibly null, so callers decide what
        // a miss means.
        long end = System.currentTimeMillis() + millis;
        Location fix;
        do {
            fix = LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).getLastLocation();
            // Exact double equality works here because the service is expected to hand back the
            // same literal it was given.
            if (fix != null && fix.getLatitude() == latitude) {
                return fix;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return fix;
    }

    @Test
    public void pushesThePlaceUntilReplacedAndShowsTheNotification() throws Exception {
        ServiceController<MockLocationService> controller = start(place(48.8584, 2.2945, 0, 0));
        Location fix = waitForFix(48.8584, 1000);
        assertEquals(48.8584, fix.getLatitude(), 0);
        assertEquals(2.2945, fix.getLongitude(), 0);
        assertEquals(100, fix.getAltitude(), 2);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("MOCK_LOC_STATE", notification.getChannelId());
        assertEquals(app.getText(com.melnerex.hideyourgps.R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        // A new start replaces the place.
        controller.withIntent(place(40.6892, -74.0445, 0, 0)).startCommand(0, 2);
        assertEquals(-74.0445, waitForFix(40.6892, 1000).getLongitude(), 0);
        controller.destroy();
    }

    @Test
    public void timeoutsDelayTheFirstPushAndEndTheService() throws Exception {
        ServiceController<MockLocationService> controller = start(place(35.6586, 139.7454, 1, 1));
        // With origin_timeout 1, half a second in, the place must not have been pushed yet.
        Thread.sleep(500);
        Location early = LocationServices.getFusedLocationProviderClient(app).getLastLocation();
        // A null fix or a different latitude both pass, since the provider can still hold a fix
        // left by an earlier test.
        assertTrue(early == null || early.getLatitude() != 35.6586);
        assertEquals(35.6586, waitForFix(35.6586, 1000).getLatitude(), 0);
        // After about 1.5 s from the first push, dest_timeout has passed. Idling the main looper
        // runs the stop the service posted there.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void withoutTheMockLocationOpNothingIsPushed() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ServiceController<MockLocationService> controller = start(place(-33.8568, 151.2153, 0, 0));
        Location fix = waitForFix(-33.8568, 1200);
        // A leftover fix from another test is allowed, as long as it is not this place.
        assertTrue(fix == null || fix.getLatitude() != -33.8568);
        controller.destroy();
    }
}
