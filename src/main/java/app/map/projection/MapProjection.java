package app.map.projection;

import app.util.Mesh;

import app.projection.Projection;
import app.spheroid.Projector;

import app.geometry.Footprint;
import app.geometry.MapCamera;
import app.geometry.Vector3;

/**
 * Surface geometry for one kind of map: base mesh, camera normalization, ray and surface tests,
 * horizon and visible bounds.
 */
public interface MapProjection {
	Projector getSpheroid();
	
	Mesh getMesh();

	/**
	 * Returns a camera position inside the projection's valid range; may return the input
	 * unchanged.
	 */
	MapCamera normalize(MapCamera cameraPosition);

	float getMaxRayLength(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle);

	float getResolution(float tilt, float tileSizeInWorldCoordinates, int cameraTileScale);

	/**
	 * Get the tiling scale for the given tile grid.
	 */
	int getTileScale(Projection tileGrid, int textureSize, int zoomLevel);

	float getRayLengthAt(MapCamera cameraPosition, MapCamera zTarget, float pitchAngle, double scale);

	/**
	 * Ray parameters at which the ray meets the surface, nearest first.
	 */
	double[] intersectRay(MapCamera ray0, Vector3 ray, boolean matchNearClipPlane);

	/**
	 * Projects a point onto the surface.
	 */
	MapCamera projectToSurface(MapCamera point);

	/**
	 * The flat map returns an empty array because it has no horizon.
	 */
	MapCamera[] getHorizonPoints(MapCamera cameraPosition);

	boolean isWrapping();

	// Get the origin of the coordinate system
	MapCamera getOrigin(MapCamera cameraPosition);
	Footprint getBounds(MapCamera[] horizonPoints);

	float getScaleFactor();
}
