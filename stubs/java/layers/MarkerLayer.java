// A stand-in for the 3D map engine's marker layer, because the engine library is not served here.
// It holds markers whose positions are in the layer's projection.
package layers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.overlay.Overlay;
import app.projection.Projection;

public class MarkerLayer extends Overlay {
    private final List<Marker> markers = new CopyOnWriteArrayList<>();

    public MarkerLayer(Projection projection) {
        super(projection);
    }

    public void add(Marker marker) {
        markers.add(marker);
        redraw();
    }

    public void remove(Marker marker) {
        markers.remove(marker);
        redraw();
    }

    public List<Marker> getAll() {
        return Collections.unmodifiableList(markers);
    }

    private void redraw() {
        if (map != null) {
            map.engine.getRenderer().invalidate(this);
        }
    }
}
