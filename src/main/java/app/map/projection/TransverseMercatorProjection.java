/*
 * Models the map as the flat plane z = 0 in a tile grid's projected coordinates, with a
 * ProjectionProjector built from that grid. normalize maps the camera into grid x/y, clamps it to
 * the grid bounds, folds x back into the base extent when the view wraps, and maps the result
 * back. Rays meet the plane at one parameter and there is no horizon. getBounds turns the given
 * world points into a hull, or a clamped box near the world limits, and passes pointMapper to
 * BuildingLookup.subdivide.
 */
package app.map.projection;

import app.util.BuildingLookup;
import app.util.Mesh;
import app.util.MathUtils;
import app.util.TimeUnits;

import app.projection.Projection;
import app.spheroid.ProjectionProjector;
import app.spheroid.Projector;

import app.geometry.Extent;
import app.geometry.Footprint;
import app.geometry.GeoPoint;
import app.geometry.LonLat;
import app.geometry.MapCamera;
import map.MapView;
import app.geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

public class TransverseMercatorProjection implements MapProjection {
	private final ProjectionProjector projector;
	private final Projection tileGrid;
	/**
	 * Read on each normalize and isWrapping call, so wrapping follows the view's current setting.
	 */
	private final MapView view;
	
	public TransverseMercatorProjection(Projection tileGrid, MapView view) {
		this.projector = new ProjectionProjector(
				tileGrid,
				6378137, 500000.0);
		this.tileGrid = tileGrid;
		this.view = view;
	}

	@Override
	public float getResolution(float tilt, float tileSizeInWorldCoordinates, int cameraTileScale) {
		return tileSizeInWorldCoordinates * 500000.0F / (cameraTileScale * TimeUnits.tileSize);
	}
	
	@Override
	public Projector getSpheroid() {
		return projector;
	}
	
	@Override
	public Mesh getMesh() {
		// One square of half-width 16000000 centred on the origin, texture coordinates 0 to 32 on
		// each axis, every normal +z.
		int extent = 16000000;
		Mesh.Builder builder = Mesh.builder(4, 4, 4, 2);
		builder.addPosition(-extent, -extent, 0);
		builder.addPosition(extent, -extent, 0);
		builder.addPosition(extent, extent, 0);
		builder.addPosition(-extent, extent, 0);

		float x0 = 0;
		float x1 = 32;
		float y0 = 0;
		float y1 = 32;
		builder.addTexCoord(x0, y0);
		builder.addTexCoord(x1, y0);
		builder.addTexCoord(x1, y1);
		builder.addTexCoord(x0, y1);

		builder.addNormal(0, 0, 1);
		builder.addNormal(0, 0, 1);
		builder.addNormal(0, 0, 1);
		builder.addNormal(0, 0, 1);

		// Both triangles are counterclockwise seen from +z, matching the normals.
		builder.addTriangle(0, 1, 2);
		builder.addTriangle(0, 2, 3);
		return builder.build();
	}

	@Override
	public MapCamera normalize(MapCamera cameraPosition) {
		GeoPoint lonLatPosition = projector.toPlane(cameraPosition);
		
		GeoPoint tileXy = tileGrid.projectPoint(lonLatPosition);
		
		Extent baseTileExtent = tileGrid.getBounds();

		// The wrap below recomputes x from unclamped tileXy.x, so when it changes x only y stays
		// clamped.
		double x = MathUtils.clamp(tileXy.x, baseTileExtent.minX, baseTileExtent.maxX);
		double y = MathUtils.clamp(tileXy.y, baseTileExtent.minY, baseTileExtent.maxY);

		// Wrap x back into the base extent
		if (view.isWrapping()) {
			// Example: minX -10, width 20, x 35 gives widths 2.25 and floor 2, so x becomes 0.25 * 20
			// - 10 = -5. A floor of 0 means x already lies in [minX, maxX), so the clamped value
			// is kept.
			double widths = (tileXy.x - baseTileExtent.minX) / baseTileExtent.width();
			double wraps = Math.floor(widths);
			if (wraps != 0) {
				x = widths - wraps;
				x *= baseTileExtent.width();
				x += baseTileExtent.minX;
			}
		}
		
		GeoPoint wrappedLonLat = tileGrid.unprojectXY(x, y);
		
		return projector.fromPlane(wrappedLonLat);
	}

	@Override
	public float getMaxRayLength(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle) {
		double height = cameraPosition.z;
		// Uses height above the plane, and unlike the globe does not halve the pitched value;
		// height 1000 at pitch 35 gives about 399.76.
		double maxZDist = Math.min(0.9 * height, Math.max(height - 600.2401123046875, 0.25));
		if (Math.abs(pitchAngle - 35) < 90) {
			double pitchDistLength = Math.cos((pitchAngle - 35) * 0.017453292F);
			double pitchLength = Math.cos(35 * 0.017453292F);
			maxZDist = maxZDist * pitchLength / pitchDistLength;
		}
		return (float) Math.min(maxZDist, 5000);
	}

	@Override
	public int getTileScale(Projection tileGrid, int textureSize, int cameraTileScale) {
		// This projection's own grid always uses scale 1; other grids use 1 << (6 - textureSize)
		// below size 6.
		return tileGrid.equals(this.tileGrid) ? 1 : textureSize >= 6 ? 1 : 1 << 6 - textureSize;
	}

