package app.tile;

/**
 * The view a tile overlay updates for.
 */
public class ViewState {
}
