// A stand-in for the 3D map engine's camera state, because the engine library is not served here.
// The renderer keeps it: the focus in world coordinates (for the flat map these are the base
// projection's), the zoom, the tilt from straight down and the rotation, in degrees.
package render;

public class ViewCamera {
    public double x;
    public double y;
    public double z;
    public float zoom;
    public float tilt;
    public float rotation;

    /** The whole zoom level the camera is at. */
    public int getZoomLevel() {
        return (int) Math.floor(zoom);
    }
}
