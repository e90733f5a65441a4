/*
 * Covers the permission walk-through. It checks which permissions PermissionHelper reports missing
 * and in what order, how MainActivity hands over to PermissionsActivity, how a page reacts to a
 * grant or to developer options being off, and that with everything granted home stays and fills
 * AppState. Runtime permissions are controlled through the shadow application's grants. The
 * mock-location permission is controlled through the AppOpsManager shadow's op mode instead,
 * because it is an app op rather than a runtime permission.
 */
package com.melnerex.hideyourgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.hideyourgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.adapter.PermissionPagerAdapter;
import app.location.AppState;
import app.permission.LocationPermissionFragment;
import app.permission.MockLocationPermissionFragment;
import util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void denyMockLocation() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package denies the op. getMissingPermissions then reports
        // it under the name "ACCESS_MOCK_LOCATION", which is not a manifest permission.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** MainActivity as launched; returns the walk-through it opens. */
    private PermissionsActivity walkThroughFromHome() {
        // setup() runs create, start and resume. With something missing, home starts the
        // walk-through at once, and the assertion fails early if it starts anything else.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
    }

    private static Fragment page(PermissionsActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.permission_pager);
        // The page is taken from the adapter's fragments list by position, not from whatever view
        // the pager currently shows.
        return ((PermissionPagerAdapter) pager.getAdapter()).fragments.get(position);
    }

    @Test
    public void missingPermissionsComeInTheWalkThroughOrder() {
        denyMockLocation();
        // Robolectric grants nothing unless told to, so with the op denied all three are missing,
        // in this order: fine location, mock location, notifications.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, "ACCESS_MOCK_LOCATION",
                Manifest.permission.POST_NOTIFICATIONS), PermissionHelper.getMissingPermissions(app));
        // Granting fine location removes only that entry; the remaining two keep their relative
        // order.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Arrays.asList("ACCESS_MOCK_LOCATION", Manifest.permission.POST_NOTIFICATIONS),
                PermissionHelper.getMissingPermissions(app));
    }

    @Test
    public void aLocationGrantDisablesTheButtonAndMovesOn() {
        PermissionsActivity activity = walkThroughFromHome();
        ViewPager pager = activity.findViewById(R.id.permission_pager);
        assertEquals(0, pager.getCurrentItem());
        Fragment location = page(activity, 0);
        assertTrue(location instanceof LocationPermissionFragment);

        Button grant = location.requireView().findViewById(R.id.btnGrantPermission);
        grant.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 999 is the code the location page requests with; the result must be delivered under the
        // same code for the activity to route it.
        assertEquals(999, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Both steps are needed. The shadow grant changes what permission checks report, and the
        // callback is what Android would deliver; Robolectric does not call
        // onRequestPermissionsResult by itself.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(999, request.requestedPermissions, results);
        // Idling the main looper runs the button update and the page change that were posted,
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grant.isEnabled());
        assertEquals(activity.getString(R.string.permission_granted), grant.getText().toString());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void developerOptionsOffShowTheInstructions() {
        // With only mock location missing, the first page is the mock-location fragment, which
        // shows that pages are built only for missing permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        denyMockLocation();
        PermissionsActivity activity = walkThroughFromHome();
        Fragment mock = page(activity, 0);
        assertTrue(mock instanceof MockLocationPermissionFragment);

        mock.requireView().findViewById(R.id.btnGrantPermission).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently created dialog, so this is the one the button
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Build number"));
    }

    @Test
    public void withEverythingGrantedHomeStaysAndSetsUpTheTrackers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // AppState.INSTANCE is a singleton that can keep values from earlier tests. Clearing it
        // means the non-null checks below prove that this launch created the trackers.
        AppState.INSTANCE.setLocationTracker(null);
        AppState.INSTANCE.setOrientationSensor(null);
        AppState.INSTANCE.setGoogleApiClient(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No started activity means home did not open the walk-through.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(AppState.INSTANCE.getLocationTracker());
        assertNotNull(AppState.INSTANCE.getOrientationSensor());
        // With the GoogleApiClient stub, isConnected is true only once connect() has run, either
        // directly or through enableAutoManage at build.
        assertTrue(AppState.INSTANCE.getGoogleApiClient().isConnected());
    }
}
