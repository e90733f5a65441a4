package app.render;

import graphics.MatrixUtil;
import graphics.VertexSink;

import scene.Camera;
import app.geometry.MapCamera;
import core.RenderedBitmap;
import app.geometry.Vector3;

import sprites.Path2.PathSegment;
import sprites.PathSprite;
import app.render.Renderable.PathData;

import app.spheroid.Projector;

import style.PathParams;
import style.SpriteParams;

import java.util.List;

/**
 * Emits clip-space triangles for sprites, either as one quad or as a ribbon stretched along path
 * segments. The scratch arrays below belong to the instance and are overwritten on every call.
 */
public class TrailRenderer {
	// vertex positions for the textured quad (x, y, z, w)
	private static final double quadVertices[] = {
			-0.5, -0.5, 0, 1, // bottom left
			0.5, -0.5, 0, 1, // bottom right
			0.5, 0.5, 0, 1, // top right
			-0.5, 0.5, 0, 1, // top left
	};

	// vertex texture coordinates for the textured quad
	private static final float texCoords[] = {
			0, 0, 1, 0, 1, 1, 0, 1,
	};

	private Camera camera;
	private final Projector projector;

	private final double rotationMatrix[] = new double[16]; // this is a store for the rotation matrix
	private final double localMatrix[] = new double[16]; // this is a store for the local matrix, which
																					// is a
																					// combination of scale and translate
	private final double point[] = new double[4]; // current vertex we're working on
	private final double segmentMatrix[] = new double[16]; // matrix for current segment
	/**
	 * Holds four transformed points, each as x, y, z, w at offset 4 * i; only x, y and z reach the
	 * sink.
	 */
	private final double vertexMatrices[] = new double[16]; // transformed vertices for current segment

	public TrailRenderer(Projector projector) {
		this.projector = projector;
	}

	/**
	 * Considers only segments where the point's foot point lies between start and end, and scores
	 * each by 1 - cos of the angle between the segment and start-to-point. The lowest score wins.
	 * Returns 0 when no segment qualifies, including for an empty list.
	 */
	private static int nearestPointIndex(MapCamera point, List<PathSegment> segments) {
		float dist = Float.MAX_VALUE;
		int idx = 0;

		for (int i = 0; i < segments.size(); i++) {
			PathSegment ps = segments.get(i);
			Vector3 dir = new Vector3(ps.endX - ps.startX, ps.endY - ps.startY, ps.endZ - ps.startZ);
			Vector3 i2p = new Vector3(point.x - ps.startX, point.y - ps.startY, point.z - ps.startZ);
			double lambda = Vector3.dot(i2p, dir);
			// lambda is the projection scaled by |dir|, so comparing it with |dir|² keeps the foot
			// point within the segment.
			if (lambda >= 0 && lambda <= dir.length() * dir.length()) {
				double h2d = lambda / dir.length(); // distance to foot point
				// A point on a segment start, or a zero-length segment, gives NaN here, and NaN
				// never compares below dist.
				float newDist = 1 - (float) (h2d / i2p.length()); // dot product for direction test
				if (newDist < dist) {
					dist = newDist;
					idx = i;
				}
			}
		}
		return idx;
	}

	/**
	 * Each transition packs the forward column in the low 16 bits and the reversed column in the
	 * high 16 bits. Reversed lookups also count from the end of the array. Missing transitions or
	 * an index outside the array give column 0.
	 */
	private static int textureIndex(PathSprite.TextureData td, int i, boolean reverseV) {
		int[] transitions = td.getTransitions();
		if (transitions == null) {
			return 0; // always first texture column
		}

		if (reverseV) {
			i = (transitions.length - i - 1);
		}
		if (i >= 0 && i < transitions.length) {
			return (reverseV ? transitions[i] >> 16 : transitions[i]) & 0xFFFF;
		}
		else {
			return 0; // first texture column for undefined regions
		}
	}

