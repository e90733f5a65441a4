/*
 * Holds the inputs of one mesh (outline, holes, offset, overlay item and user data) for a
 * subclass, whose build turns them into a MeshData and passes it to emit. The Context supplies the
 * projection and projector. It is set separately through setContext and is null until then. emit
 * wraps the result in an Event whose source is the mesh.
 */
package mesh;

import app.geometry.GeoPoint;
import app.geometry.MapCamera;
import app.projection.Projection;
import app.spheroid.Projector;
import app.util.BuildingLookup;

import events.Event;
import events.Listener;

import java.util.List;

import mapcore.MapOverlayItem;

/**
 * A mesh built from an outline with holes. Outline and holes are in the context's projection;
 * build turns them into MeshData and hands it to the listener through emit.
 */
public abstract class MeshBase {
    protected List<GeoPoint> outline;
    protected List<List<GeoPoint>> holes;
    protected float offset;
    protected MapOverlayItem item;
    protected Object userData;
    /**
     * This is MeshBase.Context below, not Android's Context.
     */
    protected Context context;

    private final Listener<Event> listener;

    protected MeshBase(List<GeoPoint> outline, List<List<GeoPoint>> holes, float offset, MapOverlayItem item,
                       Listener<Event> listener, Object userData) {
        this.outline = outline;
        this.holes = holes;
        this.offset = offset;
        this.item = item;
        this.listener = listener;
        this.userData = userData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void build();

    // The listener gets an Event whose source is this mesh and whose data is the MeshData.
    protected void emit(MeshData data) {
        // With no listener, the built data is dropped.
        if (listener != null) {
            listener.onEvent(new Event(this, data));
        }
    }

    /**
     * Vertices as x, y, z triples relative to center, in the projector's space, and one r, g, b
     * colour per vertex.
     */
    public static class MeshData {
        public final MapCamera center;
        /**
         * Three floats per vertex, so vertices.length / 3 is the vertex count; colors uses the
         * same three-per-vertex layout.
         */
        public final float[] vertices;
        public final float[] colors;
        public final BuildingLookup lookup;

        public MeshData(MapCamera center, float[] vertices, float[] colors, BuildingLookup lookup) {
            this.center = center;
            this.vertices = vertices;
            this.colors = colors;
            this.lookup = lookup;
        }
    }

    /**
     * Where the mesh is built: the projection its outline is given in, and the projector that
     * places points in the scene.
     */
    public static class Context {
        private final Projection projection;
        private final Projector projector;

        /**
         * Both values are kept as given and only read afterwards.
         */
        public Context(Projection projection, Projector projector) {
            this.projection = projection;
            this.projector = projector;
        }

        public Projection getProjection() {
            return projection;
        }

        public Projector getProjector() {
            return projector;
        }
    }
}
