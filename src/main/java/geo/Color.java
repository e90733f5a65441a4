/*
 * Takes bits 16-23, 8-15 and 0-7 as red, green and blue, each divided by 255; alpha is dropped.
 */
package geo;

/**
 * An ARGB colour's red, green and blue, from 0 to 1.
 */
public class Color {
    public final float r;
    public final float g;
    public final float b;

    public Color(int argb) {
        r = ((argb >> 16) & 0xff) / 255f;
        g = ((argb >> 8) & 0xff) / 255f;
        b = (argb & 0xff) / 255f;
    }
}