	/**
	 * Lays the path texture along the segments as quads, starting before the point by an
	 * anchor-dependent half length. Returns false, possibly after some quads were already written,
	 * when the texture would run past either end of the path, a bend exceeds 30 degrees, or a
	 * column above 32 is needed. Segments must be non-empty, since get(idx) would throw.
	 */
	private boolean emitRibbon(PathSprite.TextureData td, PathParams pm, MapCamera point,
			float directionAngle, List<PathSegment> segments, VertexSink vbo,
			RenderedBitmap item, VertexSink tbo) {

		// find starting point
		MapCamera pred = point, succ;
		int idx = nearestPointIndex(point, segments);
		succ = new MapCamera(segments.get(idx).startX, segments.get(idx).startY, segments.get(idx).startZ);
		double dist = new Vector3(pred, succ).length(); // note that texture is centered in the middle,
																								// so half is added
		double offset = (1f - pm.anchorX) * td.height / camera.scale / 2f;
		// Walks backward through segment start points until the remaining offset fits within one
		// stretch; running past the first segment aborts.
		while (offset > dist) {
			// offset enters at a previous segment, find this segment
			if (--idx < 0) {
				return false;
			}

			double d = dist;
			pred = succ;
			succ = new MapCamera(segments.get(idx).startX, segments.get(idx).startY, segments.get(idx).startZ);
			dist = new Vector3(pred, succ).length();
			offset -= d;
		}

		double start = offset / dist;
		MapCamera p1 = new MapCamera(pred.x + (succ.x - pred.x) * start,
				pred.y + (succ.y - pred.y) * start, pred.z + (succ.z - pred.z) * start);

		// calculate mirroring
		boolean reverseV = pm.mirror && (camera.heading - directionAngle + 360) % 360 > 90
				&& (camera.heading - directionAngle + 360) % 360 < 270;

		// calculate texture reference width and height:
		float texWidth = item != null ? item.getTextureWidth() : 1f;
		float texHeight = item != null ? item.getTextureHeight() : 1f;

		// Texture length along the path in world units; td.width gives the ribbon's width across
		// it.
		float texHeightWorld = td.height / camera.scale;
		float texWidthWorld = td.width / camera.scale;
		// anchorY shifts the whole ribbon sideways by up to half its width; localOffset is the
		// half width on each side of that centre line.
		float globalOffset = -pm.anchorY * texWidthWorld / 2;
		float localOffset = texWidthWorld / 2;

		// reverseV is set when mirroring and the heading differs from the path direction by 90 to
		// 270 degrees. For example, heading 10 and direction 200 give 170. The V range is then
		// swapped and texture positions are mirrored.
		float v1 = reverseV ? -texHeight : 0;
		float v2 = reverseV ? 0 : -texHeight;
		float curve = 0;

		float totallen = 0;

		// walk the segments until the texture length is covered:
		for (; idx < segments.size(); idx++) {
			PathSegment s = segments.get(idx);
			succ = new MapCamera(segments.get(idx).endX, segments.get(idx).endY, segments.get(idx).endZ);

			// normalize direction and get its orthogonal for width scaling at bends:
			Vector3 dir = new Vector3(s.endX - s.startX, s.endY - s.startY, s.endZ - s.startZ).normalize();
			Vector3 normal = Vector3.cross(dir, projector.surfaceNormal(succ)).normalize();

			// remaining distance to the segment end and the texture length reached there
			float dist2 = (float) new Vector3(p1, succ).length() - curve;
			float reached = totallen + dist2;
			float tw;
			float nextCurve;
			boolean last;

			if (reached < texHeightWorld) {
				// next segment is also part of texture
				if (idx + 1 >= segments.size()) {
					return false;
				}
				PathSegment next = segments.get(idx + 1);
				Vector3 dir2 = new Vector3(next.endX - next.startX, next.endY - next.startY,
						next.endZ - next.startZ).normalize();
				float dot = (float) Vector3.dot(dir, dir2);
				// 0.866 is about cos 30°, so bends sharper than 30 degrees abort the ribbon.
				if (dot < 0.866) {
					return false; // bend too sharp
				}

				// calculate offset to avoid overlap corruption at the bend
				double ang;
				if (dot < 0.9999f) {
					// (1 - cos) / sin equals tan(θ/2); for 30° that is 0.134 / 0.5 ≈ 0.268.
					// Near-straight joins use 0 instead of dividing by a vanishing sine.
					ang = (1f - dot) / Math.sqrt(1f - dot * dot);
				}
				else {
					ang = 0;
				}
				// Half the width times tan(θ/2) is how far the edges of two joined quads overlap
				// at the bend.
				float overlap = (float) ang * texWidthWorld / 2f;
				int texCol = textureIndex(td, (int) (td.columnCount * (reached - overlap) / texHeightWorld),
						reverseV);
				if (texCol > 32) {
					return false;
				}
				// Centre of the chosen column along the texture length, measured from the segment
				// end; for example, column 1 of 4 with length 16 gives 1.5 / 4 * 16 = 6, so 1 past
				// an end reached at 5.
				float stretchedPosition = (texCol + 0.5f) / td.columnCount * texHeightWorld - reached;
				nextCurve = stretchedPosition * dot
						+ (float) Math.sqrt(Math.min(1f, 1f - dot * dot)) * globalOffset;
				tw = dist2 + (stretchedPosition - overlap);
				last = false;
			}
			else {
				// texture ends within this segment
				tw = texHeightWorld - totallen;
				last = true;
				nextCurve = 0f;
			}

			// calculate p0 and p2 as start and end of the ribbon segment
			MapCamera p0 = new MapCamera(
					p1.x + dir.x * curve + normal.x * globalOffset,
					p1.y + dir.y * curve + normal.y * globalOffset,
					p1.z + dir.z * curve + normal.z * globalOffset);
			MapCamera p2 = new MapCamera(
					p0.x + dir.x * tw, p0.y + dir.y * tw, p0.z + dir.z * tw);

			// convert texture positions to texture coordinates
			float tp0 = totallen / texHeightWorld * texWidth;
			float tp1 = tw / texHeightWorld * texWidth + tp0;
			if (reverseV) {
				tp0 = texWidth - tp0;
				tp1 = texWidth - tp1;
			}

			// point sequence P0..P3 in worldspace:
			for (int i = 0; i < 2; i++) {
				double side = (i * 2 - 1) * localOffset;
				this.point[0] = p0.x + normal.x * side;
				this.point[1] = p0.y + normal.y * side;
				this.point[2] = p0.z + normal.z * side;
				this.point[3] = 1;
				MatrixUtil.multiplyMV(vertexMatrices, i * 4 + 0, camera.viewProjectionMatrix, 0, this.point, 0);
				this.point[0] = p2.x + normal.x * side;
				this.point[1] = p2.y + normal.y * side;
				this.point[2] = p2.z + normal.z * side;
				this.point[3] = 1;
				MatrixUtil.multiplyMV(vertexMatrices, i * 4 + 8, camera.viewProjectionMatrix, 0, this.point, 0);
			}

			// draw ribbon segment:
			vbo.put3((float) vertexMatrices[4], (float) vertexMatrices[5], (float) vertexMatrices[6]);
			vbo.put3((float) vertexMatrices[4 * 3 + 0], (float) vertexMatrices[4 * 3 + 1],
					(float) vertexMatrices[4 * 3 + 2]);
			vbo.put3((float) vertexMatrices[4 * 2 + 0], (float) vertexMatrices[4 * 2 + 1],
					(float) vertexMatrices[4 * 2 + 2]);
			vbo.put3((float) vertexMatrices[4 * 1 + 0], (float) vertexMatrices[4 * 1 + 1],
					(float) vertexMatrices[4 * 1 + 2]);
			vbo.put3((float) vertexMatrices[4 * 2 + 0], (float) vertexMatrices[4 * 2 + 1],
					(float) vertexMatrices[4 * 2 + 2]);
			vbo.put3((float) vertexMatrices[4 * 0 + 0], (float) vertexMatrices[4 * 0 + 1],
					(float) vertexMatrices[4 * 0 + 2]);

			// Left-edge corners use v1 and right-edge corners v2; p0 corners use tp0 and p2
			// corners tp1.
			if (item != null) {
				tbo.put2(tp0, v2); tbo.put2(tp1, v2); tbo.put2(tp1, v1);
				tbo.put2(tp0, v2); tbo.put2(tp1, v1); tbo.put2(tp0, v1);
			}

			if (last) {
				break;
			}
			// The next quad starts at this segment's end, moved by nextCurve along the next
			// direction.
			totallen += tw;
			p1 = succ;
			curve = nextCurve;
		}

		return true;
	}

