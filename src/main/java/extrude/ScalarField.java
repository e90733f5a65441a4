/*
 * Base for a height field over the plane. A subclass fits it to a shape in prepare and fills
 * regions and boundaries, after which valueAt and sampleValues can be used. scale is the factor
 * subclasses multiply their values by, and clockwise is kept for them to read.
 */
package extrude;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

public abstract class ScalarField {
    protected float scale;
    protected boolean clockwise;

    protected Polygon[] regions;
    protected LineString[] boundaries;
    protected GeometryFactory geometryFactory = new GeometryFactory();

    {
        // boundaries starts empty, so getBoundaries returns an empty array before prepare; regions
        // stays null until a subclass sets it.
        boundaries = new LineString[0];
    }

    protected ScalarField(float scale, boolean clockwise) {
        this.scale = scale;
        this.clockwise = clockwise;
    }

    public abstract void prepare(Geometry shape);

    // Writes the field value into the z of every coordinate of the shape.
    public void sampleValues(Geometry shape) {
        Coordinate[] pl = shape.getCoordinates();

        for (Coordinate p : pl) {
            p.z = valueAt(p.x, p.y);
        }
    }

    public abstract double valueAt(double x, double y);

    public boolean isClockwise() {
        return clockwise;
    }

    public LineString[] getBoundaries() {
        return boundaries;
    }

    public Polygon[] getRegions() {
        return regions;
    }

    public float getScale() {
        return scale;
    }
}
