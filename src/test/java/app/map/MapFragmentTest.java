/*
 * Robolectric tests of the map screen reached from the home screen's bottom bar. openMap grants
 * permissions, builds MainActivity, feeds a first fix through the shadowed LocationManager,
 * selects the map item and builds MapActivity from the intent that selection starts. The tests
 * then read the location text and its colour, the single marker in the MarkerLayer, the renderer's
 * camera, and the service or history row that a tap produces. Expected map positions are worked
 * out through a WebMercatorProjection.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.MainActivity;
import com.melnerex.hideyourgps.activity.MapActivity;
import com.melnerex.hideyourgps.control.MockLocationService;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.geometry.GeoPoint;
import app.location.AppState;
import app.map.building.CommonsImageSearch;
import app.mocklocation.PointGeocoder;
import app.overlay.Overlay;
import app.projection.WebMercatorProjection;
import commons.CommonsApiServer;
import database.HistoryDbHelper;
import layers.MarkerLayer;
import render.MapRenderer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final WebMercatorProjection MERCATOR = new WebMercatorProjection();

    /**
     * Compares the projected x and y within 1e-6 world units.
     */
    private static void assertAt(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.x, actual.x, 1e-6);
        assertEquals(expected.y, actual.y, 1e-6);
    }

    /**
     * Down and up at the same point, 50 ms apart, make a tap with no movement that could read as a
     * drag.
     */
    private static void tap(MyMapViewOSM3D view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // An accuracy of 0 or less leaves the fix with no accuracy at all, which the last test
        // expects to show as OrangeRed.
        if (accuracy > 0) fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static void feed(Location fix) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the home screen with a first fix, through the bottom bar's map item. */
    private static MapActivity openMap(Location first) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed(first);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar_home)).setSelectedItemId(R.id.bottom_nav_menu2);
        // Selecting the map item only records a started intent, so the map screen is built here
        // from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        MapActivity screen = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static MarkerLayer markers(MyMapViewOSM3D view) {
        for (Overlay overlay : view.getLayers().getAllOverlays()) {
            // Returns the first MarkerLayer among the overlays, or null if there is none.
            if (overlay instanceof MarkerLayer) return (MarkerLayer) overlay;
        }
        return null;
    }

    @Test
    public void showsTheFixRestoresTheCameraAndATapMocksThePlaceTapped() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera was left elsewhere on an earlier visit: it is restored there.
        GeoPoint earlier = new GeoPoint(100000, 200000);
        // With a target set in AppState, the camera opens there, at distance 12 and tilt 30,
        // instead of on the fix.
        AppState.INSTANCE.setTarget(earlier, 12f, 30f);
        MapActivity screen = openMap(fix(48.8584, 2.2945, 5));

        TextView text = screen.findViewById(R.id.map_location);
        // Coordinates are shown to two decimals, so 48.8584 shows as 48.86 and 2.2945 as 2.29, and
        // an accuracy of 5 m gives SeaGreen.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("lat: 48.86 \nlon: 2.29 \n"));
        assertEquals(screen.getColor(R.color.SeaGreen), text.getCurrentTextColor());

        MyMapViewOSM3D view = screen.findViewById(R.id.mapViewOSM3D);
        MarkerLayer markers = markers(view);
        // projectXY takes the longitude first, then the latitude.
        GeoPoint fixOnMap = MERCATOR.projectXY(2.2945, 48.8584);
        assertEquals(1, markers.getAll().size());
        assertAt(fixOnMap, markers.getAll().get(0).getPosition());

        MapRenderer renderer = view.getMapRender();
        assertAt(earlier, renderer.getCenter());
        assertEquals(12f, renderer.getDistance(), 0);
        assertEquals(30f, renderer.getTilt(), 0);

        // A tap mocks the location at the point under the finger.
        float x = view.getWidth() * 0.25f;
        float y = view.getHeight() * 0.75f;
        // The expected point is worked out before the tap, from screen to map coordinates and then
        // unprojected back to latitude and longitude.
        GeoPoint tapped = MERCATOR.unprojectXY(renderer.screenToMap(x, y).x, renderer.screenToMap(x, y).y);
        tap(view, x, y);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MockLocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(tapped.lat, service.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(tapped.lon, service.getDoubleExtra("longitude", 0), 1e-9);
        // The tap clears the stored camera target.
        assertNull(AppState.INSTANCE.getTarget());

        // Recenter: back on the fix, projected once.
        screen.findViewById(R.id.recenter).performClick();
        assertAt(fixOnMap, renderer.getCenter());
        // Recentering also resets the distance to 10.
        assertEquals(10f, renderer.getDistance(), 0);
    }

    @Test
    @Config(shadows = PointGeocoder.class)
    public void aTapWhoseImageSearchFailsSavesNoHistory() throws Exception {
        // The server is started and stopped at once, so its URL points at nothing and the image
        // search cannot connect.
        CommonsApiServer commons = CommonsApiServer.start(0, CommonsApiServer.DEFAULT_DATA);
        commons.stop();
        System.setProperty(CommonsImageSearch.API_URL_PROPERTY, commons.apiUrl());
        try {
            MyMapViewOSM3D view = openMap(fix(48.8584, 2.2945, 5)).findViewById(R.id.mapViewOSM3D);
            tap(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
            // The address arrives, the toast shows, then the image search finds no server.
            for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one toast is shown, and history_table stays empty after the failed image
            // search.
            assertEquals(1, ShadowToast.shownToastCount());
            try (HistoryDbHelper db = new HistoryDbHelper(RuntimeEnvironment.getApplication())) {
                assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "history_table"));
            }
        } finally {
            // The property is cleared even when an assertion fails, so later tests do not reach
            // the stopped server.
            System.clearProperty(CommonsImageSearch.API_URL_PROPERTY);
        }
    }

    @Test
    public void aNewFixMovesTheTextAndTheOneMarker() {
        // A fix with no accuracy colours the text OrangeRed.
        MapActivity screen = openMap(fix(48.8584, 2.2945, 0));
        TextView text = screen.findViewById(R.id.map_location);
        assertEquals(screen.getColor(R.color.OrangeRed), text.getCurrentTextColor());

        feed(fix(51.5007, -0.1246, 50));
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("lat: 51.50 \nlon: -0.12 \n"));
        // At 50 m accuracy the colour is Coral.
        assertEquals(screen.getColor(R.color.Coral), text.getCurrentTextColor());
        MarkerLayer markers = markers(screen.findViewById(R.id.mapViewOSM3D));
        // The new fix moves the one marker rather than adding a second.
        assertEquals(1, markers.getAll().size());
        assertAt(MERCATOR.projectXY(-0.1246, 51.5007), markers.getAll().get(0).getPosition());
    }
}
