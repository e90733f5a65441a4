// A stand-in for the 3D map engine's extruded-building layer, because the engine library is not
// served here. When the map starts it asks its BuildingModel for the meshes of the buildings
// around the focus and holds them; the renderer draws nothing, so they are only kept.
package layers;

import java.util.Collections;
import java.util.List;

import app.map.building.BuildingModel;
import app.overlay.Overlay;
import app.render.Renderable;

import mesh.MeshBase;

public class BuildingLayer extends Overlay implements Renderable<MeshBase.MeshData> {
    private final BuildingModel model;
    private volatile List<MeshBase.MeshData> meshes = Collections.emptyList();

    public BuildingLayer(BuildingModel model) {
        super(model.getProjection());
        this.model = model;
    }

    @Override
    public void start() {
        model.requestMeshes(this);
    }

    /** Replaces the meshes held, and asks for a new frame. */
    public void setMeshes(List<MeshBase.MeshData> meshes) {
        this.meshes = Collections.unmodifiableList(meshes);
        if (map != null) {
            map.engine.getRenderer().invalidate(this);
        }
    }

    public List<MeshBase.MeshData> getMeshes() {
        return meshes;
    }

    /** A layer is no sprite: it has no descriptor. */
    @Override
    public Descriptor getDescriptor() {
        return null;
    }
}
