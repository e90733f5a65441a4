/*
 * Pairs a kind of change with the favorite it concerns; FavoriteStore's onStationEvent adds,
 * replaces or removes that favorite by id.
 */
package app.model;

/**
 * A change to the favorites, posted on FavoriteStore.eventBus.
 */
public class StationEvent {
    public enum Type {
        CREATE_STATION, UPDATE_STATION, DELETE_STATION
    }

    public final Type type;
    public final Favorite favorite;

    public StationEvent(Type type, Favorite favorite) {
        this.type = type;
        this.favorite = favorite;
    }
}
