package geo;

/**
 * An ARGB colour split into components from 0 to 1.
 */
public class Color {
    public final float a;
    public final float r;
    public final float g;
    public final float b;

    public Color(int argb) {
        a = ((argb >>> 24) & 0xff) / 255f;
        r = ((argb >> 16) & 0xff) / 255f;
        g = ((argb >> 8) & 0xff) / 255f;
        b = (argb & 0xff) / 255f;
    }
}
