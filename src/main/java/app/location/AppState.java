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
     * This single enum constant is the one shared instance. It keeps references to an activity and
     * a context for the life of the process.
     */
    @SuppressLint("StaticFieldLeak") INSTANCE;

    private Context appContext; // Application context

    private MainActivity activity;

    private LocationTracker locationTracker;
    private GoogleApiClient preferences; // User preferences

    private GeoPoint target; // Map target
    private float offsetX;    // Map target X offset
    private float offsetY;    // Map target Y offset

    private OrientationSensor orientationSensor;
    private ActivityHelper activityHelper;

    public Context getAppContext() {
        return appContext;
    }

    public GoogleApiClient getPreferences() {
        return preferences;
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

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * setActivity runs first, so appContext is replaced by the activity's application context
     * before the helper is built.
     */
    public void attachActivity(MainActivity activity) {
        setActivity(activity);
        setActivityHelper(new ActivityHelper(activity));
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setPreferences(GoogleApiClient preferences) {
        this.preferences = preferences;
    }

    public void setLocationTracker(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    /**
     * This overwrites any context passed earlier to setAppContext.
     */
    void setActivity(MainActivity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * The target and both offsets are always replaced together, so the offsets describe the
     * current target.
     */
    public void setTarget(GeoPoint target, float offsetX, float offsetY) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOrientationSensor(OrientationSensor orientationSensor) {
        this.orientationSensor = orientationSensor;
    }

    void setActivityHelper(ActivityHelper activityHelper) {
        this.activityHelper = activityHelper;
    }
}
