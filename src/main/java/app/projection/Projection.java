/*
 * Base for map projections between geographic coordinates and a planar system. Subclasses supply
 * projectInto and unprojectInto, which write into a MutablePoint owned by the caller. The concrete
 * helpers allocate that point and wrap the result in a new GeoPoint. The XY variants pass
 * elevation 0 and drop z from the result, while the Point variants carry z through.
 */
package app.projection;

import app.geometry.Extent;
import app.geometry.GeoPoint;
import geometry.Geometry;
import geometry.MutablePoint;

public abstract class Projection {

    /**
     * Returns a 2D GeoPoint; no elevation is kept.
     */
    public GeoPoint projectXY(double x, double y) {
        final MutablePoint projected = new MutablePoint();
        this.projectInto(x, y, 0.0D, projected);
        return new GeoPoint(projected.x, projected.y);
    }

    public GeoPoint projectPoint(GeoPoint point) {
        final MutablePoint projected = new MutablePoint();
        this.projectInto(point.x, point.y, point.z, projected);
        return new GeoPoint(projected);
    }

    public abstract void projectInto(double x, double y, double z, MutablePoint target);

    public abstract GeoPoint projectRaw(double x, double y);

    public abstract Extent getBounds();

    public abstract Geometry transformGeometry(Geometry geometry);

    public GeoPoint unprojectXY(double x, double y) {
        final MutablePoint unprojected = new MutablePoint();
        this.unprojectInto(x, y, 0.0D, unprojected);
        return new GeoPoint(unprojected.x, unprojected.y);
    }

    /**
     * The inverse of projectPoint, and z is kept.
     */
    public GeoPoint unprojectPoint(GeoPoint projPoint) {
        final MutablePoint unprojected = new MutablePoint();
        this.unprojectInto(projPoint.x, projPoint.y, projPoint.z, unprojected);
        return new GeoPoint(unprojected);
    }

    public abstract void unprojectInto(double x, double y, double z, MutablePoint target);

    public abstract GeoPoint unprojectRaw(double x, double y);
}
