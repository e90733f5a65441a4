/*
 * Models the map as a sphere centred at the world origin, with a GlobeProjector built once from
 * 6378137 and 500000.0 doing every lon/lat to world conversion. The sphere mesh, ray intersection,
 * surface projection and horizon circle all work in world units where the surface lies at distance
 * 500000 from the origin. getHorizonPoints yields a ring of world points that getBounds then joins
 * pairwise, sampling each pair with the projector's stepVector and BuildingLookup.advance and
 * converting the samples to lon/lat. The result is either a lon/lat box or a convex hull.
 */
package app.map.projection;

import app.util.BuildingLookup;
import app.util.Mesh;
import app.util.TimeUnits;

import app.projection.Projection;
import app.spheroid.GlobeProjector;
import app.spheroid.Projector;

import app.geometry.Footprint;
import app.geometry.GeoPoint;
import app.geometry.LonLat;
import app.geometry.MapCamera;
import app.geometry.Normal3;
import app.geometry.Position3;
import app.geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

public class GlobeProjection implements MapProjection {
	/**
	 * Shared by the mesh, bounds and spheroid code; set once in the constructor and never
	 * replaced.
	 */
	private final Projector projector;

	public GlobeProjection() {
		this.projector = new GlobeProjector(6378137, 500000.0);
	}

	@Override
	public float getResolution(float tilt, float tileSizeInWorldCoordinates, int cameraTileScale) {
		// Floating-point division because the numerator is a float, so a cameraTileScale of 0
		// gives infinity or NaN rather than an exception.
		return tileSizeInWorldCoordinates * 500000.0F / (cameraTileScale * TimeUnits.tileSize);
	}

	@Override
	public Projector getSpheroid() {
		return projector;
	}

	@Override
	public Mesh getMesh() {
		// 65 vertices per row and column give 64 segments each way: 360/64 = 5.625 degrees of
		// longitude and 180/64 = 2.8125 degrees of latitude per step.
		final int xTileCount = 65;
		final int yTileCount = 65;
		// One position, normal and texture coordinate per vertex (65 * 65 = 4225) and two
		// triangles per cell (64 * 64 * 2 = 8192).
		Mesh.Builder builder = Mesh.builder(
				xTileCount * yTileCount,
				xTileCount * yTileCount,
				xTileCount * yTileCount,
				(xTileCount - 1) * (yTileCount - 1) * 2);
		// Output buffers reused for every vertex; the builder receives their primitive components
		// before the next iteration overwrites them.
		Position3 position = new Position3();
		Normal3 normal = new Normal3();
		// Rows by latitude, from south to north
		for (int yi = 0; yi <= (yTileCount - 1); yi++) {
			// ty falls from 1 on the south row to 0 on the north row, flipping the texture
			// vertically.
			float ty = 1 - yi * 1f / (yTileCount - 1);
			double lat = yi * 180.0 / (yTileCount - 1) - 90;
			for (int xi = 0; xi <= (xTileCount - 1); xi++) {
				// tx spans 0 to 2 across a row while ty spans 1; e.g. xi = 32 gives tx = 1 and lon
				// = 0.
				float tx = xi * 2f / (xTileCount - 1);
				double lon = xi * 360.0 / (xTileCount - 1) - 180;
				projector.toWorld(lon, lat, 0, position);
				projector.surfaceNormal(position.x, position.y, position.z, normal);
				builder.addPosition(position.x, position.y, position.z);
				builder.addNormal(normal.x, normal.y, normal.z);
				builder.addTexCoord(tx, ty);
			}
		}
		for (int z = 0; z < yTileCount - 1; z++) {
			for (int x = 0; x < xTileCount - 1; x++) {
				// Index of vertex (x, z); each row holds xTileCount vertices.
				int base = x + z * xTileCount;
				// The two triangles share the diagonal from base + 1 to base + xTileCount; cell
				// (0, 0) uses vertices 0, 1, 65 and 1, 66, 65.
				builder.addTriangle(base + 0, base + 1, base + 0 + xTileCount);
				builder.addTriangle(base + 1, base + 1 + xTileCount, base + 0 + xTileCount);
			}
		}
		return builder.build();
	}

