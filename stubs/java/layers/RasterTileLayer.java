// A stand-in for the 3D map engine's raster tile layer, because the engine library is not served
// here. It lays a web tile source's tiles (256 pixels square) in the source's projection; the
// renderer draws nothing, so no tile is ever loaded or found in view.
package layers;

import java.util.List;

import app.overlay.TileOverlay;
import app.tile.Item;
import app.tile.ItemHit;
import app.tile.ViewState;
import app.util.TimeUnits;

import tiles.WebTileSource;

public class RasterTileLayer extends TileOverlay {
    private final WebTileSource tileSource;
    private final int id;
    private List<Item> items;

    public RasterTileLayer(WebTileSource tileSource, int id) {
        super(tileSource.getProjection(), TimeUnits.tileSize, TimeUnits.tileSize, 1);
        this.tileSource = tileSource;
        this.id = id;
    }

    public WebTileSource getTileSource() {
        return tileSource;
    }

    @Override
    public boolean isReady() {
        return items != null;
    }

    /** Nothing is drawn, so no tile is in view and nothing changed. */
    @Override
    public boolean update(ViewState view, List<ItemHit> outItems) {
        return false;
    }

    @Override
    public void setItems(List<Item> items) {
        this.items = items;
    }
}
