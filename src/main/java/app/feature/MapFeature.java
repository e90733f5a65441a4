/*
 * Holds one tag object, fixed at construction and handed back unchanged by getTag.
 */
package app.feature;

/**
 * Something on the map the user can touch or select; the tag is the caller's own data.
 */
public class MapFeature {
    private final Object tag;

    public MapFeature(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
