/*
 * Lists the history table's entries as Station rows, rebuilding the adapter and reloading the
 * database each time the menu switches between list and grid. The adapter reports clicks and star
 * toggles back through ObjectListener. A click stores the place in LastLocation, starts
 * MockLocationService with it and looks up its address in the background. A star toggle posts a
 * create or delete event to the favorites bus.
 */
package com.melnerex.hideyourgps.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.control.MockLocationService;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ObjectAdapter;
import app.location.AppState;
import app.mocklocation.AddressLocator;
import app.mocklocation.LastLocation;
import app.model.Favorite;
import app.model.FavoriteStore;
import app.model.StationEvent;
import app.station.Station;
import database.HistoryDbHelper;
import util.ThemeHelper;
import util.ToastHelper;

/**
 * The places from the history, each with its image, as a list or a grid. The star makes a place a
 * favorite; a tap mocks the location there.
 */
public class ObjectsActivity extends AppCompatActivity implements ObjectAdapter.ObjectListener {
    private static final int GRID_COLUMNS = 2;

    private RecyclerView recyclerView;
    private ObjectAdapter adapter;
    /**
     * Starts in list mode; the menu item flips it.
     */
    private boolean gridMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_objects);
        recyclerView = findViewById(R.id.objects_list);
        showObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_objects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_grid) {
            gridMode = !gridMode;
            // The title names the mode the next tap switches to.
            item.setTitle(gridMode ? R.string.show_as_list : R.string.show_as_grid);
            showObjects();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter: the list/grid mode applies only to holders created after it is set.
     */
    private void showObjects() {
        adapter = new ObjectAdapter(this, this);
        adapter.setGridMode(gridMode);
        // The layout manager is swapped together with the adapter; grid mode uses GRID_COLUMNS
        // columns.
        recyclerView.setLayoutManager(gridMode ? new GridLayoutManager(this, GRID_COLUMNS) : new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        List<Station> stations = loadHistory();
        adapter.addItems(stations);
        // The empty-state view shows only when the history has no rows.
        findViewById(R.id.no_objects).setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<Station> loadHistory() {
        List<Station> stations = new ArrayList<>();
        HistoryDbHelper dbHelper = new HistoryDbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest entries come first by _id; the column order here fixes the indexes 0 to 3 read
        // below.
        try (Cursor cursor = db.query("history_table", new String[]{"name", "url", "latitude", "longitude"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                stations.add(new Station(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3)));
            }
        } finally {
            // Closes the helper even when the query fails; try-with-resources closes the cursor
            // itself.
            dbHelper.close();
        }
        return stations;
    }

    /**
     * Mocks the location at the station, as a favorite's click does.
     */
    @Override
    public void onItemClick(Station item) {
        // LastLocation is set first, because the extras and the address lookup below read from it.
        LastLocation.latitude = item.getLatitude();
        LastLocation.longitude = item.getLongitude();
        AppState state = AppState.INSTANCE;
        state.setTarget(null, 10f, 20f);
        // The AppState's activity, not this one, is the context for the service and the geocoder.
        Intent intent = new Intent(state.getActivity(), MockLocationService.class);
        intent.putExtra("latitude", LastLocation.latitude);
        intent.putExtra("longitude", LastLocation.longitude);
        intent.putExtra("elevation", 100f);
        intent.putExtra("origin_timeout", 0);
        intent.putExtra("dest_timeout", 0);
        intent.putExtra("elevation_diff", 2f);
        state.getActivity().startService(intent);

        new AddressLocator(state.getActivity()).reverseGeocodeAsync(LastLocation.latitude, LastLocation.longitude, new AddressLocator.AddressCallback() {
            @Override
            public void onResult(List<Address> addresses) {
                // Only the first result's first address line is kept, and a toast confirms the
                // mocked location.
                LastLocation.address = addresses.get(0).getAddressLine(0);
                ToastHelper.show(ObjectsActivity.this, getString(R.string.mock_location_success), R.drawable.icon_globe);
            }

            @Override
            public void onFailure() {
                // On failure a fallback text is stored and no toast appears.
                LastLocation.address = getString(R.string.failed_to_define_address);
            }
        });
    }

    @Override
    public boolean onItemLongClick(Station item) {
        // false leaves a long press unhandled.
        return false;
    }

    /**
     * On: the station becomes a favorite (name, coordinates, image as icon). Off: the favorite of
     * that name goes. Both go through the bus, as on the favorites screen.
     */
    @Override
    public void onFavoriteChanged(Station item, boolean isFavorite) {
        if (isFavorite) {
            Favorite favorite = new Favorite();
            favorite.setName(item.getName());
            // Coordinates are stored as text, as Favorite's setters take them.
            favorite.setLatitude(String.valueOf(item.getLatitude()));
            favorite.setLongitude(String.valueOf(item.getLongitude()));
            favorite.setIconUrl(item.getLogoUrl());
            FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.CREATE_STATION, favorite));
        } else {
            for (Favorite favorite : FavoriteStore.instance.getAll()) {
                // Matches by name only, so every favorite with that name gets a delete event.
                if (favorite.getName().equals(item.getName() + "")) {
                    FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.DELETE_STATION, favorite));
                }
            }
        }
        // Other rows of the same place show the same star.
        adapter.notifyDataSetChanged();
    }
}
