package render;

import app.geometry.Vector3;

/**
 * The scene's one directional light.
 */
public class SceneLight {
    /** Unit vector the light travels along: down, from the north-east. */
    public static Vector3 direction = new Vector3(-0.40824829, -0.40824829, -0.81649658);
}
