/*
 * Holds one history entry as read from the database, with a single mutable field for the row it
 * was last shown in.
 */
package app.station;

/**
 * A place from the history: its name, the image found there (logo URL) and its coordinates, plus
 * the list position it was last shown at.
 */
public class Station {
    private final String name;
    private final String logoUrl;
    private final double latitude;
    private final double longitude;
    /**
     * The constructor does not set it, so it reads 0 until setPosition is called.
     */
    private int position;

    public Station(String name, String logoUrl, double latitude, double longitude) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
