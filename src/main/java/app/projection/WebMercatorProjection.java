/*
 * Converts longitude and latitude in degrees to Web Mercator metres and back. The forward step
 * gives x = lon × metersPerDegree and y = R·ln(tan(π/4 + lat·π/360)), and the inverse undoes both.
 * The Into variants write into a MutablePoint and keep elevation, while the Raw variants return a
 * new 2D point. Only unprojectRaw clamps longitude to ±180. transformGeometry projects each point
 * of a geometry through the forward function.
 */
package app.projection;

import app.geometry.Extent;
import app.geometry.GeoPoint;
import geometry.Geometry;
import geometry.MutablePoint;
import app.util.BuildingLookup;

/**
 * Implements the Web Mercator (EPSG:3857) projection.
 * <p>
 * Longitude is mapped linearly to x, and latitude is expanded so horizontal scale
 * is equal to vertical scale.
 * The projection bounds are a square of about {@code 20037508.34} meters on each side of the origin.
 */
public class WebMercatorProjection extends Projection {
    private static final double maxLongitude = 180;
    /**
     * The WGS84 equatorial radius, in metres.
     */
    private static final double radius = 6.378137000000001E06;
    /** pi / 360, half a degree in radians. */
    private static final double halfDegreeInRadians = 0.008726646259971648;
    /** 360 / pi, two radians in degrees. */
    private static final double twoRadiansInDegrees = 114.59155902616465;
    /**
     * Equals 2πR/360, the metres per degree of longitude at the equator. degreesPerMeter and
     * inverseRadius are the reciprocals used by the inverse step.
     */
    private static final double metersPerDegree = 111319.49079327358;
    private static final double degreesPerMeter = 8.983152841195214e-06;
    private static final double inverseRadius = 1.567855942887398e-07;
    /**
     * The half-width is π·R, about 20037508.34 m, which is the x reached at ±180° longitude.
     */
    private static final Extent WORLD_BOUNDS = new Extent(
            -2.0037508342789244E07, 2.0037508342789244E07,
            2.0037508342789244E07, -2.0037508342789244E07
    );

    /**
     * forwardFn and inverseFn adapt this projection to BuildingLookup's point-transform interface.
     */
    private final BuildingLookup.PointTransform forwardFn = new BuildingLookup.PointTransform() {
        @Override
        public GeoPoint apply(GeoPoint geoPoint) {
            return WebMercatorProjection.this.projectXY(geoPoint.x, geoPoint.y);
        }
    };

    private final BuildingLookup.PointTransform inverseFn = new BuildingLookup.PointTransform() {
        @Override
        public GeoPoint apply(GeoPoint projPoint) {
            return WebMercatorProjection.this.unprojectXY(projPoint.x, projPoint.y);
        }
    };


    @Override
    public Geometry transformGeometry(Geometry g) {
        // Each point passes through projectXY, so elevations are not carried into the new
        // geometry.
        GeoPoint[] projPt = BuildingLookup.transformPoints(g.getPoints(), this.forwardFn, Double.POSITIVE_INFINITY, 0.0);
        return new Geometry(projPt);
    }

    @Override
    public void projectInto(double lon, double lat, double elev, MutablePoint projected) {
        // At lat 0, tan(π/4) = 1 and y = 0; at lon 1, x ≈ 111319.49. At lat −90 the tangent is 0,
        // so y is −∞. Below −90, max clamps a negative tangent to 0, which gives −∞ instead of
        // NaN.
        double y = radius * Math.log(Math.max(0.0D, Math.tan(halfDegreeInRadians * lat + 0.7853981633974483D)));
        projected.set(lon * metersPerDegree, y, elev);
    }

    @Override
    public GeoPoint projectRaw(double lon, double lat) {
        double y = Math.log(Math.max(0.0D, Math.tan(lat * halfDegreeInRadians + 0.7853981633974483D))) * radius;
        return new GeoPoint(lon * metersPerDegree, y);
    }

    /**
     * Any two instances are equal, since the projection keeps no state of its own. hashCode agrees
     * by hashing the constant code.
     */
    @Override
    public boolean equals(Object o) {
        return o == null ? false : this.getClass() == o.getClass();
    }

    @Override
    public Extent getBounds() {
        return WORLD_BOUNDS;
    }

    @Override
    public int hashCode() {
        return this.getCode().hashCode();
    }

    @Override
    public void unprojectInto(double x, double y, double elev, MutablePoint geoPoint) {
        double lon = x * degreesPerMeter;
        // At y = 0, atan(1) − π/4 = 0, so lat is 0. At y = πR, atan(e^π) − π/4 ≈ 0.7422 rad, which
        // gives lat ≈ 85.05°.
        double lat = twoRadiansInDegrees * (Math.atan(Math.exp(inverseRadius * y)) - 0.7853981633974483D);
        geoPoint.set(lon, lat, elev);
    }

    @Override
    public GeoPoint unprojectRaw(double x, double y) {
        double lon = x * degreesPerMeter;
        // The clamp exists only here. unprojectInto returns longitudes beyond ±180 unchanged when
        // x lies outside the bounds.
        if (lon < -maxLongitude) {
            lon = -maxLongitude;
        } else if (lon > maxLongitude) {
            lon = maxLongitude;
        }

        double lat = (Math.atan(Math.exp(y * inverseRadius)) - 0.7853981633974483D) * twoRadiansInDegrees;
        return new GeoPoint(lon, lat);
    }

    public String getCode() {
        return "EPSG:3857";
    }
}
