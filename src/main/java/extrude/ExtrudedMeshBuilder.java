/*
 * Turns a projected outline with optional holes into one extruded mesh and hands it to emit. build
 * unprojects the points into a JTS polygon. With a non-flat ScalarField, it fits the field to a
 * slightly enlarged minimum rectangle, cuts the polygon along the field's boundaries, splits it by
 * the field's regions and triangulates each piece with z from the field; otherwise it triangulates
 * the polygon flat. Wall quads follow for every ring segment, with a bottom at the field value
 * plus offset and a top at height, and caps and walls are shaded by lightFactor. Last, each vertex
 * is projected and stored relative to the projected centroid.
 */
package extrude;

import org.locationtech.jts.algorithm.MinimumDiameter;

import events.Event;
import events.Listener;

import geo.BoundingBox;
import app.util.BuildingLookup;
import geo.Color;
import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import geo.Vec3d;
import app.geometry.Vector3;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import org.locationtech.jts.geom.util.PolygonExtracter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mesh.MeshBase;

import mapcore.MapOverlayItem;

import app.projection.Projection;

import render.SceneLight;
import render.Triangulator;

import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import app.spheroid.Projector;

/**
 * Builds one mesh from an outline with holes: cap triangles first, then six vertices per wall
 * segment. colors holds one color per vertex, each one the wall or cap color scaled by
 * lightFactor.
 */
public class ExtrudedMeshBuilder extends MeshBase {
    /**
     * Wall top z. Walls run from the field value plus offset up to this value, without offset
     * added to it.
     */
    private float height;
    /**
     * May be null. A FlatField skips the field path for the cap, but its valueAt still sets the
     * wall bottoms.
     */
    private ScalarField shapeField;
    private Color wallColor;
    private Color capColor;

    private GeometryFactory factory = new GeometryFactory();

    public ExtrudedMeshBuilder(List<GeoPoint> outline, List<List<GeoPoint>> holes, float offset,
                               float height, ScalarField shapeField, int wallColor, int capColor, MapOverlayItem item,
                               Listener<Event> listener, Object userData) {
        super(outline, holes, offset, item, listener, userData);

        this.height = height;
        this.shapeField = shapeField;
        // Lowering offset by the field's scale puts a field value equal to scale at the offset
        // that was passed in, and smaller values below it; cap z and wall bottoms both add this
        // adjusted offset.
        if (shapeField != null) {
            this.offset -= shapeField.getScale();
        }

        this.wallColor = new Color(wallColor);
        this.capColor = new Color(capColor);
    }

    // Scales every coordinate except the closing one around the centroid.
    private void scaleRings(Geometry shape, float scale) {
        Point centroid = shape.getCentroid();
        Coordinate[] points = shape.getCoordinates();

        // With centroid (0, 0) and scale 1.01, a corner at (10, 4) moves to (10.1, 4.04).
        for (int i = 0; i < points.length - 1; i++) {
            Coordinate p = points[i];

            p.x = centroid.getX() + (p.x - centroid.getX()) * scale;
            p.y = centroid.getY() + (p.y - centroid.getY()) * scale;
        }
    }

