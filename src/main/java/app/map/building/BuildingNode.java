package app.map.building;

/**
 * One node of a building way: the node id and its position, as the Overpass reply gives them.
 */
public class BuildingNode {
    private final String ref;
    private final double lat;
    private final double lon;

    public BuildingNode(String ref, String lat, String lon) {
        this.ref = ref;
        this.lat = Double.parseDouble(lat);
        this.lon = Double.parseDouble(lon);
    }

    public String getRef() {
        return ref;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
