/*
 * Checks the vertices TrailRenderer writes for a sprite quad and for path ribbons. The camera's
 * view-projection matrix is the identity plus a shift of 10 in x, so every expected x is the world
 * x plus 10. A sink records every float in call order, and each quad comes out as two triangles of
 * three x, y, z vertices.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.geometry.MapCamera;
import app.projection.WebMercatorProjection;
import app.spheroid.ProjectionProjector;
import graphics.VertexSink;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import scene.Camera;
import sprites.Path2.PathSegment;
import sprites.PathSprite;
import style.PathParams;
import style.SpriteParams;

public class TrailRendererTest {
    private final TrailRenderer renderer =
            new TrailRenderer(new ProjectionProjector(new WebMercatorProjection(), 6378137, 500000));
    /**
     * A column-major 4x4 identity, used as the model matrix and as the base of the camera's view
     * projection.
     */
    private final double[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final Sink vbo = new Sink();

    // the sprite faces the camera above it; the view projection moves x by 10
    public TrailRendererTest() {
        Camera camera = new Camera();
        camera.position = new MapCamera(0, 0, 10);
        // Setting the diagonal makes the billboard matrix the identity, so the quad is neither
        // rotated nor scaled.
        camera.billboardMatrix[0] = camera.billboardMatrix[5] = camera.billboardMatrix[10] = camera.billboardMatrix[15] = 1;
        System.arraycopy(identity, 0, camera.viewProjectionMatrix, 0, 16);
        // In column-major order, element 12 is the x translation, giving the shift of 10.
        camera.viewProjectionMatrix[12] = 10;
        renderer.setCamera(camera);
    }

    @Test
    public void quadLandsWhereItsMatricesPutIt() {
        // The descriptor's width and height size the quad in world units.
        Renderable.Descriptor size = new Renderable.Descriptor();
        size.width = 2;
        size.height = 4;
        assertTrue(renderer.draw(() -> size, new SpriteParams(), new MapCamera(3, 5, 0), identity, 0, vbo, null, null));
        // a 2 x 4 quad centred on (3, 5), then moved by 10: two triangles 0-1-2 and 0-2-3
        assertArrayEquals(new float[] {12, 3, 0, 14, 3, 0, 14, 7, 0, 12, 3, 0, 14, 7, 0, 12, 7, 0}, vbo.floats(), 1e-5f);
    }

    @Test
    public void ribbonRunsAlongThePathFromBeforeThePoint() {
        PathSprite.Descriptor d = new PathSprite.Descriptor();
        d.texture = new PathSprite.TextureData();
        d.texture.width = 4;
        d.texture.height = 20;
        List<PathSegment> path = Collections.singletonList(new PathSegment(0, 0, 0, 100, 0, 0));
        PathSprite sprite = new PathSprite(d, new Renderable.PathData(path));
        // Texture height 20 sets the ribbon's length along the path and width 4 its breadth. At x
        // 50 the ribbon spans y -2 to 2.
        assertTrue(renderer.draw(sprite, new PathParams(), new MapCamera(50, 0, 0), identity, 0, vbo, null, null));
        // 20 long (from x 40 to 60), 4 wide, moved by 10
        assertArrayEquals(new float[] {50, -2, 0, 70, -2, 0, 70, 2, 0, 50, -2, 0, 70, 2, 0, 50, 2, 0}, vbo.floats(), 1e-5f);
    }

    @Test
    public void ribbonSplitsAtTheColumnCentreWhereTheSegmentsJoin() {
        PathSprite.Descriptor d = new PathSprite.Descriptor();
        d.texture = new PathSprite.TextureData();
        d.texture.width = 4;
        d.texture.height = 20;
        // Two collinear segments that meet at x 100.
        List<PathSegment> path = Arrays.asList(new PathSegment(0, 0, 0, 100, 0, 0), new PathSegment(100, 0, 0, 200, 0, 0));
        PathSprite sprite = new PathSprite(d, new Renderable.PathData(path));
        // Drawn at x 95, the ribbon comes out as two quads of 10 each, x 85 to 95 and 95 to 105
        // before the shift. The split is at the point itself, not at the join at x 100.
        assertTrue(renderer.draw(sprite, new PathParams(), new MapCamera(95, 0, 0), identity, 0, vbo, null, null));
        // from x 85 to 95 and on to 105 (the texture's centre), moved by 10
        assertArrayEquals(new float[] {95, -2, 0, 105, -2, 0, 105, 2, 0, 95, -2, 0, 105, 2, 0, 95, 2, 0,
                105, -2, 0, 115, -2, 0, 115, 2, 0, 105, -2, 0, 115, 2, 0, 105, 2, 0}, vbo.floats(), 1e-4f);
    }

    /**
     * Puts the floats from put3 and put2 calls into one list in call order, so a test can compare
     * everything written as a single array.
     */
    private static class Sink implements VertexSink {
        private final List<Float> values = new ArrayList<>();

        @Override
        public void put3(float a, float b, float c) {
            values.add(a);
            values.add(b);
            values.add(c);
        }

        @Override
        public void put2(float a, float b) {
            values.add(a);
            values.add(b);
        }

        float[] floats() {
            float[] out = new float[values.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = values.get(i);
            }
            return out;
        }
    }
}