	@Override
	public MapCamera normalize(MapCamera cameraPosition) {
		// Returned unchanged; the globe does no wrapping (see isWrapping).
		return cameraPosition;
	}

	@Override
	public float getMaxRayLength(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle) {
		double zDiff = new Vector3(cameraPosition, zTarget).length();
		// At most 90% of the camera-to-target distance and at most that distance minus
		// 600.2401123046875, never below 0.25; e.g. zDiff 1000 gives about 399.76.
		double maxZDist = Math.min(0.9 * zDiff, Math.max(zDiff - 600.2401123046875, 0.25));
		// Only within 90 degrees of 35, where the cosine is positive; the limit is scaled by
		// cos(35)/cos(pitch - 35) and halved, so pitch 35 turns 399.76 into 199.88.
		if (Math.abs(pitchAngle - 35) < 90) {
			double pitchDistLength = Math.cos((pitchAngle - 35) * 0.017453292F);
			double pitchLength = Math.cos(35 * 0.017453292F);
			maxZDist = maxZDist * pitchLength / pitchDistLength;
			maxZDist /= 2;
		}

		return (float) Math.min(maxZDist, 5000);
	}

	@Override
	public int getTileScale(Projection tileGrid, int textureSize, int cameraTileScale) {
		// Shift binds looser than subtraction, so this is 1 << (6 - textureSize): size 4 gives 4,
		// sizes 6 and up give 1.
		return textureSize >= 6 ? 1 : 1 << 6 - textureSize;
	}

	@Override
	public float getRayLengthAt(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle, double scale) {
		double zDiff = new Vector3(cameraPosition, zTarget).length();
		double rayLength = scale * zDiff;
		// Below 90 degrees of pitch plus 35 the length is capped; at pitch 0 pitchPx equals zDiff
		// and the cap is about 1.73 * zDiff.
		if (pitchAngle + 35 < 90) {
			pitchAngle += 35;
			double pitchDistLength = Math.cos(pitchAngle * 0.017453292F);
			double pitchLength = Math.cos(35 * 0.017453292F);
			double pitchPx = zDiff * pitchLength / pitchDistLength;
			rayLength = Math.min(rayLength, pitchPx * 1.1 * Math.PI / 2);
		}

		// Never shorter than the sagitta of half a mesh segment
		final double angleStep = Math.PI * 2 / 64;
		final double maxAngle = angleStep * 0.5;
		// The floor is 500000 * (1 - cos(pi/64)), about 602, tied to the 64 segments of the mesh.
		rayLength = Math.max(rayLength, (1 - Math.cos(maxAngle)) * 500000.0);

		return (float) rayLength;
	}

	@Override
	public double[] intersectRay(MapCamera ray0, Vector3 ray, boolean matchNearClipPlane) {
		double rx = ray.x;
		double ry = ray.y;
		double rz = ray.z;
		double sx = ray0.x;
		double sy = ray0.y;
		double sz = ray0.z;
		// Inverse of the squared sphere radius
		double C = 4.000000016384e-12;
		// Terms of A t^2 + B t + C = 0 for |ray0 + t * ray|^2 = R^2, divided through by R^2.
		double A2 = rx * rx + ry * ry + rz * rz;
		double A = A2 * C;
		double B = (rx * sx + ry * sy + rz * sz) * 2 * C;
		double C2 = sx * sx + sy * sy + sz * sz;
		// C now holds the constant term, negative when ray0 lies inside the sphere.
		C = C2 * C - 1;

		double D = B * B - 4 * A * C;
		if (D < 0) {
			// On a miss the line's point of closest approach to the centre, -B / 2A, is still
			// returned.
			if (matchNearClipPlane) {
				return new double[] { -0.5 * B / A };
			} else {
				return new double[] {};
			}
		} else {
			if (D == 0) {
				return new double[] { -0.5 * B / A };
			} else {
				// E.g. ray0 = (1000000, 0, 0) and ray = (-1, 0, 0) give roughly A = 4e-12, B =
				// -8e-6, C = 3, and hits at t = 500000 and 1500000.
				double u = Math.sqrt(D);
				double t1 = -0.5 * (B + u) / A;
				double t2 = -0.5 * (B - u) / A;
				// Always return from closest to farthest
				if (t1 < t2) {
					return new double[] { t1, t2 };
				} else {
					return new double[] { t2, t1 };
				}
			}
		}
	}

