/*
 * Turns the buildings near the map's centre into 3D meshes. requestMeshes reads the centre on the
 * main thread, then fetches buildings in a box around it on a worker thread. It builds their
 * meshes there and posts them back to the layer on the main thread. buildMeshes gives every
 * building one shared MeshBase.Context and collects the mesh data the builders report through a
 * listener. toMesh splits a building's nodes into rings and reads its height, roof and colour tags
 * leniently, falling back to defaults, then feeds the result to an ExtrudedMeshBuilder.
 */
package app.map.building;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.geometry.GeoPoint;
import app.projection.Projection;
import app.spheroid.Projector;

import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;

import events.Event;
import events.Listener;

import extrude.DiamondDistanceField;
import extrude.ExtrudedMeshBuilder;
import extrude.FlatField;
import extrude.ScalarField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import layers.BuildingLayer;

import mesh.MeshBase;

import org.xml.sax.SAXException;

import style.LabelStyle;
import style.StyleSet;

/**
 * The 3D buildings around the map's focus: fetched from Overpass and turned into extruded meshes
 * for a BuildingLayer.
 */
public class BuildingModel {
    private static final String TAG = "BuildingModel";

    /** Half the side of the box fetched around the focus, in degrees (about 110 m north-south). */
    static final double BOX_DEGREES = 0.001;
    /** Meters per building level. */
    static final float LEVEL_HEIGHT = 3f;
    /** Height of a hipped roof without roof:height. */
    static final float ROOF_HEIGHT = 3f;

    private final MyMapViewOSM3D mapView;
    private final Projection projection;
    private final FlatField flatRoof;
    private final int polygonColor;
    /**
     * Bound to the main looper, so everything requestMeshes posts through it runs on the main
     * thread, whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * flatRoof shapes every roof but a hipped one; polygonColor colours walls and roofs without a
     * colour tag. The map box zoom, extrusion mask, line styles and label style are not used by
     * this model.
     */
    public BuildingModel(MyMapViewOSM3D mapView, Projection projection, float mapBoxZ, FlatField flatRoof,
                         int extrusionMask, int polygonColor, StyleSet<?> styles, LabelStyle labelStyle) {
        this.mapView = mapView;
        this.projection = projection;
        this.flatRoof = flatRoof;
        this.polygonColor = polygonColor;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * Reads the focus on the main thread's next turn (after the map's setup has placed the
     * camera), fetches the buildings around it on a worker thread and hands their meshes to the
     * layer on the main thread. A failed fetch leaves the layer as it is.
     */
    public void requestMeshes(BuildingLayer layer) {
        handler.post(() -> {
            // The render centre is in projected coordinates; unprojecting gives the longitude and
            // latitude the fetch box is built from.
            GeoPoint focus = mapView.getMapRender().getCenter();
            GeoPoint center = projection.unprojectXY(focus.x, focus.y);
            // The layer's projector is read here on the main thread, before the worker starts, and
            // then handed to buildMeshes.
            Projector projector = layer.getSource();

            new Thread(() -> {
                try {
                    // Arguments are minimum latitude, minimum longitude, maximum latitude, maximum
                    // longitude: a centre at lat 50.0, lon 8.0 gives 49.999 to 50.001 and 7.999 to
                    // 8.001. Fetching and mesh building both run on this worker thread.
                    List<Building> buildings = OverpassBuildingFetcher.getBuildings(
                            center.lat - BOX_DEGREES, center.lon - BOX_DEGREES,
                            center.lat + BOX_DEGREES, center.lon + BOX_DEGREES);
                    List<MeshBase.MeshData> meshes = buildMeshes(buildings, projector);
                    // Only the finished list crosses back; setMeshes is never called from the
                    // worker.
                    handler.post(() -> layer.setMeshes(meshes));
                } catch (IOException | ParserConfigurationException | SAXException e) {
                    // Parse failures are handled like network failures: logged as a warning, with
                    // nothing posted.
                    Log.w(TAG, "Buildings could not be fetched", e);
                }
            }, "buildings").start();
        });
    }

    /** One mesh per building, in the order given. */
    List<MeshBase.MeshData> buildMeshes(List<Building> buildings, Projector projector) {
        List<MeshBase.MeshData> meshes = new ArrayList<>();
        // meshes is filled only through this listener. Each builder gets it, so every MeshData
        // event fired during a build is appended here in the order it arrives.
        Listener<Event> collect = event -> meshes.add((MeshBase.MeshData) event.getData());
        // One context, made from this model's projection and the layer's projector, is shared by
        // every mesh of the batch.
        MeshBase.Context context = new MeshBase.Context(projection, projector);

        for (Building building : buildings) {
            MeshBase mesh = toMesh(building, collect);
            mesh.setContext(context);
            mesh.build();
        }
        return meshes;
    }

