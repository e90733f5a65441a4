/*
 * Base class for overlays drawn from grid cells of a fixed pixel size over a number of animation
 * frames, with visibility, highlight and priority flags. Subclasses supply the items, the
 * readiness check and the per-view updates. A new projector drops the items and requests a redraw.
 */
package app.overlay;

import java.util.List;

import app.tile.Item;
import app.tile.ItemHit;
import app.tile.ViewState;
import app.util.TimeUnits;

public abstract class TileOverlay extends Overlay {

    protected boolean visible = true;

    protected boolean highlighted = false;

    protected int priority = 0;

    protected final int cellWidth;
    protected final int cellHeight;
    protected final int frames;
    protected final long durationMillis;

    protected TileOverlay(app.projection.Projection provider, int cellWidth, int cellHeight, int frames) {
        super(provider);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.frames = frames;
        // The duration is the frame count times the length of one frame, so 0 frames gives 0 ms.
        this.durationMillis = frames * TimeUnits.FRAME_MILLIS;
    }

    // A new projector invalidates the current items
    @Override
    public void setSource(app.spheroid.Projector projector) {
        if (projector != source) {
            this.source = projector;
            // Subclasses must accept null here as meaning no items.
            setItems(null);
            requestRedraw();
        }
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public abstract boolean isReady();

    public boolean isVisible() {
        return visible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public abstract boolean update(ViewState view, List<ItemHit> outItems);

    public abstract void setItems(List<Item> items);

    public void requestRedraw() {
        // Does nothing while the overlay is not attached to a map.
        map.MapView map = getMap();
        if (map != null) {
            map.engine.getRenderer().invalidate(this);
        }
    }
}
