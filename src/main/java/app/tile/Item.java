package app.tile;

/**
 * One item a tile overlay draws.
 */
public class Item {
}
