/*
 * Holds one building way as given: the constructor keeps the node list and tag map it receives,
 * and the getters hand them back. BuildingModel reads the nodes as rings and reads the tags
 * through getTag.
 */
package app.map.building;

import java.util.List;
import java.util.Map;

/**
 * A building way: its id, its nodes in order and the tags OverpassBuildingFetcher keeps.
 */
public class Building {
    private final String id;
    private final List<BuildingNode> nodes;
    private final Map<String, String> tags;

    public Building(String id, List<BuildingNode> nodes, Map<String, String> tags) {
        this.id = id;
        this.nodes = nodes;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    /**
     * A closed ring repeats its first node's ref, which is how BuildingModel splits the list into
     * rings.
     */
    public List<BuildingNode> getNodes() {
        return nodes;
    }

    // Null when the tag is absent.
    public String getTag(String key) {
        return tags.get(key);
    }
}
