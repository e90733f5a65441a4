package style;

/**
 * Placement of a sprite stretched along a path.
 */
public class PathParams extends SpriteParams {
}
