/*
 * Home screen whose bottom navigation bar opens the search, map, objects and settings screens.
 * Every resume first checks permissions and sends the user to PermissionsActivity if any are
 * missing. Otherwise it reapplies the theme, reselects the home tab and, once per instance, sets
 * up ActivityHelper. That one-time setup also creates the orientation sensor and location tracker,
 * stores them in AppState, starts location updates and connects a Play services location client.
 * onDestroy stops what that setup started, and when the user left with Back it also ends the
 * process.
 */
package com.melnerex.hideyourgps.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnerex.hideyourgps.HideYourGPS;
import com.melnerex.hideyourgps.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import app.location.AppState;

import app.location.LocationTracker;

import app.location.OrientationSensor;

import helper.ActivityHelper;

import util.PermissionHelper;

import util.ThemeHelper;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private OrientationSensor orientationSensor;
    private LocationTracker locationTracker;
    /**
     * Set only by onBackPressed, and tells onDestroy to end the whole process.
     */
    private boolean isExiting = false;
    private boolean setupDone = false;
    private int retryCount = 0;
    private boolean hasPendingRequest = false;

    private boolean onNavigationItemSelected(BottomNavigationView navigation, MenuItem item) {
        int selectedId = navigation.getSelectedItemId();
        int itemId = item.getItemId();

        // Choosing the tab that is already selected does nothing; every selection returns true, so
        // the bar marks the item as selected.
        if (selectedId != itemId) {
            switch (itemId) {
                case R.id.bottom_nav_menu1:
                    HideYourGPS application = (HideYourGPS) this.getApplicationContext();
                    Intent intent1 = new Intent(MainActivity.this, AutoSearchActivity.class);
                    this.startActivity(intent1);
                    break;
                case R.id.bottom_nav_menu2:
                    Intent intent2 = new Intent(this, MapActivity.class);
                    this.startActivity(intent2);
                    break;
                case R.id.bottom_nav_menu3:
                    Intent intent3 = new Intent(this, ObjectsActivity.class);
                    // NO_HISTORY keeps the objects and settings screens off the back stack once
                    // the user leaves them.
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    this.startActivity(intent3);
                    break;
                case R.id.bottom_nav_setting:
                    Intent intent4 = new Intent(this, SettingActivity.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    this.startActivity(intent4);
                    break;
            }
        }
        return true;
    }

    private static void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onBackPressed() {
        isExiting = true;
        finish();
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation_bar_home);
        // Home is marked as selected before the listener is attached, so this call does not open
        // another screen.
        navigation.setSelectedItemId(R.id.bottom_nav_home);
        navigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(navigation, item));
        AppState.INSTANCE.attachActivity(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the first setup registered; a new instance registers its own.
        if (orientationSensor != null) orientationSensor.stop();
        if (locationTracker != null) locationTracker.stopUpdates();
        if (isExiting) {
            // Runs only after Back: the whole process is killed, so the services and static state
            // end with it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from PermissionsActivity runs this check again.
        if (PermissionHelper.getMissingPermissions(this).size() > 0) {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
        } else {
            ThemeHelper.refreshTheme(this);
            BottomNavigationView navigation = findViewById(R.id.bottom_navigation_bar_home);
            // Reselecting home on return resets the bar after another tab was chosen.
            navigation.setSelectedItemId(R.id.bottom_nav_home);
            // Keeps the trackers and the Play services client from being created again on later
            // resumes.
            if (!setupDone) {
                setupDone = true;
                AppState appState = AppState.INSTANCE;
                ActivityHelper activityHelper = appState.getActivityHelper();
                activityHelper.setup();
                activityHelper.attach(MainActivity.this);
                orientationSensor = new OrientationSensor(this);
                appState.setOrientationSensor(orientationSensor);
                locationTracker = new LocationTracker();
                appState.setLocationTracker(locationTracker);
                locationTracker.startUpdates();
                appState.setGoogleApiClient(
                        new GoogleApiClient.Builder(this)
                                .addApi(LocationServices.API)
                                .enableAutoManage(this, 0, result -> onConnectionFailed(result))
                                .build());
                if (appState.getGoogleApiClient() != null) {
                    appState.getGoogleApiClient().connect();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        prefs.edit().apply();
    }
}
