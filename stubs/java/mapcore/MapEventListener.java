// A stand-in for the 3D map engine's map listener, because the engine library is not served here.
// The renderer calls it: taps as onMapClick (in the base projection's coordinates), camera moves
// as onMapUpdated, and the GL frame and surface callbacks.
package mapcore;

import javax.microedition.khronos.opengles.GL10;

import app.feature.MapFeature;

public abstract class MapEventListener {

    public abstract void onPreDraw(GL10 gl, float currentTime);

    public abstract void onPostDraw(GL10 gl, float currentTime);

    public abstract void onFeatureSelected(MapFeature selectedFeature, boolean isFeatureSelected);

    /** x and y are the tapped point's map coordinates; the flag is false off the map's bounds. */
    public abstract void onMapClick(double x, double y, boolean screenClickOnMap);

    public abstract void onMapUpdated();

    public abstract void onSurfaceChanged(GL10 gl, int width, int height);

    public abstract void onFeatureTouched(MapFeature feature, double x, double y, boolean featureTouched);
}