	/**
	 * Builds the full transform of one quad into segment: size, anchor and offset, rotation by
	 * pm.alignment, elevation, then view projection. Returns false before any writes unless the
	 * camera-to-point vector points against matrix[8..10].
	 */
	public boolean transformSegment(Renderable renderable, SpriteParams pm, MapCamera point,
			double matrix[], float directionAngle, float width, float height, double segment[]) {
		// check for direction
		if (matrix[8] * (point.x - camera.position.x) + matrix[9] * (point.y - camera.position.y)
				+ matrix[10] * (point.z - camera.position.z) >= 0) {
			return false;
		}

		boolean reverseZ;
		// For alignment 2 with mirroring, a heading 90 to 270 degrees off the descriptor direction
		// turns the sprite by 180 degrees and negates anchorY.
		if (pm.alignment == 2 && pm.mirror) {
			reverseZ = (camera.heading - renderable.getDescriptor().direction + 360f) % 360f > 90f
					&& (camera.heading - renderable.getDescriptor().direction + 360f) % 360f < 270f;
			directionAngle += reverseZ ? 180 : 0;
		}
		else {
			reverseZ = false;
		}

		// fill localMatrix with translation coordinates, we set the x/y scale here
		localMatrix[0] = width / camera.scale;
		localMatrix[1] = 0;
		localMatrix[2] = 0;
		localMatrix[3] = 0;
		localMatrix[4] = 0;
		localMatrix[5] = height / camera.scale;
		localMatrix[6] = 0;
		localMatrix[7] = 0;
		localMatrix[8] = 0;
		localMatrix[9] = 0;
		localMatrix[10] = 1;
		localMatrix[11] = 0;
		localMatrix[12] = (width * pm.anchorX * 0.5f + pm.offsetX) / camera.scale;
		localMatrix[13] = ((reverseZ ? -pm.anchorY : pm.anchorY) * height * 0.5f + pm.offsetY) / camera.scale;
		localMatrix[14] = 0;
		localMatrix[15] = 1;

		// Every alignment case rotates by the negated angle.
		directionAngle = -directionAngle;

		// rotation between translation and world matrix:
		switch (pm.alignment) {
		case 0:
			if (directionAngle != 0) {
				MatrixUtil.setRotate(rotationMatrix, 0, 0, 1, directionAngle);

				// rotationMatrix * localMatrix -> segment
				MatrixUtil.multiplyMM(segment, 0, rotationMatrix, 0, localMatrix, 0);

				// segment -> localMatrix
				MatrixUtil.copy(localMatrix, 0, segment, 0);
			}

			// billboardMatrix * localMatrix -> segment
			MatrixUtil.multiplyMM(segment, 0, camera.billboardMatrix, 0, localMatrix, 0);

			// segment -> localMatrix
			MatrixUtil.copy(localMatrix, 0, segment, 0);
			break;
		// d1 and d2 are the north vector's components along matrix's x and y axes; 57.29578
		// converts radians to degrees.
		case 1:
			// rotate around the view axis so the sprite follows the camera's north vector
			double d1 = matrix[0] * camera.northVector.x + matrix[1] * camera.northVector.y
					+ matrix[2] * camera.northVector.z;
			double d2 = matrix[4] * camera.northVector.x + matrix[5] * camera.northVector.y
					+ matrix[6] * camera.northVector.z;
			float d3 = 90f - (float) Math.atan2(d2, d1) * 57.29578f;
			MatrixUtil.setRotate(rotationMatrix, matrix[8], matrix[9], matrix[10], d3 + directionAngle);

			// matrix * localMatrix -> segment
			MatrixUtil.multiplyMM(segment, 0, matrix, 0, localMatrix, 0);

			// The result is rotation * matrix * local, so the turn happens about matrix's z axis
			// after matrix is applied.
			MatrixUtil.multiplyMM(localMatrix, 0, rotationMatrix, 0, segment, 0);
			break;
		// Here the rotation comes first: matrix * rotation * local. Other alignment values keep
		// only scale and translation.
		case 2:
			MatrixUtil.setRotate(rotationMatrix, 0, 0, 1, directionAngle);

			// rotationMatrix * localMatrix -> segment
			MatrixUtil.multiplyMM(segment, 0, rotationMatrix, 0, localMatrix, 0);

			MatrixUtil.multiplyMM(localMatrix, 0, matrix, 0, segment, 0);
			break;
		}

		// apply default z coordinate shift, and user-given shift:
		localMatrix[12] += point.x + pm.elevation * matrix[8];
		localMatrix[13] += point.y + pm.elevation * matrix[9];
		localMatrix[14] += point.z + pm.elevation * matrix[10];

		// view projection matrix * localMatrix -> segment
		MatrixUtil.multiplyMM(segment, 0, camera.viewProjectionMatrix, 0, localMatrix, 0);

		// Clearing these makes clip z independent of the quad's local x and y, so the whole
		// billboard sits at the anchor's depth.
		if (pm.alignment == 0) {
			segment[6] = 0;
			segment[2] = 0;
		}
		return true;
	}

