package app.touch;

/**
 * Marks an overlay that takes touches.
 */
public interface TouchableOverlay {
}
