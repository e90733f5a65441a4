/*
 * Checks the order OverlayManager keeps. Overlays added with addOverlay stay in insertion order,
 * and setTopOverlay puts one ahead of them all. The typed lists, such as the tile overlays, keep
 * that same order, and startAll calls start in it too. Plain and Tiles append themselves to the
 * shared started list when started, so the order of start calls can be compared with
 * getAllOverlays.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.projection.Projection;
import app.projection.WebMercatorProjection;
import app.render.Renderable;
import app.tile.Item;
import app.tile.ItemHit;
import app.tile.ViewState;
import com.melnerex.hideyourgps.ui.MyMapViewOSM3D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import map.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {
    /**
     * Instance field so that the inner overlay classes can append to it.
     */
    private final List<Overlay> started = new ArrayList<>();

    @Test
    public void topOverlayComesFirstInEveryTypedList() {
        MapView map = new MapView();
        new MyMapViewOSM3D(RuntimeEnvironment.getApplication(), null).setComponents(map);
        OverlayManager layers = map.layers;
        // With nothing added yet, the manager reports EMPTY_PROVIDER.
        assertSame(OverlayManager.EMPTY_PROVIDER, layers.getProvider());

        Overlay plain = new Plain();
        Tiles tiles = new Tiles();
        layers.addOverlay(plain);
        layers.addOverlay(tiles);
        assertEquals(Arrays.asList(plain, tiles), layers.getAllOverlays());

        Tiles top = new Tiles();
        layers.setTopOverlay(top);
        // Setting a top overlay makes its provider the manager's provider.
        assertSame(top.getProvider(), layers.getProvider());
        assertEquals(Arrays.asList(top, plain, tiles), layers.getAllOverlays());
        // Only TileOverlay subclasses appear in this list; plain is left out and top still comes
        // first.
        assertEquals(Arrays.asList(top, tiles), layers.getTileOverlays());
        layers.startAll();
        // startAll follows the same order as getAllOverlays.
        assertEquals(Arrays.asList(top, plain, tiles), started);

        // a replaced top overlay is detached
        layers.setTopOverlay(new Tiles());
        // The replaced top overlay no longer has a map.
        assertNull(top.getMap());
        // Still three overlays, because the new top takes the old one's place rather than being
        // added.
        assertEquals(3, layers.getAllOverlays().size());
    }

    private class Plain extends Overlay implements Renderable<Object> {
        Plain() {
            super(new WebMercatorProjection());
        }

        @Override
        public void start() {
            started.add(this);
        }

        @Override
        public Descriptor getDescriptor() {
            return null;
        }
    }

    private class Tiles extends TileOverlay implements Renderable<Object> {
        Tiles() {
            super(new WebMercatorProjection(), 256, 256, 10);
        }

        @Override
        public void start() {
            started.add(this);
        }

        @Override
        public Descriptor getDescriptor() {
            return null;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public boolean update(ViewState view, List<ItemHit> outItems) {
            return false;
        }

        @Override
        public void setItems(List<Item> items) {
        }
    }
}
