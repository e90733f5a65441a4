/*
 * An immutable snapshot of one orientation reading; the three angles are fixed at construction and
 * read straight from the public fields.
 */
package app.location;

/**
 * One device orientation in degrees: azimuth from true north in [0, 360), pitch and roll.
 */
public class OrientationData {
    public final double azimuth;
    public final double pitch;
    public final double roll;

    public OrientationData(double azimuth, double pitch, double roll) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
    }
}
