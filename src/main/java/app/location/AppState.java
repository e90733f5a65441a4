/*
 * A single enum constant holds references that the location classes share across the process: the
 * application context, the main activity and its helper, the location tracker, the Play services
 * client, the orientation sensor, and the map target with its zoom and tilt. Other code stores
 * objects through the setters and reads them back through the getters. The only object created
 * here is the ActivityHelper made in attachActivity. Each getter returns null, or 0 for zoom and
 * tilt, until its setter has run.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melnerex.hideyourgps.activity.MainActivity;

import app.geometry.GeoPoint;

import com.google.android.gms.common.api.GoogleApiClient;

import helper.ActivityHelper;

/**
 * Applicative state (singleton)
 */
public enum AppState {
    /**
     * The lint suppression covers keeping a Context and an Activity in a static singleton, where
     * they stay reachable until they are replaced.
     */
    @SuppressLint("StaticFieldLeak") INSTANCE;

    private Context appContext; // Application context

    private MainActivity activity;

    private LocationTracker locationTracker;
    private GoogleApiClient googleApiClient; // Play services location client

    private GeoPoint target; // Map target
    private float zoom;    // Map zoom at the target
    private float tilt;    // Map tilt at the target

    private OrientationSensor orientationSensor;
    private ActivityHelper activityHelper;

    public Context getAppContext() {
        return appContext;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public GeoPoint getTarget() {
        return target;
    }

    public OrientationSensor getOrientationSensor() {
        return orientationSensor;
    }

    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    public float getTilt() {
        return tilt;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Stores the activity, which also replaces the app context, and then builds a new
     * ActivityHelper for it, so after this call the helper always wraps the current activity.
     */
    public void attachActivity(MainActivity activity) {
        setActivity(activity);
        setActivityHelper(new ActivityHelper(activity));
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public void setLocationTracker(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    void setActivity(MainActivity activity) {
        this.activity = activity;
        // Overwrites any context stored earlier through setAppContext, and a later setAppContext
        // overwrites this one in turn, so whichever call ran last wins.
        appContext = activity.getApplicationContext();
    }

    /**
     * The target, zoom and tilt are always replaced together, so zoom and tilt describe the
     * current target.
     */
    public void setTarget(GeoPoint target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    public void setOrientationSensor(OrientationSensor orientationSensor) {
        this.orientationSensor = orientationSensor;
    }

    void setActivityHelper(ActivityHelper activityHelper) {
        this.activityHelper = activityHelper;
    }
}
