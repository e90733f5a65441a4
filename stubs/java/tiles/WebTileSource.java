// A stand-in for the 3D map engine's web tile source, because the engine library is not served
// here. It describes the tiles of a web server: their projection, the zoom range served and the
// URL template ({zoom}, {x}, {y}); nothing is downloaded.
package tiles;

import app.projection.Projection;

public class WebTileSource {
    private final Projection projection;
    private final int minZoom;
    private final int maxZoom;
    private final String urlTemplate;

    public WebTileSource(Projection projection, int minZoom, int maxZoom, String urlTemplate) {
        this.projection = projection;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.urlTemplate = urlTemplate;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }
}
