/*
 * Converts GeoPoint rings into JTS rings with x, y and z and builds one polygon from them. It
 * triangulates that polygon with PolygonTriangulator and reads each triangle back as three
 * GeoPoints.
 */
package render;

import app.geometry.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;

/**
 * Cuts a polygon with holes into triangles, through JTS's polygon triangulator.
 */
public class Triangulator {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * The rings are closed (last point equal to the first). The result holds three points per
     * triangle, z kept from the input points.
     */
    public static List<GeoPoint> triangulate(List<GeoPoint> outline, List<? extends List<GeoPoint>> holes) {
        // An empty holes list gives a polygon with no holes.
        LinearRing[] inner = new LinearRing[holes.size()];
        for (int i = 0; i < inner.length; i++) {
            inner[i] = toRing(holes.get(i));
        }

        Geometry triangles = PolygonTriangulator.triangulate(FACTORY.createPolygon(toRing(outline), inner));

        // Capacity is set for three points per triangle. For example, a square outline of five
        // points with no holes gives 2 triangles and 6 points.
        List<GeoPoint> result = new ArrayList<>(triangles.getNumGeometries() * 3);
        for (int i = 0; i < triangles.getNumGeometries(); i++) {
            // Each triangle is a closed ring of four coordinates whose last repeats the first, so
            // only the first three are kept.
            Coordinate[] tri = triangles.getGeometryN(i).getCoordinates();
            for (int j = 0; j < 3; j++) {
                result.add(new GeoPoint(tri[j].x, tri[j].y, tri[j].z));
            }
        }
        return result;
    }

    private static LinearRing toRing(List<GeoPoint> points) {
        Coordinate[] coords = new Coordinate[points.size()];
        for (int i = 0; i < coords.length; i++) {
            GeoPoint p = points.get(i);
            coords[i] = new Coordinate(p.x, p.y, p.z);
        }
        // JTS rejects a ring that isn't closed by throwing an IllegalArgumentException.
        return FACTORY.createLinearRing(coords);
    }
}
