/*
 * Keeps the favorites in memory and in a JSON string in SharedPreferences, together with the next
 * id to hand out. initialize builds the single store, which loads both keys, and registers it on
 * the bus. From then on every StationEvent posted there goes through onStationEvent, which changes
 * the list and saves it whole. Readers use getAll or getById, and every list access is
 * synchronized on the store so deliveries and reads don't interleave.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites, kept in the SharedPreferences given to initialize. Changes arrive as
 * StationEvents on eventBus; the store subscribes with a higher priority than the screens, so it
 * has applied a change before they see it.
 */
public class FavoriteStore {
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_NEXT_ID = "favorites_next_id";

    /**
     * A bus of its own rather than the default one; posting with no subscriber neither logs nor
     * sends a NoSubscriberEvent.
     */
    public static final EventBus eventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    /**
     * Null until initialize runs; callers reach the store through it.
     */
    public static FavoriteStore instance;

    private final SharedPreferences preferences;
    private final List<Favorite> favorites = new ArrayList<>();
    /**
     * The id a created favorite gets when it needs one; it is saved with the list.
     */
    private long nextId;

    private FavoriteStore(SharedPreferences preferences) {
        this.preferences = preferences;
        load();
    }

    /**
     * Reads the favorites saved in preferences and makes this store the one that listens on the
     * bus, replacing any earlier one.
     */
    public static synchronized void initialize(Context context, SharedPreferences preferences) {
        if (instance != null) {
            // Unregistering the old store keeps a single subscriber, so one event isn't applied
            // twice.
            eventBus.unregister(instance);
        }
        instance = new FavoriteStore(preferences);
        eventBus.register(instance);
    }

    public synchronized List<Favorite> getAll() {
        // Callers get a copy and can't add to or remove from the stored list; the Favorite objects
        // in it are the stored ones.
        return new ArrayList<>(favorites);
    }

    public synchronized Favorite getById(long id) {
        // A linear search by id that gives null when no favorite has it.
        for (Favorite favorite : favorites) {
            if (favorite.getId() == id) {
                return favorite;
            }
        }
        return null;
    }

    @Subscribe(priority = 1)
    public synchronized void onStationEvent(StationEvent event) {
        Favorite favorite = event.favorite;
        switch (event.type) {
            case CREATE_STATION:
                // An id of zero or less, or one already in the list, is replaced from the counter:
                // with nextId 5 a new favorite with id 0 gets 5 and nextId becomes 6.
                if (favorite.getId() <= 0 || favorites.contains(favorite)) {
                    favorite.setId(nextId++);
                }
                favorites.add(favorite);
                break;
            case UPDATE_STATION:
                // indexOf uses Favorite.equals, so the stored favorite with the same id is
                // replaced by the event's object, whatever its other fields hold.
                int position = favorites.indexOf(favorite);
                // An unknown id is ignored and nothing is saved.
                if (position < 0) {
                    return;
                }
                favorites.set(position, favorite);
                break;
            case DELETE_STATION:
                // Removes the favorite with the same id; when there is none, nothing is saved.
                if (!favorites.remove(favorite)) {
                    return;
                }
                break;
        }
        // Reached only after a change; the whole list is rewritten.
        save();
    }

    private void load() {
        // nextId starts at 1 for an empty store, and each loaded id raises it past itself: a
        // stored nextId of 3 with ids 1 and 7 gives 8.
        nextId = preferences.getLong(KEY_NEXT_ID, 1);
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_FAVORITES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Favorite favorite = new Favorite();
                favorite.setId(o.getLong("id"));
                // A missing key reads back as null.
                favorite.setName(o.optString("name", null));
                favorite.setLatitude(o.optString("latitude", null));
                favorite.setLongitude(o.optString("longitude", null));
                favorite.setIconUrl(o.optString("iconUrl", null));
                favorites.add(favorite);
                nextId = Math.max(nextId, favorite.getId() + 1);
            }
        } catch (JSONException e) {
            // One malformed entry drops the whole list, including entries read before it; nextId
            // keeps the value it had reached.
            favorites.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Favorite favorite : favorites) {
                JSONObject o = new JSONObject();
                o.put("id", favorite.getId());
                // org.json's put leaves the key out for a null value, so null fields are absent
                // from the stored JSON and load reads them back as null.
                o.put("name", favorite.getName());
                o.put("latitude", favorite.getLatitude());
                o.put("longitude", favorite.getLongitude());
                o.put("iconUrl", favorite.getIconUrl());
                array.put(o);
            }
        } catch (JSONException e) {
            // Wrapped so that save needn't declare JSONException.
            throw new IllegalStateException(e);
        }
        // Both keys go in one edit, and apply writes them to disk in the background.
        preferences.edit().putString(KEY_FAVORITES, array.toString()).putLong(KEY_NEXT_ID, nextId).apply();
    }
}
