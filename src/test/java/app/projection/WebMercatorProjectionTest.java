/*
 * Checks web mercator on one point in both directions and on every point of a Geometry.
 */
package app.projection;

import static org.junit.Assert.assertEquals;

import app.geometry.GeoPoint;
import geometry.Geometry;
import org.junit.Test;

public class WebMercatorProjectionTest {
    private final WebMercatorProjection mercator = new WebMercatorProjection();

    @Test
    public void projectsParisAndBack() {
        GeoPoint p = mercator.projectXY(2.3522, 48.8566);
        // x is longitude in radians times 6378137: 2.3522° is 0.041054 rad, and 0.041054 · 6378137
        // ≈ 261846.
        assertEquals(261846, p.x, 1);
        assertEquals(6250564, p.y, 1);

        GeoPoint back = mercator.unprojectXY(p.x, p.y);
        assertEquals(2.3522, back.lon, 1e-9);
        // The round trip restores the input to within 1e-9 degrees.
        assertEquals(48.8566, back.lat, 1e-9);
    }

    @Test
    public void transformGeometryProjectsEveryPoint() {
        GeoPoint[] points = mercator.transformGeometry(new Geometry(new GeoPoint[] {
                new GeoPoint(0, 0), new GeoPoint(180, 0), new GeoPoint(2.3522, 48.8566)})).getPoints();
        assertEquals(3, points.length);
        assertEquals(0, points[0].x, 1e-9);
        // Longitude 180 gives π · 6378137 ≈ 20037508.34, the edge of the projected world.
        assertEquals(20037508.34, points[1].x, 0.01);
        assertEquals(6250564, points[2].y, 1);
    }
}