	@Override
	public MapCamera projectToSurface(MapCamera point) {
		// |x0*t, y0*t, z0*t| = r
		// t = r/|[x0,y0,z0]|
		double t = 500000.0 / Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
		// The origin itself gives 500000 / 0 = infinity, and 0 * infinity makes every component
		// NaN.
		return new MapCamera(point.x * t, point.y * t, point.z * t);
	}

	@Override
	public boolean isWrapping() {
		return false;
	}

	@Override
	public MapCamera[] getHorizonPoints(MapCamera cameraPosition) {
		Vector3 v = new Vector3(cameraPosition.x, cameraPosition.y, cameraPosition.z);
		// Find the largest length cross product with a unit vector
		// This is the one that is most perpendicular to v
		Vector3 p = Vector3.cross(v, new Vector3(1, 0, 0));
		Vector3 p2 = Vector3.cross(v, new Vector3(0, 1, 0));
		Vector3 p3 = Vector3.cross(v, new Vector3(0, 0, 1));
		// Keeps the longest product, so a camera on the x axis gets p from the y axis rather than
		// a zero vector.
		if (p2.length() > p.length()) {
			p = p2;
		}
		if (p3.length() > p.length()) {
			p = p3;
		}
		p = p.normalized();

		// Cross product gives o, orthogonal to p and v
		Vector3 o = Vector3.cross(v, p);
		// p and o are unit vectors perpendicular to v and to each other, spanning the plane of the
		// horizon circle.
		o = o.normalized();

		// Center of the horizon circle is sv, its radius follows from the sphere radius
		final double radiusSquared = 2.49999998976E11;
		// sv lies along v at distance radiusSquared / |v|; a camera at twice the radius gives a
		// centre at half the radius and a circle radius of sqrt(3)/2 of it.
		double s = radiusSquared / Vector3.dot(v, v);
		Vector3 sv = new Vector3(s * v.x, s * v.y, s * v.z);

		double r2 = radiusSquared - Vector3.dot(sv, sv);
		// Clamp for cameras on or inside the sphere
		r2 = Math.max(0, r2);

		double r = Math.sqrt(r2);
		final int nHorizonPoints = 36;
		// 36 points spaced 10 degrees apart.
		final float stepAngle = 360 / (float) nHorizonPoints;
		MapCamera[] horizonCoordinates = new MapCamera[nHorizonPoints];
		for (int i = 0; i < nHorizonPoints; i++) {
			// Angles run 0, -10, -20 degrees, so points move from p toward -o.
			double u = -i * stepAngle * 0.017453292F;
			// Point on the circle around sv spanned by p and o
			double cx = r * Math.cos(u);
			double cy = r * Math.sin(u);
			double rx = cx * p.x + cy * o.x + sv.x;
			double ry = cx * p.y + cy * o.y + sv.y;
			double rz = cx * p.z + cy * o.z + sv.z;
			horizonCoordinates[i] = new MapCamera(
					rx, ry, rz);
		}
		return horizonCoordinates;
	}

	@Override
	public MapCamera getOrigin(MapCamera cameraPosition) {
		// The sphere is centred at the world origin for any camera.
		return new MapCamera(0, 0, 0);
	}

	@Override
	public float getScaleFactor() {
		return 1;
	}