	/*
	 * synchronized since all calls share the scratch matrices of this instance
	 */
	public synchronized boolean draw(Renderable renderable, SpriteParams params, MapCamera point,
			double matrix[], float directionAngle, VertexSink vbo, RenderedBitmap item,
			VertexSink tbo) {
		// Ribbons are checked here because emitRibbon has no facing test of its own.
		if (matrix[8] * (point.x - camera.position.x) + matrix[9] * (point.y - camera.position.y)
				+ matrix[10] * (point.z - camera.position.z) >= 0) {
			return false;
		}

		// stretched 'path' texture
		if (renderable instanceof PathSprite
				&& ((PathSprite) renderable).getGeometry() instanceof PathData) {
			return emitRibbon(((PathSprite) renderable).getDescriptor().texture, (PathParams) params, point,
					directionAngle,
					((PathData) ((PathSprite) renderable).getGeometry()).segments, vbo, item, tbo);
		}

		// regular texture: one quad
		float itemWidth = renderable.getDescriptor().getWidth();
		float itemHeight = renderable.getDescriptor().getHeight();
		if (item != null) {
			itemWidth = item.width;
			itemHeight = item.height;
		}

		if (!transformSegment(renderable, params, point, matrix, directionAngle, itemWidth, itemHeight,
				segmentMatrix)) {
			return false;
		}

		// quadVertices and texCoords list the corners in the same order, so one index serves both.
		for (int i = 0; i < 4; i++) {
			MatrixUtil.multiplyMV(vertexMatrices, 4 * i, segmentMatrix, 0, quadVertices, 4 * i);
		}

		// draw transformed quad
		for (int i = 0; i < 2; i++) {
			vbo.put3((float) vertexMatrices[0], (float) vertexMatrices[1], (float) vertexMatrices[2]);
			vbo.put3((float) vertexMatrices[4 * (i + 1) + 0], (float) vertexMatrices[4 * (i + 1) + 1],
					(float) vertexMatrices[4 * (i + 1) + 2]);
			vbo.put3((float) vertexMatrices[4 * (i + 2) + 0], (float) vertexMatrices[4 * (i + 2) + 1],
					(float) vertexMatrices[4 * (i + 2) + 2]);

			if (item != null) {
				// RenderedBitmap (atlas texture offset & scale) and geometry texture:
				float textureOffsetX = item.getTextureX();
				float textureOffsetY = item.getTextureY();
				float textureWidth = item.getTextureWidth();
				float textureHeight = item.getTextureHeight();

				// Unit coordinates map into the bitmap's atlas rectangle via its offset and size.
				tbo.put2(textureOffsetX + texCoords[0] * textureWidth,
						textureOffsetY + texCoords[1] * textureHeight);
				tbo.put2(textureOffsetX + texCoords[2 * (i + 1) + 0] * textureWidth,
						textureOffsetY + texCoords[2 * (i + 1) + 1] * textureHeight);
				tbo.put2(textureOffsetX + texCoords[2 * (i + 2) + 0] * textureWidth,
						textureOffsetY + texCoords[2 * (i + 2) + 1] * textureHeight);
			}
		}
		return true;
	}

	/**
	 * draw and transformSegment dereference camera, so this must run before them.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
}
