/*
 * Static helpers make point lines denser through a transform, compute a convex hull and step a
 * world position. transformPoints and subdivide both rely on refine, which splits source segments
 * in half recursively. An instance only holds the bounding box of a built mesh.
 */
package app.util;

import app.geometry.GeoPoint;
import app.geometry.MapCamera;

import geo.BoundingBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Point helpers of the map engine (transforms with subdivision, convex hull, stepping), and, as
 * an instance, the area a built mesh covers, for finding the building under a point.
 */
public class BuildingLookup {
    /**
     * Earth radius in meters, used by greatCircle, so subdivide's maxStep is in meters.
     */
    private static final double EARTH_RADIUS = 6378137;

    public final BoundingBox area;

    public BuildingLookup(BoundingBox area) {
        this.area = area;
    }

    public interface PointTransform {
        GeoPoint apply(GeoPoint point);
    }

    public interface PointMapper {
        GeoPoint map(GeoPoint point);
    }

    /**
     * Transforms a line of points. Where two transformed neighbours lie more than maxStep apart
     * (straight distance), midpoints of the source segment are added until they do not, or the
     * source segment is no longer than tolerance.
     */
    public static GeoPoint[] transformPoints(GeoPoint[] points, PointTransform transform, double maxStep, double tolerance) {
        List<GeoPoint> out = new ArrayList<>();
        GeoPoint prev = null;
        GeoPoint prevOut = null;
        for (GeoPoint p : points) {
            GeoPoint q = transform.apply(p);
            if (prev != null) {
                // The gap is measured as straight x/y distance between the transformed points, not
                // on the earth.
                refine(prev, prevOut, p, q, transform::apply, maxStep, tolerance, false, out);
            }
            out.add(q);
            prev = p;
            prevOut = q;
        }
        return out.toArray(new GeoPoint[0]);
    }

    /**
     * Maps a closed outline to longitude/latitude, adding points along each side (the last
     * point joins the first) until mapped neighbours are at most maxStep meters apart on the
     * earth, or a source side is no longer than tolerance. Returns the mapped points.
     */
    public static GeoPoint[] subdivide(GeoPoint[] ring, PointMapper mapper, double maxStep, double tolerance) {
        List<GeoPoint> out = new ArrayList<>();
        for (int i = 0; i < ring.length; i++) {
            GeoPoint p = ring[i];
            // The modulo closes the ring: the last point's side runs back to ring[0].
            GeoPoint next = ring[(i + 1) % ring.length];
            GeoPoint q = mapper.map(p);
            out.add(q);
            if (ring.length > 1) {
                // Only the start of each side is added here; its end is added as the start of the
                // next side, so no point repeats.
                refine(p, q, next, mapper.map(next), mapper::map, maxStep, tolerance, true, out);
            }
        }
        return out.toArray(new GeoPoint[0]);
    }

    // Adds the mapped points strictly between a and b, in order.
    private static void refine(GeoPoint a, GeoPoint fa, GeoPoint b, GeoPoint fb, PointMapper f,
                               double maxStep, double tolerance, boolean geographic, List<GeoPoint> out) {
        double gap = geographic ? greatCircle(fa, fb) : Math.hypot(fb.x - fa.x, fb.y - fa.y);
        // Stops when the mapped gap is within maxStep (or is NaN, which fails the comparison) or
        // when the source segment has shrunk to tolerance. Example: a source segment of length 8
        // with tolerance 1, whose gap stays too large, splits into halves of 4, 2 and 1 and adds 1
        // + 2 + 4 = 7 midpoints.
        if (!(gap > maxStep) || Math.hypot(b.x - a.x, b.y - a.y) <= tolerance) {
            return;
        }
        GeoPoint m = new GeoPoint((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
        GeoPoint fm = f.map(m);
        // Left half, then the midpoint, then the right half keeps the output ordered from a to b.
        refine(a, fa, m, fm, f, maxStep, tolerance, geographic, out);
        out.add(fm);
        refine(m, fm, b, fb, f, maxStep, tolerance, geographic, out);
    }

    private static double greatCircle(GeoPoint a, GeoPoint b) {
        double p1 = Math.toRadians(a.lat);
        double p2 = Math.toRadians(b.lat);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b.lon - a.lon) / 2), 2);
        // Haversine formula; min(1, ...) stops rounding from pushing asin's argument above 1.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The convex hull of the points (x, y) counterclockwise, without repeating the first. */
    public static GeoPoint[] convexHull(GeoPoint[] points) {
        GeoPoint[] sorted = points.clone();
        Arrays.sort(sorted, (p, q) -> p.x != q.x ? Double.compare(p.x, q.x) : Double.compare(p.y, q.y));
        if (sorted.length < 3) {
            return sorted;
        }
        GeoPoint[] hull = new GeoPoint[2 * sorted.length];
        int k = 0;
        for (GeoPoint p : sorted) {
            // Pops while the last two points and p make no left turn, so collinear points are
            // dropped along with clockwise ones.
            while (k >= 2 && turn(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        // lower = k + 1 stops the upper chain from popping into the finished lower chain.
        for (int i = sorted.length - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && turn(hull[k - 2], hull[k - 1], sorted[i]) <= 0) {
                k--;
            }
            hull[k++] = sorted[i];
        }
        // The upper chain ends on the first point again, so k - 1 drops that repeat. Example: the
        // corners (0,0), (1,0), (0,1), (1,1) come out as (0,0), (1,0), (1,1), (0,1).
        return Arrays.copyOf(hull, k - 1);
    }

    private static double turn(GeoPoint o, GeoPoint a, GeoPoint b) {
        // Cross product of (a - o) and (b - o): positive for a counterclockwise turn, zero when
        // the points are collinear.
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
    }

    /** p moved by the offset (x, y, z). */
    public static MapCamera advance(MapCamera p, double[] offset) {
        return new MapCamera(p.x + offset[0], p.y + offset[1], p.z + offset[2]);
    }
}