    @Override
    public void build() {
        Projection proj = this.context.getProjection();

        Projector projector = this.context.getProjector();

        GeoPoint p;

        int sz = 0;

        // Gathers the unprojected outline points only, since holes are not added; the box goes to
        // BuildingLookup at the end.
        BoundingBox area = new BoundingBox();

        Polygon shape;
        LinearRing[] innerRings = new LinearRing[0];

        {
            // One slot more than the outline, for the copy of the first point that closes the
            // ring.
            sz = outline.size() + 1;
            Coordinate[] pl = new Coordinate[sz];

            int idx = 0;
            for (GeoPoint pt1 : outline) {
                p = proj.unprojectXY(pt1.x, pt1.y);

                area.add(p.x, p.y);

                pl[idx] = new Coordinate(p.x, p.y, 0);
                idx++;
            }

            pl[sz - 1] = new Coordinate(pl[0]);

            CoordinateArraySequence jts = new CoordinateArraySequence(pl);

            LinearRing outerRing = new LinearRing(jts, factory);

            // Without holes, innerRings stays the empty array, giving a polygon with no interior
            // rings.
            if (holes != null) {
                innerRings = new LinearRing[holes.size()];
                idx = 0;

                for (List<GeoPoint> points : holes) {
                    sz = points.size() + 1;
                    pl = new Coordinate[sz];

                    int i = 0;

                    for (GeoPoint pt1 : points) {
                        p = proj.unprojectXY(pt1.x, pt1.y);
                        pl[i++] = new Coordinate(p.x, p.y, 0);
                    }

                    // sz is decremented to the last index, where the closing copy of the first
                    // hole point goes.
                    pl[--sz] = new Coordinate(pl[0]);

                    jts = new CoordinateArraySequence(pl);

                    innerRings[idx] = new LinearRing(jts, factory);

                    idx++;
                }
            }

            shape = new Polygon(outerRing, innerRings, factory);
        }

        // Cap and wall vertices are stored relative to this centroid until the final projection
        // pass.
        Point centroid = shape.getCentroid();
        GeoPoint centroidPoint = new GeoPoint(centroid.getX(), centroid.getY());
        ArrayList<GeoPoint> tris = new ArrayList<>();

        // Field path: only a field that is present and not a FlatField reshapes the cap.
        if (shapeField != null && !(shapeField instanceof FlatField)) {
            // The field is fitted to the minimum rectangle JTS finds around the shape, grown by 1%
            // about its centroid.
            Geometry jtsBounds = new MinimumDiameter(shape).getMinimumRectangle();

            scaleRings(jtsBounds, 1.01f);

            shapeField.prepare(jtsBounds);

            LineString[] boundaries = shapeField.getBoundaries();
            // Each boundary line is subtracted from the shape, and only the first polygon
            // extracted from the result is kept, so shape stays a single Polygon for the steps
            // below.
            for (LineString bound : boundaries) {
                shape = (Polygon) PolygonExtracter.getPolygons(shape.difference(bound)).get(0);
            }

            Polygon[] regions = shapeField.getRegions();

            // One pass per field region; the intersection keeps only the part of the shape inside
            // that region.
            for (int i = 0; i < regions.length; i++) {
                Geometry inter = shape.intersection(regions[i]);

                List<Polygon> replacements = new LinkedList<>();

                // A single Polygon is used as is. Any other result has its polygons extracted, and
                // each is triangulated on its own.
                if (inter instanceof Polygon) {
                    replacements.add((Polygon) inter);
                } else {
                    MultiPolygon mp = new MultiPolygon((Polygon[]) PolygonExtracter.getPolygons(inter).toArray(new Polygon[0]), factory);

                    for (int j = 0; j < mp.getNumGeometries(); j++) {
                        replacements.add((Polygon) mp.getGeometryN(j));
                    }
                }

                for (Polygon replacement : replacements) {
                    // Sets each coordinate's z to the field value before the ring coordinates are
                    // copied into GeoPoints with their z.
                    shapeField.sampleValues(replacement);

                    Coordinate[] pl = replacement.getExteriorRing().getCoordinates();

                    ArrayList<GeoPoint> polys = new ArrayList<>();
                    for (Coordinate pt1 : pl) {
                        polys.add(new GeoPoint(pt1.x, pt1.y, pt1.z));
                    }

                    ArrayList<ArrayList<GeoPoint>> holes = new ArrayList<>();
                    for (int j = 0; j < replacement.getNumInteriorRing(); j++) {
                        pl = replacement.getInteriorRingN(j).getCoordinates();

                        ArrayList<GeoPoint> ip = new ArrayList<>();
                        for (Coordinate pt1 : pl) {
                            ip.add(new GeoPoint(pt1.x, pt1.y, pt1.z));
                        }

                        holes.add(ip);
                    }

                    // Triangulator output is read three points per triangle further down.
                    tris.addAll(Triangulator.triangulate(polys, holes));
                }
            }
        } else {
            // Flat path: the whole polygon is triangulated with the z of 0 given when its rings
            // were built.
            Coordinate[] pl = shape.getExteriorRing().getCoordinates();

            ArrayList<GeoPoint> polys = new ArrayList<>();
            for (Coordinate pt1 : pl) {
                polys.add(new GeoPoint(pt1.x, pt1.y, pt1.z));
            }

            ArrayList<ArrayList<GeoPoint>> holes = new ArrayList<>();
            for (int j = 0; j < shape.getNumInteriorRing(); j++) {
                pl = shape.getInteriorRingN(j).getCoordinates();

                ArrayList<GeoPoint> ip = new ArrayList<>();
                for (Coordinate pt1 : pl) {
                    ip.add(new GeoPoint(pt1.x, pt1.y, pt1.z));
                }

                holes.add(ip);
            }

            tris.addAll(Triangulator.triangulate(polys, holes));
        }

        // Wall segment count: each ring adds its coordinate count minus the closing copy, so a
        // square outline with one triangular hole gives 4 + 3 = 7 segments.
        sz = shape.getExteriorRing().getCoordinates().length - 1;
        for (int i = 0; i < shape.getNumInteriorRing(); i++) {
            sz += shape.getInteriorRingN(i).getCoordinates().length - 1;
        }

        // six vertices per wall segment, followed by the cap triangles
        sz *= 6;
        sz += tris.size();

        // Three floats per vertex in both arrays: x, y, z in fl and r, g, b in colors.
        float[] fl = new float[sz * 3];
        float[] colors = new float[sz * 3];

        // Wall vertices start after the cap vertices, which take the first tris.size() slots.
        int idx = tris.size();

        // ridx -1 stands for the exterior ring, and 0 and up for the holes.
        for (int ridx = -1; ridx < shape.getNumInteriorRing(); ridx++) {
            Geometry ring = ridx < 0 ? shape.getExteriorRing() : shape.getInteriorRingN(ridx);
            Coordinate[] pl = ring.getCoordinates();

            // Sums b · ((b − a) × (c − b)) over each run of three projected ring points, with b
            // turned into a vector by the projector; the sign gives the ring's turning direction
            // about that vector.
            double area2 = 0.0d;

            // Holes are expected to wind opposite the outer ring, so their sign is flipped before
            // the test.
            int sgn = ridx < 0 ? 1 : -1;

            for (int i = 0; i < pl.length; i++) {
                Coordinate p1 = pl[i];
                Coordinate p2 = pl[(i + 1) % pl.length];
                Coordinate p3 = pl[(i + 2) % pl.length];

                MapCamera a = projector.project(new GeoPoint(p1.x, p1.y, p1.z));
                MapCamera b = projector.project(new GeoPoint(p2.x, p2.y, p2.z));
                MapCamera c = projector.project(new GeoPoint(p3.x, p3.y, p3.z));

                area2 += Vector3.dot(projector.toVector(b), Vector3.cross(new Vector3(a, b), new Vector3(b, c)));
            }

            // When set, reversed swaps the two endpoints of every wall segment of this ring, so
            // the wall triangles are wound to match the sign test.
            boolean reversed = area2 * sgn < 0;

            // pa is the current vertex and pb the previous one; the last step closes the ring back to the first vertex
            Coordinate pa = null;
            Coordinate pb = null;
            // With ring points A, B, C, D and the closing A, the steps emit segments (B, A), (C,
            // B), (D, C) and finally (A, D). After each step, pa returns to the first point
            // through p1, which is how the last step finds it.
            for (int i = 0; i <= pl.length - 1; i++) {
                Coordinate p1;

                if (i < pl.length - 1) {
                    p1 = pl[i];

                    if (pa == null) {
                        pa = p1;
                    } else {
                        Coordinate swap = p1;
                        p1 = pa;
                        pa = swap;
                    }
                } else
                    p1 = pa;

                if (pb != null) {
                    Coordinate p2 = pa;
                    Coordinate p3 = pb;

                    if (reversed) {
                        Coordinate swap = p2;
                        p2 = p3;
                        p3 = swap;
                    }

                    // vi indexes this segment's six-vertex block in both fl and colors.
                    int vi = idx * 3;

                    // The wall bottom follows the field (0 without one) plus offset at each
                    // endpoint, and the top is always height.
                    float h1 = (shapeField != null ? (float) shapeField.valueAt(p2.x, p2.y) : 0) + offset;
                    float h2 = (shapeField != null ? (float) shapeField.valueAt(p3.x, p3.y) : 0) + offset;

                    // Offsets are written out of order: vertices at vi+0, vi+3 and vi+6 form the
                    // triangle bottom p2, top p3, top p2, and vi+9, vi+12 and vi+15 form bottom
                    // p3, top p3, bottom p2.
                    fl[vi + 0] = (float) (p2.x - centroidPoint.x);
                    fl[vi + 1] = (float) (p2.y - centroidPoint.y);
                    fl[vi + 2] = h1;

                    fl[vi + 6] = (float) (p2.x - centroidPoint.x);
                    fl[vi + 7] = (float) (p2.y - centroidPoint.y);
                    fl[vi + 8] = height;

                    fl[vi + 3] = (float) (p3.x - centroidPoint.x);
                    fl[vi + 4] = (float) (p3.y - centroidPoint.y);
                    fl[vi + 5] = height;

                    fl[vi + 9] = (float) (p3.x - centroidPoint.x);
                    fl[vi + 10] = (float) (p3.y - centroidPoint.y);
                    fl[vi + 11] = h2;

                    fl[vi + 15] = (float) (p2.x - centroidPoint.x);
                    fl[vi + 16] = (float) (p2.y - centroidPoint.y);
                    fl[vi + 17] = h1;

                    fl[vi + 12] = (float) (p3.x - centroidPoint.x);
                    fl[vi + 13] = (float) (p3.y - centroidPoint.y);
                    fl[vi + 14] = height;

                    // The wall normal lies in the xy plane, perpendicular to the segment from p2
                    // to p3, so walls are shaded by their horizontal direction only.
                    Vec3d ba = new Vec3d(p3.x - p2.x, p3.y - p2.y, 0.0);
                    ba = ba.normalize();

                    Vec3d orth = new Vec3d(-ba.y, ba.x, 0.0);

                    float light = lightFactor(orth);

                    for (int j = 0; j < 6; j++) {
                        int off = vi + j * 3;

                        colors[off + 0] = wallColor.r * light;
                        colors[off + 1] = wallColor.g * light;
                        colors[off + 2] = wallColor.b * light;
                    }

                    idx += 6;
                }

                pb = pa;
                pa = p1;
            }
        }

        {
            // Cap triangles: each group of three tris points fills floats i*3 to i*3+8, the slots
            // kept free ahead of the walls.
            for (int i = 0; i < tris.size(); i += 3) {
                int first = i;
                int second = first + 1;
                int third = first + 2;

                MapCamera p1 = projector.project(tris.get(first));
                MapCamera p2 = projector.project(tris.get(second));
                MapCamera p3 = projector.project(tris.get(third));

                // The same triple-product test as for the rings. A negative result swaps the
                // second and third vertices, and the normal below uses the swapped order.
                if (Vector3.dot(projector.toVector(p2), Vector3.cross(new Vector3(p1, p2), new Vector3(p2, p3))) < 0) {
                    int tmp = third;
                    third = second;
                    second = tmp;
                }

                idx = i * 3;

                fl[idx + 0] = (float) (tris.get(first).x - centroidPoint.x);
                fl[idx + 1] = (float) (tris.get(first).y - centroidPoint.y);
                // Cap z is the point's z (the field value on the field path, 0 otherwise), less
                // the centroid's z, plus the adjusted offset.
                fl[idx + 2] = (float) (tris.get(first).z - centroidPoint.z) + offset;

                fl[idx + 3] = (float) (tris.get(second).x - centroidPoint.x);
                fl[idx + 4] = (float) (tris.get(second).y - centroidPoint.y);
                fl[idx + 5] = (float) (tris.get(second).z - centroidPoint.z) + offset;

                fl[idx + 6] = (float) (tris.get(third).x - centroidPoint.x);
                fl[idx + 7] = (float) (tris.get(third).y - centroidPoint.y);
                fl[idx + 8] = (float) (tris.get(third).z - centroidPoint.z) + offset;

                Vec3d normal;

                if (shapeField != null && !(shapeField instanceof FlatField)) {
                    Vec3d p1p2 = new Vec3d(tris.get(second).x - tris.get(first).x,
                            tris.get(second).y - tris.get(first).y,
                            tris.get(second).z - tris.get(first).z);
                    Vec3d p1p3 = new Vec3d(tris.get(third).x - tris.get(first).x,
                            tris.get(third).y - tris.get(first).y,
                            tris.get(third).z - tris.get(first).z);

                    // Normalized cross product of the two triangle edges, used to shade sloped cap
                    // triangles; flat caps use straight up instead.
                    normal = new Vec3d(p1p2.y * p1p3.z - p1p2.z * p1p3.y,
                            p1p2.z * p1p3.x - p1p3.z * p1p2.x,
                            p1p2.x * p1p3.y - p1p2.y * p1p3.x).unit();
                } else {
                    normal = new Vec3d(0.0, 0.0, 1.0);
                }

                float light = lightFactor(normal);

                for (int j = 0; j < 3; j++) {
                    int off = idx + j * 3;

                    colors[off + 0] = capColor.r * light;
                    colors[off + 1] = capColor.g * light;
                    colors[off + 2] = capColor.b * light;
                }
            }
        }

        // Every vertex so far is relative to the unprojected centroid. Each is shifted back,
        // projected, and stored relative to the projected centroid, which MeshData gets as its
        // center.
        MapCamera center = projector.project(centroidPoint);
        MapCamera pt1;

        for (int i = 0; i < sz * 3; i += 3) {
            p = new GeoPoint(fl[i + 0] + centroidPoint.x, fl[i + 1] + centroidPoint.y, fl[i + 2] + centroidPoint.z);

            pt1 = projector.project(p);

            fl[i + 0] = (float) (pt1.x - center.x);
            fl[i + 1] = (float) (pt1.y - center.y);
            fl[i + 2] = (float) (pt1.z - center.z);
        }

        emit(new MeshBase.MeshData(center, fl, colors, new BuildingLookup(area)));
    }

    // Maps how far the normal faces against the light direction to a shading factor between 0.45 and 1.0.
    protected float lightFactor(Vec3d normal) {
        // For a unit normal and unit light direction: a normal pointing straight against the light
        // gives ldot 1 and a factor of 1.0, one at right angles gives 0.5 and 0.725, and one along
        // the light gives 0 and 0.45.
        Vector3 lightDirection = SceneLight.direction;

        Vector3 norm = new Vector3(normal.x, normal.y, normal.z);
        float ldot = (float) -Vector3.dot(norm, lightDirection);
        ldot = ldot * 0.5f + 0.5f;
        return 0.45f + 0.55f * ldot;
    }
}
