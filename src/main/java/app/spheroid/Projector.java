/*
 * Subclasses supply four primitive conversions that write into targets the caller passes in. The
 * helpers here wrap them into new MapCamera and Vector3 values, and stepVector pairs with
 * BuildingLookup.advance to walk between two world positions.
 */
package app.spheroid;

import app.geometry.GeoPoint;
import app.geometry.LonLat;
import app.geometry.MapCamera;
import app.geometry.Normal3;
import app.geometry.Position3;
import app.geometry.Vector3;

/**
 * The map engine's 3D world: turns longitude, latitude and height in meters into world
 * positions and back, and gives the surface's normal at a world position.
 */
public abstract class Projector {

    public abstract void toWorld(double lon, double lat, double height, Position3 target);

    public abstract void toLonLat(double x, double y, double z, LonLat target);

    public abstract void surfaceNormal(double x, double y, double z, Normal3 target);

    /** The length of the way from a to b along the surface, in world units. */
    public abstract double distance(MapCamera a, MapCamera b);

    /** A geographic point (x = lon, y = lat, z = height in meters) in the world. */
    public MapCamera project(GeoPoint p) {
        Position3 position = new Position3();
        toWorld(p.x, p.y, p.z, position);
        return new MapCamera(position.x, position.y, position.z);
    }

    public Vector3 surfaceNormal(MapCamera p) {
        Normal3 normal = new Normal3();
        surfaceNormal(p.x, p.y, p.z, normal);
        // The normal is copied into a new Vector3, so each call returns its own value.
        return new Vector3(normal.x, normal.y, normal.z);
    }

    /** The up direction at p: the surface normal there. */
    public Vector3 toVector(MapCamera p) {
        return surfaceNormal(p);
    }

    /** The offset that moves from a to b in steps of the given fraction of the way. */
    public double[] stepVector(MapCamera a, MapCamera b, double fraction) {
        // Example: fraction 0.25 gives a quarter of b - a, so four advances from a land on b. The
        // steps follow the straight world-space line, not the surface.
        return new double[] {(b.x - a.x) * fraction, (b.y - a.y) * fraction, (b.z - a.z) * fraction};
    }
}
