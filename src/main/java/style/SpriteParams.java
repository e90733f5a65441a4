/*
 * Public fields, zero or false by default: alignment 0, no mirroring, anchor 0, 0 (the centre of
 * the -1 to 1 range), no offset and no elevation.
 */
package style;

/**
 * How a sprite is placed: alignment picks how its quad is turned (0 faces the viewer, 1 and 2
 * follow the given matrix), anchor from -1 to 1 across its size, offset in pixels, elevation in
 * world units along the matrix's z axis.
 */
public class SpriteParams {
    public int alignment;
    public boolean mirror;
    public float anchorX;
    public float anchorY;
    public float offsetX;
    public float offsetY;
    public float elevation;
}