	@Override
	public float getRayLengthAt(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle, double scale) {
		double zDistance = cameraPosition.z;
		double rayLength = scale * zDistance;
		if (pitchAngle + 35 < 90) {
			pitchAngle += 35;
			double pitchDistLength = Math.cos(pitchAngle * 0.017453292F);
			double pitchLength = Math.cos(35 * 0.017453292F);
			double pitchPx = zDistance * pitchLength / pitchDistLength;
			// Cap without the globe's pi/2 factor, and no minimum length.
			rayLength = Math.min(rayLength, pitchPx * 1.1);
		}
		return (float) rayLength;
	}

	@Override
	public double[] intersectRay(MapCamera ray0, Vector3 ray, boolean matchNearClipPlane) {
		double rayZ = ray.z;
		// A ray parallel to the plane never meets it; matchNearClipPlane returns 0, the start
		// point.
		if (rayZ == 0) {
			if (matchNearClipPlane) {
				return new double[] { 0 };
			} else {
				return new double[] {};
			}
		} else {
			// Solves ray0.z + t * ray.z = 0: height 100 and ray.z -2 give t = 50; t is negative
			// when the plane is behind the ray.
			double t = -ray0.z / rayZ;
			return new double[] { t };
		}
	}

	@Override
	public MapCamera projectToSurface(MapCamera point) {
		return new MapCamera(point.x, point.y, 0);
	}

	@Override
	public boolean isWrapping() {
		return view.isWrapping();
	}

	@Override
	public MapCamera[] getHorizonPoints(MapCamera cameraPosition) {
		// No horizon on a flat map
		return new MapCamera[] {};
	}

	@Override
	public MapCamera getOrigin(MapCamera cameraPosition) {
		// The origin follows the camera.
		return cameraPosition;
	}

	/**
	 * Converts world x/y/z to lon/lat through the projector, allocating a new LonLat per call.
	 */
	private final BuildingLookup.PointMapper pointMapper = new BuildingLookup.PointMapper() {
		@Override
		public GeoPoint map(GeoPoint xy) {
			LonLat lonLat = new LonLat();
			projector.toLonLat(xy.x, xy.y, xy.z, lonLat);
			return new GeoPoint(lonLat);
		}
	};

	@Override
	public Footprint getBounds(MapCamera[] horizonPoints) {
		List<GeoPoint> horizonPointsLatLon = new ArrayList<>(horizonPoints.length + 4);
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int i = 0; i < horizonPoints.length; i++) {
			MapCamera pWorldPoint = horizonPoints[i];
			horizonPointsLatLon.add(new GeoPoint(pWorldPoint.x, pWorldPoint.y));
			minX = Math.min(minX, pWorldPoint.x);
			maxX = Math.max(maxX, pWorldPoint.x);
			minY = Math.min(minY, pWorldPoint.y);
			maxY = Math.max(maxY, pWorldPoint.y);
		}

		Extent worldExtent = projector.getTileGrid().getBounds();
		// The shorter grid axis gets limit 500000 and the longer one 500000 times the aspect
		// ratio; a grid twice as wide as high gives x limits of ±1000000.
		double worldXUpperLimit = (worldExtent.width() * 500000.0) / Math.min(worldExtent.width(), worldExtent.height());
		double worldYUpperLimit = (worldExtent.height() * 500000.0) / Math.min(worldExtent.width(), worldExtent.height());
		double worldXLowerLimit = -worldXUpperLimit;
		double worldYLowerLimit = -worldYUpperLimit;

		double mercatorXMin = Math.max(minX, worldXLowerLimit);
		double mercatorYMin = Math.max(minY, worldYLowerLimit);
		double mercatorXMax = Math.min(maxX, worldXUpperLimit);
		double mercatorYMax = Math.min(maxY, worldYUpperLimit);
		// Any clamped side past 95% of its limit replaces the points with the clamped box's
		// corners; with an x limit of 1000000, a maxX of 960000 triggers it.
		boolean isCloseToCollapsing = mercatorXMin < worldXLowerLimit * 0.95 || mercatorXMax > worldXUpperLimit * 0.95 || mercatorYMin < worldYLowerLimit * 0.95 || mercatorYMax > worldYUpperLimit * 0.95;
		if (isCloseToCollapsing) {
			horizonPointsLatLon.clear();
			horizonPointsLatLon.add(new GeoPoint(mercatorXMin, mercatorYMin));
			horizonPointsLatLon.add(new GeoPoint(mercatorXMax, mercatorYMin));
			horizonPointsLatLon.add(new GeoPoint(mercatorXMax, mercatorYMax));
			horizonPointsLatLon.add(new GeoPoint(mercatorXMin, mercatorYMax));
		}

		GeoPoint[] horizonPointsLatLonArr = new GeoPoint[horizonPointsLatLon.size()];
		horizonPointsLatLon.toArray(horizonPointsLatLonArr);
		horizonPointsLatLonArr = BuildingLookup.convexHull(horizonPointsLatLonArr);
		horizonPointsLatLonArr = BuildingLookup.subdivide(horizonPointsLatLonArr, pointMapper, 50000, 1e-7);

		return new Footprint(horizonPointsLatLonArr);
	}

	@Override
	public float getScaleFactor() {
		return 1;
	}
}
