/*
 * Maps geographic coordinates onto a sphere and back with plain spherical trigonometry. toLonLat
 * inverts toWorld's direction, the normal is a position's direction from the centre, and distance
 * measures along the sphere.
 */
package app.spheroid;

import app.geometry.LonLat;
import app.geometry.MapCamera;
import app.geometry.Normal3;
import app.geometry.Position3;

/**
 * The earth as a sphere of worldRadius world units centred on the origin, the north pole on +z
 * and longitude 0 on +x. A height of earthRadius meters doubles the distance from the centre.
 */
public class GlobeProjector extends Projector {
    private final double earthRadius;
    private final double worldRadius;

    public GlobeProjector(double earthRadius, double worldRadius) {
        this.earthRadius = earthRadius;
        this.worldRadius = worldRadius;
    }

    @Override
    public void toWorld(double lon, double lat, double height, Position3 target) {
        // Example: with worldRadius 1 and earthRadius 6378137, a height of 637813.7 m gives r =
        // 1.1.
        double r = worldRadius * (1 + height / earthRadius);
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lon);
        target.x = r * Math.cos(phi) * Math.cos(lambda);
        target.y = r * Math.cos(phi) * Math.sin(lambda);
        target.z = r * Math.sin(phi);
    }

    @Override
    public void toLonLat(double x, double y, double z, LonLat target) {
        // Height is not recovered, because the result depends only on direction: every point on a
        // ray from the centre maps to the same lon/lat.
        target.lon = Math.toDegrees(Math.atan2(y, x));
        target.lat = Math.toDegrees(Math.atan2(z, Math.hypot(x, y)));
    }

    @Override
    public void surfaceNormal(double x, double y, double z, Normal3 target) {
        double l = Math.sqrt(x * x + y * y + z * z);
        target.x = x / l;
        target.y = y / l;
        target.z = z / l;
    }

    /** The great-circle arc between the directions of a and b, on the world sphere. */
    @Override
    public double distance(MapCamera a, MapCamera b) {
        double cx = a.y * b.z - a.z * b.y;
        double cy = a.z * b.x - a.x * b.z;
        double cz = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y + a.z * b.z;
        // atan2 of the cross product's length and the dot product gives the angle between a and b
        // whatever their lengths. With a on +x and b on +y the angle is pi/2, so the result is
        // worldRadius * pi/2.
        return worldRadius * Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot);
    }
}
