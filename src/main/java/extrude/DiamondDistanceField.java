/*
 * Defines a height field over a rectangle that rises linearly from zero at each edge to about
 * scale near the centre. prepare reads the first four coordinates of the shape as the corners in
 * order around it, and uses the clockwise flag to choose which edge pair is which. It then splits
 * the rectangle into four triangles meeting at the centre and exposes them as regions, with the
 * centre-to-corner lines as boundaries. valueAt needs prepare to have run first, and picks its
 * formula by which triangle covers the point.
 */
package extrude;

import geo.Vec3d;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import org.locationtech.jts.geom.impl.CoordinateArraySequence;

public class DiamondDistanceField extends ScalarField {
    /**
     * Rectangle corners in ring order after prepare's rotation; the left and right triangles
     * measure distance from edges c1-c2 and c3-c4.
     */
    private Vec3d c1;
    private Vec3d c2;
    private Vec3d c3;
    private Vec3d c4;

    /**
     * Edge vectors c1 to c2 and c3 to c4. The absolute cross product of a point's offset with one
     * of them, divided by base1, is the point's distance from that edge line.
     */
    private Vec3d d1;
    private Vec3d d2;

    /**
     * Length of edge c1-c2, which equals the c3-c4 length for a rectangle, so it normalizes both
     * d1 and d2.
     */
    private double base1;

    /**
     * A short segment on the centre line and its direction; the middle triangles measure distance
     * from this line.
     */
    private Vec3d e1;
    private Vec3d e2;
    private Vec3d ce1;

    /**
     * Half of base1: the distance from the centre line to the edges c2-c3 and c4-c1, where the
     * middle formula reaches zero.
     */
    private double base2;
    /**
     * Distance over which the left and right formulas climb from zero to scale.
     */
    private double riseLength;
    private double centerSegmentLength;
    /**
     * Copies of regions[2] and regions[3], the triangles on edges c1-c2 and c3-c4.
     */
    private Polygon leftRegion;
    private Polygon rightRegion;

    public DiamondDistanceField(float scale, boolean clockwise) {
        super(scale, clockwise);
    }

