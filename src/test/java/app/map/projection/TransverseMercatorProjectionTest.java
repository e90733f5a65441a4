/*
 * Checks the flat projection built on web mercator and a MapView. normalize wraps or clamps x past
 * the date line, depending on the view's wrap-around option. getBounds turns a horizon polygon
 * into a lon/lat outline with extra points along its sides. Rays meet the plane z = 0. The view is
 * shared state: whatever a test sets in its options affects later calls in that test.
 */
package app.map.projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import app.geometry.Vector3;
import app.projection.WebMercatorProjection;
import map.MapView;
import org.junit.Test;

public class TransverseMercatorProjectionTest {
    /**
     * Passed to the projection below, so changing view.options later changes what normalize does.
     */
    private final MapView view = new MapView();
    private final TransverseMercatorProjection flat =
            new TransverseMercatorProjection(new WebMercatorProjection(), view);

    @Test
    public void normalizeWrapsOrClampsPastTheDateLine() {
        // world x 600000 is longitude 216, which wraps to -144, i.e. world x -400000
        view.options.setWrapAround(true);
        MapCamera wrapped = flat.normalize(new MapCamera(600000, 0, 0));
        assertEquals(-400000, wrapped.x, 1e-3);
        assertEquals(0, wrapped.y, 1e-3);

        view.options.setWrapAround(false);
        // With wrapping off, x is clamped to the world edge, 500000, which is longitude 180 on
        // this scale.
        assertEquals(500000, flat.normalize(new MapCamera(600000, 0, 0)).x, 1e-3);
    }

    @Test
    public void boundsAreTheHullOfTheHorizonSubdividedIntoLonLat() {
        MapCamera[] points = {
                new MapCamera(-1000, -1000, 0), new MapCamera(0, 0, 0), new MapCamera(1000, -1000, 0),
                new MapCamera(1000, 1000, 0), new MapCamera(-1000, 1000, 0)};
        // the inner point drops out of the hull; each side (about 80 km) gets one midpoint
        GeoPoint[] outline = flat.getBounds(points).points;
        // Four hull corners plus one midpoint on each of the four sides.
        assertEquals(8, outline.length);
        // On this scale, 1000 world units is 1000 · 180 / 500000 = 0.36° of longitude; latitude
        // comes out close to that but not exactly, hence the looser tolerance.
        assertEquals(-0.36, outline[0].lon, 1e-9);
        assertEquals(-0.36, outline[0].lat, 1e-3);
        // Corners and midpoints alternate, starting at the south-west corner: index 1 is the
        // midpoint of the bottom side and index 4 the north-east corner.
        assertEquals(0, outline[1].lon, 1e-9);
        assertEquals(0.36, outline[4].lon, 1e-9);
        assertEquals(0.36, outline[4].lat, 1e-3);
    }

    @Test
    public void raysMeetThePlaneAtZeroHeight() {
        // From z 100 along (0, 0, -10), the plane is reached at t = 100 / 10 = 10, so t counts
        // lengths of the direction vector.
        assertArrayEquals(new double[] {10},
                flat.intersectRay(new MapCamera(5, 5, 100), new Vector3(0, 0, -10), false), 1e-9);
        // A horizontal ray never reaches z = 0, so the result is empty.
        assertEquals(0, flat.intersectRay(new MapCamera(5, 5, 100), new Vector3(1, 0, 0), false).length);
        // The flat projection accepts a null target here and caps the ray at 399.76 for a camera
        // height of 1000.
        assertEquals(399.76, flat.getMaxRayLength(new MapCamera(0, 0, 1000), null, 0), 0.01);
    }
}
