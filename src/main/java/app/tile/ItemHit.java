package app.tile;

/**
 * An item a tile overlay finds in view.
 */
public class ItemHit {
}
