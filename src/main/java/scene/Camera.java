/*
 * Plain mutable fields, filled in for each frame. The defaults are scale 1, heading 0, position at
 * 0, 0, 0 and north along +y, and both matrices hold zeros until written.
 */
package scene;

import app.geometry.MapCamera;
import app.geometry.Vector3;

/**
 * What the sprite renderer needs of the map camera for one frame.
 */
public class Camera {
    /** Screen pixels per world unit. */
    public float scale = 1;
    /** Degrees clockwise from north. */
    public float heading;
    public MapCamera position = new MapCamera(0, 0, 0);
    /** North at the focus, in world coordinates. */
    public Vector3 northVector = new Vector3(0, 1, 0);
    /** Column-major 4x4 matrices. */
    public final double[] viewProjectionMatrix = new double[16];
    public final double[] billboardMatrix = new double[16];
}
