/*
 * Builds extruded meshes from square rings projected with Web Mercator and checks what the builder
 * emits through its event callback. With no field, the vertex count must equal four walls and a
 * two-triangle cap. With a hole that spans the whole width, cut by a DiamondDistanceField, exactly
 * one mesh must come out.
 */
package extrude;

import static org.junit.Assert.assertEquals;

import app.geometry.GeoPoint;
import app.projection.WebMercatorProjection;
import app.spheroid.ProjectionProjector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import mesh.MeshBase;
import org.junit.Test;

public class ExtrudedMeshBuilderTest {
    private final WebMercatorProjection mercator = new WebMercatorProjection();

    /** A ring from x, y pairs in 1e-5 degrees. */
    private List<GeoPoint> ring(double... xy) {
        List<GeoPoint> ring = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            // Inputs are in 1e-5 degrees, so 30 is 3e-4 degrees, about 33 m of latitude.
            ring.add(mercator.projectXY(xy[i] * 1e-5, xy[i + 1] * 1e-5));
        }
        return ring;
    }

    private List<MeshBase.MeshData> build(List<GeoPoint> outline, List<List<GeoPoint>> holes, ScalarField field) {
        List<MeshBase.MeshData> meshes = new ArrayList<>();
        ExtrudedMeshBuilder builder = new ExtrudedMeshBuilder(outline, holes, 0, 10, field, -1, -1, null,
                event -> meshes.add((MeshBase.MeshData) event.getData()), null);
        // The context must be set before build(). 6378137 is the WGS84 equatorial radius in
        // metres.
        builder.setContext(new MeshBase.Context(mercator, new ProjectionProjector(mercator, 6378137, 500000)));
        builder.build();
        return meshes;
    }

    @Test
    public void withoutAFieldTheWallsStandOnTheOffset() {
        List<MeshBase.MeshData> meshes = build(ring(0, 0, 30, 0, 30, 30, 0, 30), null, null);
        // four walls and a cap of two triangles
        assertEquals(6 * 4 + 3 * 2, meshes.get(0).vertices.length / 3);
    }

    @Test
    public void aHoleTheCutsDropGetsNoWalls() {
        // the strip across the whole width parts the outline; the cuts keep one part, without holes
        List<MeshBase.MeshData> meshes = build(ring(0, 0, 30, 0, 30, 30, 0, 30),
                Collections.singletonList(ring(0, 10, 30, 10, 30, 20, 0, 20)), new DiamondDistanceField(3, false));
        // Only the number of meshes is checked, not their vertices.
        assertEquals(1, meshes.size());
    }
}
