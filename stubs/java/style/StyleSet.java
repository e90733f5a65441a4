// A stand-in for the 3D map engine's style set, because the engine library is not served here:
// styles by zoom, each used from its zoom level on until the next one, the default below them.
package style;

import java.util.TreeMap;

public class StyleSet<T> {
    private final T defaultStyle;
    private final TreeMap<Integer, T> zoomStyles = new TreeMap<>();

    public StyleSet(T defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public void setZoomStyle(int minZoom, T style) {
        zoomStyles.put(minZoom, style);
    }
}
