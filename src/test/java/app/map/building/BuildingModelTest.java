/*
 * Tests how BuildingModel turns buildings into meshes. One test runs the full app against a local
 * Overpass server and waits for the map's BuildingLayer to fill. The others build Building objects
 * straight from rings given in meters around a fixed point and call buildMeshes with a Web
 * Mercator projector. Heights are read back by dividing each vertex's z by the world units one
 * meter of height adds, and roof cover is checked by summing triangle areas seen from above.
 */
package app.map.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.MainActivity;
import com.melnerex.hideyourgps.activity.MapActivity;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geometry.GeoPoint;
import app.location.AppState;
import app.overlay.Overlay;
import app.projection.WebMercatorProjection;
import app.spheroid.ProjectionProjector;
import app.spheroid.Projector;
import extrude.FlatField;
import helper.ActivityHelper;
import layers.BuildingLayer;
import mesh.MeshBase.MeshData;
import overpass.OverpassServer;

@RunWith(RobolectricTestRunner.class)
public class BuildingModelTest {
    private static final double LAT = 48.8584;
    private static final double LON = 2.2945;
    private static final double M_LAT = 111195.0;
    /**
     * Meters per degree: M_LAT is for latitude, and M_LON scales it by the cosine of the latitude,
     * about 0.658 here, giving about 73,170 m per degree of longitude.
     */
    private static final double M_LON = M_LAT * Math.cos(Math.toRadians(LAT));
    /**
     * The colour given to the model. Its 0x88 channel is the upper bound for the untagged colours
     * checked below.
     */
    private static final int GREY = 0xff888888;

    private final WebMercatorProjection mercator = new WebMercatorProjection();
    private final Projector projector = new ProjectionProjector(mercator, 6378137, 500000.0);

    /** World units per meter of height. */
    private static double perMeter(Projector projector) {
        // Projecting the same point at height 1 and at height 0 and subtracting the z values gives
        // the units per meter.
        return projector.project(new GeoPoint(LON, LAT, 1)).z - projector.project(new GeoPoint(LON, LAT, 0)).z;
    }