    /**
     * The building's nodes make closed rings (a ring ends where it comes back to its first node):
     * the first is the outline, any later ones are courtyards. The top is height, or the levels
     * times LEVEL_HEIGHT plus the roof; the base is min_height.
     */
    private MeshBase toMesh(Building building, Listener<Event> listener) {
        List<List<GeoPoint>> rings = new ArrayList<>();
        List<GeoPoint> ring = null;
        String first = null;
        // Example: refs A B C D A E F G E give the outline A B C D and the courtyard E F G. A
        // closing ref is never added to its ring, and the node after it opens the next ring with
        // its own ref as the new first.
        for (BuildingNode node : building.getNodes()) {
            if (ring == null) {
                ring = new ArrayList<>();
                first = node.getRef();
            } else if (node.getRef().equals(first)) {
                rings.add(ring);
                ring = null;
                continue;
            }
            // Each node goes from longitude/latitude to the projection's x/y before it joins a
            // ring.
            ring.add(projection.projectXY(node.getLon(), node.getLat()));
        }
        // A ring that never comes back to its first ref is kept as it stands, so an unclosed way
        // still yields an outline.
        if (ring != null) {
            rings.add(ring);
        }

        // Only the exact value "hipped" raises a roof; every other shape is flat, with a roof
        // height of 0.
        boolean hipped = "hipped".equals(tag(building, "roof:shape", "building:roof:shape"));
        Float roofHeight = meters(tag(building, "roof:height", "building:roof:height"));
        // Example: hipped with roof:height "4 m" gives 4, hipped without it gives ROOF_HEIGHT 3,
        // and any other shape gives 0.
        float roof = hipped ? (roofHeight != null ? roofHeight : ROOF_HEIGHT) : 0f;

        Float height = meters(building.getTag("height"));
        Float levels = meters(building.getTag("building:levels"));
        // A readable height is the whole top, with no roof added. Otherwise the top is levels (1
        // if absent) times 3 plus the roof. So 4 levels under a hipped roof with no roof:height
        // give 4*3+3 = 15, and a building with no tags at all gives 3.
        float top = height != null ? height : (levels != null ? levels : 1) * LEVEL_HEIGHT + roof;
        Float minHeight = meters(building.getTag("min_height"));
        // Without a readable min_height the walls start at 0.
        float base = minHeight != null ? minHeight : 0f;

        // A hipped roof gets a new DiamondDistanceField sized to its roof height; every other roof
        // shares the flatRoof field passed to the constructor.
        ScalarField field = hipped ? new DiamondDistanceField(roof, false) : flatRoof;
        // Walls and roof read their own tags and fall back to polygonColor separately, so a tagged
        // roof can sit over default-coloured walls.
        int wallColor = color(tag(building, "building:colour", "building:facade:colour"));
        int roofColor = color(tag(building, "roof:colour", "building:roof:colour"));

        // The first ring is the outline and the rest, possibly none, are courtyards; subList is a
        // view of rings, not a copy.
        return new ExtrudedMeshBuilder(rings.get(0), rings.subList(1, rings.size()), top, base, field,
                wallColor, roofColor, null, listener, building);
    }

    private static String tag(Building building, String key, String otherKey) {
        String value = building.getTag(key);
        // The first key wins whenever it is present, even if the second is set too; the result is
        // null only when neither is.
        return value != null ? value : building.getTag(otherKey);
    }

    // "12", "12 m" and "12.5m" are meters; anything else counts as absent.
    private static Float meters(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The value is trimmed, then one trailing lower-case m and the spaces before it are
            // stripped. So " 12.5 m " becomes 12.5, while "12M", "12 ft" or "tall" fail to parse
            // and give null.
            return Float.parseFloat(value.trim().replaceFirst("\\s*m$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // A colour tag is #rrggbb or a colour name; without one, or with one that can't be read, the
    // polygon colour.
    private int color(String value) {
        if (value == null) {
            return polygonColor;
        }
        try {
            // The value is trimmed first, so " red " reads like "red"; parseColor also takes
            // #aarrggbb.
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return polygonColor;
        }
    }
}
