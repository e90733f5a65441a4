/*
 * Maps geographic coordinates through the tile grid's projection into a flat world. Projected
 * coordinates are shifted so the grid's centre is the origin, then scaled, and heights go to z.
 * toLonLat undoes the planar part, the normal is always +z, and toPlane and fromPlane convert
 * whole points both ways.
 */
package app.spheroid;

import app.geometry.Extent;
import app.geometry.GeoPoint;
import app.geometry.LonLat;
import app.geometry.MapCamera;
import app.geometry.Normal3;
import app.geometry.Position3;
import app.projection.Projection;

import geometry.MutablePoint;

/**
 * A flat world in the z = 0 plane laid out by a tile grid's projection: the grid's centre is
 * the origin and its shorter side spans 2 * worldRadius world units. That side stands for the
 * earth's circumference, which sets the scale of heights.
 */
public class ProjectionProjector extends Projector {
    private final Projection tileGrid;
    private final double centerX;
    private final double centerY;
    private final double scale;
    private final double heightScale;

    public ProjectionProjector(Projection tileGrid, double earthRadius, double worldRadius) {
        this.tileGrid = tileGrid;
        Extent extent = tileGrid.getBounds();
        this.centerX = (extent.minX + extent.maxX) / 2;
        this.centerY = (extent.minY + extent.maxY) / 2;
        // Example: a 40000 by 20000 extent with worldRadius 1 gives scale 2 / 20000 = 0.0001 world
        // units per projected unit.
        this.scale = 2 * worldRadius / Math.min(extent.width(), extent.height());
        // The shorter side's 2 * worldRadius units stand for 2 * pi * earthRadius meters, so one
        // meter is worldRadius / (pi * earthRadius) units.
        this.heightScale = worldRadius / (Math.PI * earthRadius);
    }

    public Projection getTileGrid() {
        return tileGrid;
    }

    @Override
    public void toWorld(double lon, double lat, double height, Position3 target) {
        // A new point on each call, so calls share no scratch state.
        MutablePoint p = new MutablePoint();
        tileGrid.projectInto(lon, lat, 0, p);
        target.x = (p.x - centerX) * scale;
        target.y = (p.y - centerY) * scale;
        target.z = height * heightScale;
    }

    @Override
    public void toLonLat(double x, double y, double z, LonLat target) {
        MutablePoint p = new MutablePoint();
        // Undoes the shift and scale of toWorld; z plays no part here, and height comes back only
        // through toPlane.
        tileGrid.unprojectInto(x / scale + centerX, y / scale + centerY, 0, p);
        target.lon = p.x;
        target.lat = p.y;
    }

    @Override
    public void surfaceNormal(double x, double y, double z, Normal3 target) {
        target.x = 0;
        target.y = 0;
        target.z = 1;
    }

    @Override
    public double distance(MapCamera a, MapCamera b) {
        // Straight-line distance, which on a plane is also the way along the surface.
        return Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y) + (b.z - a.z) * (b.z - a.z));
    }

    /** A world position as longitude, latitude and height in meters. */
    public GeoPoint toPlane(MapCamera c) {
        LonLat lonLat = new LonLat();
        toLonLat(c.x, c.y, c.z, lonLat);
        // Dividing by heightScale turns world z back into meters.
        return new GeoPoint(lonLat.lon, lonLat.lat, c.z / heightScale);
    }

    /** Inverse of toPlane. */
    public MapCamera fromPlane(GeoPoint p) {
        return project(p);
    }
}