    /** Heights of the mesh's vertices in meters, lowest and highest. */
    private static double[] heights(MeshData mesh, Projector projector) {
        double perMeter = perMeter(projector);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 2; i < mesh.vertices.length; i += 3) {
            // Index 2 with a stride of 3 reads the z of each x, y, z vertex, and the mesh's
            // center.z is added back to get the absolute height.
            double z = (mesh.vertices[i] + mesh.center.z) / perMeter;
            min = Math.min(min, z);
            max = Math.max(max, z);
        }
        return new double[]{min, max};
    }

    /** A building from rings given in meters east and north of LAT, LON, and tags k, v, ... */
    private static Building building(double[][][] rings, String... tags) {
        List<BuildingNode> nodes = new ArrayList<>();
        int ref = 0;
        for (double[][] ring : rings) {
            // Refs run on across rings, so an inner ring's nodes never share refs with the
            // outline; BOX gives refs 1 to 4.
            int first = ref + 1;
            for (double[] p : ring) {
                nodes.add(new BuildingNode(String.valueOf(++ref), String.valueOf(LAT + p[1] / M_LAT), String.valueOf(LON + p[0] / M_LON)));
            }
            // Each ring is closed by repeating its first node with the same ref and position, so
            // BOX yields five nodes.
            nodes.add(new BuildingNode(String.valueOf(first), String.valueOf(LAT + ring[0][1] / M_LAT), String.valueOf(LON + ring[0][0] / M_LON)));
        }
        Map<String, String> tagMap = new HashMap<>();
        for (int i = 0; i < tags.length; i += 2) {
            tagMap.put(tags[i], tags[i + 1]);
        }
        return new Building("1", nodes, tagMap);
    }

    /**
     * A 20 m by 12 m rectangle, counterclockwise from the origin.
     */
    private static final double[][] BOX = {{0, 0}, {20, 0}, {20, 12}, {0, 12}};

    private List<MeshData> build(Building... buildings) {
        BuildingModel model = new BuildingModel(null, mercator, 9f, new FlatField(), -1, GREY, null, null);
        return model.buildMeshes(Arrays.asList(buildings), projector);
    }

    @Test
    public void theMapShowsTheBuildingsAroundTheFixFromOverpass() throws Exception {
        HttpServer server = OverpassServer.start(0, OverpassServer.DEFAULT_DATA);
        // Port 0 lets the system pick a free port. The overpass.url property points the app at
        // this server, and in finally the property is cleared and the server stopped.
        System.setProperty("overpass.url", OverpassServer.baseUrl(server));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
            app.getSharedPreferences(ActivityHelper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(ActivityHelper.KEY_BUILDINGS_3D, true).commit();
            // Clearing AppState's target makes the map open on the fix rather than on a camera
            // left by another test.
            AppState.INSTANCE.setTarget(null, 0, 0);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LAT);
            fix.setLongitude(LON);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar_home)).setSelectedItemId(R.id.bottom_nav_menu2);
            Intent next = shadowOf(main).getNextStartedActivity();
            MapActivity screen = Robolectric.buildActivity(MapActivity.class, next).setup().get();

            MyMapViewOSM3D view = screen.findViewById(R.id.mapViewOSM3D);
            BuildingLayer layer = null;
            for (Overlay overlay : view.getLayers().getAllOverlays()) {
                if (overlay instanceof BuildingLayer) layer = (BuildingLayer) overlay;
            }
            // Idles and sleeps up to 500 times, 20 ms apart, about 10 s in all, until the layer
            // has meshes.
            for (int i = 0; i < 500 && layer.getMeshes().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            // The data file's three buildings in the box, not the far one nor the footpath.
            List<MeshData> meshes = layer.getMeshes();
            assertEquals(3, meshes.size());
            // Flat block: four wall segments, a cap of two triangles; walls and roof at height 12.
            assertEquals(6 * 4 + 3 * 2, meshes.get(0).vertices.length / 3);
            assertEquals(0, heights(meshes.get(0), layer.getSource())[0], 1e-3);
            assertEquals(12, heights(meshes.get(0), layer.getSource())[1], 1e-3);
            // Courtyard block: 4 + 4 wall segments, 8 + 2 * 1 - 2 cap triangles, from 3 (min_height) to 15.
            assertEquals(6 * 8 + 3 * 8, meshes.get(2).vertices.length / 3);
            assertEquals(3, heights(meshes.get(2), layer.getSource())[0], 1e-3);
            assertEquals(15, heights(meshes.get(2), layer.getSource())[1], 1e-3);
            // Hipped house: at least four walls and four roof faces (the cuts along the roof's
            // diagonals may add near-duplicate points); three levels of walls, then 4 m of roof.
            MeshData house = meshes.get(1);
            assertTrue(house.vertices.length / 3 >= 6 * 4 + 3 * 4);
            double perMeter = perMeter(layer.getSource());
            for (int i = 2; i < house.vertices.length; i += 3) {
                double z = (house.vertices[i] + house.center.z) / perMeter;
                // Every vertex must sit at the ground, at the eaves, or at the 13 m ridge. The
                // eaves are at 9 m, three levels at the 3 m per level that the levels-only
                // building below shows. They get 0.1 m of slack for the extra points the cuts add.
                assertTrue(String.valueOf(z), Math.abs(z) < 1e-3 || Math.abs(z - 9) < 0.1 || Math.abs(z - 13) < 1e-3);
            }
            assertEquals(13, heights(house, layer.getSource())[1], 1e-3);
        } finally {
            System.clearProperty("overpass.url");
            server.stop(0);
        }
    }

    @Test
    public void theTopIsTheHeightElseTheLevelsAndTheBaseIsMinHeight() {
        // First building: height 20 wins over 4 levels. Second: 4 levels at 3 m make 12. Third:
        // the 7 m height keeps its number despite the unit, and min_height 2 raises the base.
        List<MeshData> meshes = build(
                building(new double[][][]{BOX}, "height", "20", "building:levels", "4"),
                building(new double[][][]{BOX}, "building:levels", "4"),
                building(new double[][][]{BOX}, "height", "7 m", "min_height", "2"));
        assertEquals(20, heights(meshes.get(0), projector)[1], 1e-3);
        assertEquals(12, heights(meshes.get(1), projector)[1], 1e-3);
        assertEquals(2, heights(meshes.get(2), projector)[0], 1e-3);
        assertEquals(7, heights(meshes.get(2), projector)[1], 1e-3);
    }

    @Test
    public void wallsAndRoofTakeTheColourTagsElseThePolygonColour() {
        // The tagged walls are red in hex and the roof blue by name. The second building's brick
        // is not taken as a colour, so it falls back to GREY.
        List<MeshData> meshes = build(
                building(new double[][][]{BOX}, "building:colour", "#ff0000", "roof:colour", "blue"),
                building(new double[][][]{BOX}, "building:colour", "brick"));
        // A flat box's cap (its first 6 vertices) comes before the walls.
        float[] tagged = meshes.get(0).colors;
        float[] untagged = meshes.get(1).colors;
        for (int i = 0; i < tagged.length; i += 3) {
            // i counts floats, so the cap's 6 vertices are the first 18.
            int expected = i < 18 ? Color.BLUE : Color.RED;
            // For pure red or blue, one channel is 1 before shading, so the largest channel equals
            // the shading factor, and each expected channel is scaled by it.
            float light = Math.max(tagged[i], Math.max(tagged[i + 1], tagged[i + 2]));
            assertEquals(Color.red(expected) / 255f * light, tagged[i], 1e-6);
            assertEquals(Color.green(expected) / 255f * light, tagged[i + 1], 1e-6);
            assertEquals(Color.blue(expected) / 255f * light, tagged[i + 2], 1e-6);
            assertEquals(untagged[i], untagged[i + 1], 1e-6);
            assertEquals(untagged[i], untagged[i + 2], 1e-6);
            // Untagged channels stay equal, that is grey, and shading only lowers them from 0x88 /
            // 255, never to zero.
            assertTrue(untagged[i] > 0 && untagged[i] <= 0x88 / 255f);
        }
    }

    @Test
    public void aHippedRoofOverACourtyardCoversTheFootprintOnce() {
        // The courtyard runs across the roof face on the north half, splitting it in two.
        double[][] outline = {{-15, -15}, {15, -15}, {15, 15}, {-15, 15}};
        // A 30 m by 30 m outline around a 24 m by 6 m courtyard leaves 900 - 144 = 756 square
        // meters of footprint.
        double[][] court = {{-12, 3}, {12, 3}, {12, 9}, {-12, 9}};
        MeshData mesh = build(building(new double[][][]{outline, court}, "roof:shape", "hipped")).get(0);

        // Walls stand upright, so the triangles' area seen from above is the caps' alone.
        double area = 0;
        float[] v = mesh.vertices;
        // Each triangle is 9 floats. Half the absolute cross product of two edges in x and y gives
        // its area seen from above, and upright wall triangles give zero.
        for (int i = 0; i < v.length; i += 9) {
            area += Math.abs((v[i + 3] - v[i]) * (v[i + 7] - v[i + 1]) - (v[i + 6] - v[i]) * (v[i + 4] - v[i + 1])) / 2;
        }
        double footprint = ringArea(outline) - ringArea(court);
        // The allowed error is 1e-4 of the footprint, so a face covered twice or left open would
        // fail.
        assertEquals(footprint, area, footprint * 1e-4);
    }

    private double ringArea(double[][] ring) {
        double area = 0;
        for (int i = 0; i < ring.length; i++) {
            // Applies the shoelace formula to the ring's points projected into the same world
            // units as the mesh; the wrap at i + 1 closes the ring.
            double[] a = ring[i], b = ring[(i + 1) % ring.length];
            GeoPoint pa = new GeoPoint(LON + a[0] / M_LON, LAT + a[1] / M_LAT);
            GeoPoint pb = new GeoPoint(LON + b[0] / M_LON, LAT + b[1] / M_LAT);
            area += projector.project(pa).x * projector.project(pb).y - projector.project(pb).x * projector.project(pa).y;
        }
        return Math.abs(area) / 2;
    }
}