	@Override
	public Footprint getBounds(MapCamera[] horizonPoints) {
		List<GeoPoint> ps = new ArrayList<>();
		double approximateScaleFactor = 18;
		double minLon = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE;
		double maxLat = -Double.MAX_VALUE;

		LonLat coords0 = new LonLat();
		LonLat coords1 = new LonLat();
		LonLat coords = new LonLat();
		// Every pair (i < next) is joined, not just neighbours: 36 points give 630 segments.
		for (int i = 0; i < horizonPoints.length - 1; ++i) {
			MapCamera position0 = horizonPoints[i];
			projector.toLonLat(position0.x, position0.y, position0.z, coords0);
			double latFactor0 = Math.cos(coords0.lat * Math.PI / 180);
			for (int next = i + 1; next < horizonPoints.length; ++next) {
				MapCamera position1 = horizonPoints[next];
				projector.toLonLat(position1.x, position1.y, position1.z, coords1);
				// Sample more densely away from the equator
				double latFactor = Math.max(0.1, Math.min(latFactor0, Math.cos(coords1.lat * Math.PI / 180)));

				double dist = projector.distance(position0, position1);
				// dist / 500000 is used as an angle in radians; a distance of 1000000 is about
				// 114.6 degrees, giving ceil(6.37) = 7 steps at latFactor 1 and 64 at latFactor
				// 0.1.
				int steps = (int) Math.ceil(dist / 500000 / Math.PI * 180 / (latFactor * approximateScaleFactor));
				// A zero distance gives zero steps, so only position0 is added.
				double stepSize = steps > 0 ? 1 / (double) steps : 0;
				double[] direction = projector.stepVector(position0, position1, stepSize);
				MapCamera wPosition = position0;
				// Inclusive bound: 7 steps add 8 points, the first being position0 itself.
				for (int f = 0; f <= steps; ++f) {
					if (0 < f) {
						wPosition = BuildingLookup.advance(wPosition, direction);
					}
					projector.toLonLat(wPosition.x, wPosition.y, wPosition.z, coords);
					ps.add(new GeoPoint(coords));
					minLon = Math.min(minLon, coords.lon);
					maxLon = Math.max(maxLon, coords.lon);
					minLat = Math.min(minLat, coords.lat);
					maxLat = Math.max(maxLat, coords.lat);
				}
			}
		}

		// A longitude span over 90 degrees widens the box to all longitudes and extends it to the
		// pole on the side of the equator it reaches.
		if (maxLon - minLon > 180 * (2 / 4f)) {
			if (minLat < 0 && 0 < maxLat) {
				// Wide span on both sides of the equator: use the whole world
				return new Footprint(-180, 180, -90, 90);
			}
			// At most one branch below runs, since the both-sides case returned; each adds the
			// corners of a band reaching the pole.
			double latMin = minLat < 0 ? -90 : minLat;
			double latMax = 0 < maxLat ? 90 : maxLat;
			if (minLat < 0) {
				ps.add(new GeoPoint(-180, -90));
				ps.add(new GeoPoint(180, -90));
				ps.add(new GeoPoint(-180, latMax));
				ps.add(new GeoPoint(180, latMax));
			}
			if (0 < maxLat) {
				ps.add(new GeoPoint(-180, latMin));
				ps.add(new GeoPoint(180, latMin));
				ps.add(new GeoPoint(-180, 90));
				ps.add(new GeoPoint(180, 90));
			}
			minLat = latMin;
			maxLat = latMax;
			minLon = -180;
			maxLon = 180;
		}

		// More than 16 points give the box, otherwise a hull; 36 horizon points add at least 1260
		// samples, so they always give the box.
		if (ps.size() > 4 * 4) {
			return new Footprint(minLon, maxLon, minLat, maxLat);
		} else {
			GeoPoint[] horizonPointsLatLonArr = new GeoPoint[ps.size()];
			ps.toArray(horizonPointsLatLonArr);
			horizonPointsLatLonArr = BuildingLookup.convexHull(horizonPointsLatLonArr);
			return new Footprint(horizonPointsLatLonArr);
		}
	}
}
