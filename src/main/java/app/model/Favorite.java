/*
 * A plain mutable bean whose identity is its id alone: equals and hashCode read only the id, while
 * compareTo sorts case-insensitively by name and uses the id to break ties.
 */
package app.model;

/**
 * A saved place. Coordinates are kept as the strings they were entered or stored with. Two
 * favorites are equal when they have the same id; the natural order is by name, then by id.
 */
public class Favorite implements Comparable<Favorite> {
    private long id;
    private String name;
    private String latitude;
    private String longitude;
    private String iconUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int compareTo(Favorite other) {
        // A null name sorts as the empty string, so before every named favorite.
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        int byName = a.compareToIgnoreCase(b);
        // Example: "abc" with id 2 against "ABC" with id 1 ties by name, then Long.compare(2, 1)
        // puts it after.
        return byName != 0 ? byName : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        // Two favorites with different names but the same id are equal; FavoriteStore uses this to
        // find, replace and remove entries.
        return o instanceof Favorite && ((Favorite) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, which reads only the id.
        return Long.hashCode(id);
    }
}
