/*
 * Checks the sphere projection against a globe of radius R. It covers the vertex grid of its mesh,
 * rays that hit or miss the sphere, and the ring of horizon points seen from a camera. It also
 * checks the lon/lat box spanned by that ring and the ray lengths derived from the distance
 * between camera and target. Each test builds its own cameras and compares the results with values
 * worked out by hand from R.
 */
package app.map.projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.geometry.Footprint;
import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import app.geometry.Vector3;
import app.util.Mesh;
import org.junit.Test;

public class GlobeProjectionTest {
    /**
     * Sphere radius that every expected value below is scaled from; the projection is built with
     * no arguments, so these values assume its sphere has this radius.
     */
    private static final double R = 500000;
    private final GlobeProjection globe = new GlobeProjection();

    @Test
    public void meshHas65By65VerticesFromPoleToPole() {
        Mesh mesh = globe.getMesh();
        // 65 rows by 65 columns of x, y, z positions, and 64 by 64 quads split into two triangles
        // of three indices each.
        assertEquals(65 * 65 * 3, mesh.positions.length);
        assertEquals(64 * 64 * 2 * 3, mesh.triangles.length);
        // first row at latitude -90, last at +90; normals point outward
        assertEquals(-R, mesh.positions[2], 0.1);
        assertEquals(R, mesh.positions[mesh.positions.length - 1], 0.1);
        assertEquals(-1, mesh.normals[2], 1e-6);
    }

    @Test
    public void rayStraightAtTheCentreMeetsTheSphereAtItsRadius() {
        MapCamera eye = new MapCamera(2 * R, 0, 0);
        // From 2R on the x axis looking along -x, the ray enters the sphere at 2R - R = R and
        // leaves at 2R + R = 3R, with a tolerance of 1.
        assertArrayEquals(new double[] {R, 3 * R},
                globe.intersectRay(eye, new Vector3(-1, 0, 0), false), 1);
        // a miss gives nothing, or the closest approach when matching the near clip plane
        assertEquals(0, globe.intersectRay(eye, new Vector3(0, 1, 0), false).length);
        // The sideways ray stays 2R from the centre at t = 0 and gets farther after that, so with
        // the near-clip flag its closest approach is at t = 0.
        assertArrayEquals(new double[] {0}, globe.intersectRay(eye, new Vector3(0, 1, 0), true), 1e-9);
    }

    @Test
    public void horizonOfACameraAtTwiceTheRadius() {
        // A ring of 36 tangent points seen from a camera 2R above the centre on the z axis.
        MapCamera[] horizon = globe.getHorizonPoints(new MapCamera(0, 0, 2 * R));
        assertEquals(36, horizon.length);
        for (MapCamera p : horizon) {
            // For a camera at distance d, tangent points lie at height R²/d and at a radius of
            // R·sqrt(1 - R²/d²) from the axis; with d = 2R that gives R/2 and R√3/2.
            assertEquals(R / 2, p.z, 1);
            assertEquals(R * Math.sqrt(3) / 2, Math.hypot(p.x, p.y), 1);
        }
    }

    @Test
    public void boundsOfAViewOverTheEquatorAreTheHorizonsBox() {
        // from R / cos 20° the horizon is 20° away in every direction
        MapCamera eye = new MapCamera(R / Math.cos(Math.toRadians(20)), 0, 0);
        GeoPoint[] box = globe.getBounds(globe.getHorizonPoints(eye)).points;
        assertEquals(4, box.length);
        // box[0] holds the minimum longitude and latitude, and box[2] holds the maximum ones.
        assertEquals(-20, box[0].lon, 1e-3);
        assertEquals(-20, box[0].lat, 1e-3);
        assertEquals(20, box[2].lon, 1e-3);
        assertEquals(20, box[2].lat, 1e-3);
    }

    @Test
    public void rayLengthsFollowTheDistanceToTheTarget() {
        MapCamera eye = new MapCamera(0, 0, R + 1000);
        MapCamera target = new MapCamera(0, 0, R);
        // min(900, 399.76) halved at pitch 0
        assertEquals(199.88, globe.getMaxRayLength(eye, target, 0), 0.01);
        // at least the sagitta of half a mesh segment: (1 - cos(pi / 64)) * R
        assertEquals((1 - Math.cos(Math.PI / 64)) * R, globe.getRayLengthAt(eye, target, 0, 0.1), 0.01);
    }
}
