/*
 * Pairs a Descriptor with a geometry kept as a plain Object, which getGeometry returns without any
 * type check. The Descriptor adds TextureData to Renderable's descriptor, describing how the
 * texture is cut into columns along the path.
 */
package sprites;

import app.feature.MapFeature;
import app.render.Renderable;

/**
 * A sprite whose texture may be stretched along a path (its geometry is then a PathData).
 */
public class PathSprite implements Renderable<MapFeature> {
    private final Descriptor descriptor;
    private final Object geometry;

    public PathSprite(Descriptor descriptor, Object geometry) {
        this.descriptor = descriptor;
        this.geometry = geometry;
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    public Object getGeometry() {
        return geometry;
    }

    public static class Descriptor extends Renderable.Descriptor {
        public TextureData texture;
    }

    /**
     * The path texture: its size in pixels (height runs along the path, width across it), the
     * number of columns it is cut into along the path, and which column each stretch shows.
     */
    public static class TextureData {
        public float width;
        public float height;
        /**
         * One column by default, so the texture is not cut.
         */
        public int columnCount = 1;
        /**
         * Null until setTransitions is called; the array is stored and returned as is, not copied.
         */
        private int[] transitions;

        public int[] getTransitions() {
            return transitions;
        }

        public void setTransitions(int[] transitions) {
            this.transitions = transitions;
        }
    }
}