    @Override
    public void prepare(Geometry shape) {
        Coordinate[] pl = shape.getCoordinates();

        c1 = new Vec3d(pl[0].x, pl[0].y);
        c2 = new Vec3d(pl[1].x, pl[1].y);
        c3 = new Vec3d(pl[2].x, pl[2].y);
        c4 = new Vec3d(pl[3].x, pl[3].y);

        double p1 = c1.distance(c2);
        double p2 = c2.distance(c3);

        // rotate the corners so that the first edge matches the winding preference
        if (p1 > p2 && clockwise || p1 < p2 && !clockwise) {
            // Shifts every corner one place, so the old c4 becomes c1. Afterwards c1-c2 is the
            // shorter edge when clockwise and the longer one otherwise; equal lengths are left as
            // they are.
            Vec3d tmp = c4;

            c4 = c3;
            c3 = c2;
            c2 = c1;
            c1 = tmp;

            double swap = p1;
            p1 = p2;
            p2 = swap;
        }

        d1 = c2.subtract(c1);
        d2 = c4.subtract(c3);

        base1 = p1;

        Vec3d m1 = c1.lerp(c2, 0.5f);
        Vec3d m2 = c3.lerp(c4, 0.5f);

        Vec3d center = m1.lerp(m2, 0.5f);

        // e1 and e2 lie on the centre line, 1% of the way toward each midpoint, so
        // centerSegmentLength is 1% of the midpoint distance.
        e1 = center.lerp(m1, 0.01f);
        e2 = center.lerp(m2, 0.01f);

        ce1 = e2.subtract(e1);

        centerSegmentLength = e1.distance(e2);
        // If base1 is 10 and p2 is 20, then centerSegmentLength is 0.2 and riseLength is 9.9.
        riseLength = (p2 - centerSegmentLength) / 2;

        base2 = base1 / 2;

        // Lines from the centre to each corner; the mesh builder subtracts them from its shape
        // before splitting it by the regions.
        boundaries = new LineString[4];

        Coordinate[] line1 = new Coordinate[]{
                new Coordinate(center.x, center.y),
                new Coordinate(c1.x, c1.y),
        };

        boundaries[0] = new LineString(new CoordinateArraySequence(line1), geometryFactory);

        Coordinate[] line2 = new Coordinate[]{
                new Coordinate(center.x, center.y),
                new Coordinate(c2.x, c2.y),
        };

        boundaries[1] = new LineString(new CoordinateArraySequence(line2), geometryFactory);

        Coordinate[] line3 = new Coordinate[]{
                new Coordinate(center.x, center.y),
                new Coordinate(c3.x, c3.y),
        };

        boundaries[2] = new LineString(new CoordinateArraySequence(line3), geometryFactory);

        Coordinate[] line4 = new Coordinate[]{
                new Coordinate(center.x, center.y),
                new Coordinate(c4.x, c4.y),
        };

        boundaries[3] = new LineString(new CoordinateArraySequence(line4), geometryFactory);

        // Four triangles sharing the centre: 0 on edge c4-c1, 1 on edge c2-c3, 2 on edge c1-c2, 3
        // on edge c3-c4.
        regions = new Polygon[4];

        Coordinate[] region1 = new Coordinate[4];
        region1[0] = new Coordinate(c1.x, c1.y);
        region1[1] = new Coordinate(center.x, center.y);
        region1[2] = new Coordinate(c4.x, c4.y);
        region1[3] = new Coordinate(region1[0]);

        regions[0] = new Polygon(new LinearRing(new CoordinateArraySequence(region1), geometryFactory), null, geometryFactory);

        Coordinate[] region2 = new Coordinate[4];

        region2[0] = new Coordinate(center.x, center.y);
        region2[1] = new Coordinate(c2.x, c2.y);
        region2[2] = new Coordinate(c3.x, c3.y);
        region2[3] = new Coordinate(region2[0]);

        regions[1] = new Polygon(new LinearRing(new CoordinateArraySequence(region2), geometryFactory), null, geometryFactory);

        Coordinate[] region3 = new Coordinate[4];

        region3[0] = new Coordinate(c1.x, c1.y);
        region3[1] = new Coordinate(center.x, center.y);
        region3[2] = new Coordinate(c2.x, c2.y);
        region3[3] = new Coordinate(region3[0]);

        regions[2] = new Polygon(new LinearRing(new CoordinateArraySequence(region3), geometryFactory), null, geometryFactory);

        leftRegion = (Polygon) regions[2].clone();

        Coordinate[] region4 = new Coordinate[4];

        region4[0] = new Coordinate(c3.x, c3.y);
        region4[1] = new Coordinate(center.x, center.y);
        region4[2] = new Coordinate(c4.x, c4.y);
        region4[3] = new Coordinate(region4[0]);

        regions[3] = new Polygon(new LinearRing(new CoordinateArraySequence(region4), geometryFactory), null, geometryFactory);

        rightRegion = (Polygon) regions[3].clone();
    }

    @Override
    public double valueAt(double x, double y) {
        double value;

        Coordinate p = new Coordinate(x, y);

        // Wraps the sample point as a JTS Point so the region polygons can test coverage.
        Point point = new Point(new CoordinateArraySequence(new Coordinate[]{p}), geometryFactory);

        // covers takes in the edges c1-c2 and c3-c4; the diagonals stay with the other two triangles.
        if (leftRegion.covers(point) && !regions[0].covers(point) && !regions[1].covers(point)) {
            // Distance from the c1-c2 line divided by riseLength. With the numbers above, a point
            // 4.95 from that edge gives half the scale.
            value = Math.abs((x - c1.x) * d1.y - (y - c1.y) * d1.x) / base1 / riseLength * scale;
        } else if (rightRegion.covers(point) && !regions[0].covers(point) && !regions[1].covers(point)) {
            // Same as the left case, measured from the c3-c4 edge line.
            value = Math.abs((x - c3.x) * d2.y - (y - c3.y) * d2.x) / base1 / riseLength * scale;
        } else {
            // Middle triangles: distance from the centre line through e1 and e2, scaled so it is 1
            // at the edges c2-c3 and c4-c1. With base1 10, base2 is 5, so a point 2.5 from the
            // centre line gives 0.5 * scale.
            double inner = Math.abs((x - e1.x) * ce1.y - (y - e1.y) * ce1.x);
            inner = inner / centerSegmentLength / base2;

            value = (1 - inner) * scale;
        }

        return value;
    }
}
