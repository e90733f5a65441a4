/*
 * Shows saved favorites in a horizontal list and lets the user move the mock location to one, or
 * edit and delete it through a contextual action mode. On each resume the list is rebuilt from
 * FavoriteStore in sorted order. While resumed, the fragment is registered on
 * FavoriteStore.eventBus and applies CREATE, UPDATE and DELETE StationEvents to the adapter one at
 * a time. A tap sets LastLocation, starts MockLocationService with the coordinates and
 * reverse-geocodes the point into LastLocation.address. A long press starts the action mode and
 * selects the item; edit opens AddStationDialogFragment and delete posts a DELETE event.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.control.MockLocationService;

import app.adapter.FavoriteAdapter;
import org.greenrobot.eventbus.Subscribe;
import app.location.AppState;
import app.mocklocation.AddressLocator;
import app.mocklocation.LastLocation;
import app.model.Favorite;
import app.model.FavoriteStore;
import app.model.StationEvent;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesFragment extends Fragment implements ActionMode.Callback, FavoriteAdapter.FavoriteListener {
    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Non-null exactly while the action mode is shown: set in onCreateActionMode and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    private FavoriteAdapter adapter;

    private boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Sorted in Favorite's natural order. onStationEvent computes insert positions with the
     * same sort, so the two must stay in step.
     */
    private void refreshFavorites() {
        List<Favorite> list = new ArrayList<>(FavoriteStore.instance.getAll());
        Collections.sort(list);
        adapter.setFavorites(list);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        adapter = new FavoriteAdapter(this);
        // Selection comes only from the long-press action mode, not from tapping items.
        adapter.setSelectable(false);

        RecyclerView recyclerView = view.findViewById(R.id.favorites_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume; events posted while paused are missed, which the
        // refresh on resume makes up for.
        FavoriteStore.eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FavoriteStore.eventBus.register(this);
        // The event bus is registered even when the store is not ready; only the list refresh
        // waits for FavoriteStore.instance.
        if (FavoriteStore.instance != null) {
            refreshFavorites();
        }
    }

    @Override
    public void onFavoriteChanged(Favorite favorite, boolean selected) {
        // Posts to the same bus this fragment listens on, so the list reacts through
        // onStationEvent rather than directly.
        if (selected) {
            FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.CREATE_STATION, favorite));
        } else {
            FavoriteStore.eventBus.post(new StationEvent(StationEvent.Type.DELETE_STATION, favorite));
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // false tells the action mode the menu needs no update.
        return false;
    }

    @Override
    public boolean onItemLongClick(Favorite model) {
        if (!isActionModeActive()) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // startSupportActionMode calls onCreateActionMode, which stores the mode before this
            // assignment repeats it.
            actionMode = activity.startSupportActionMode(this);
        }

        adapter.selectFavorite(model);

        return true;
    }

    @Override
    public void onItemClick(Favorite model) {
        // Finishing the mode runs onDestroyActionMode, which clears the adapter's selection.
        if (isActionModeActive()) actionMode.finish();


        // Coordinates are stored as strings; a value that does not parse throws
        // NumberFormatException before the service is started.
        LastLocation.latitude = Double.parseDouble(model.getLatitude());
        LastLocation.longitude = Double.parseDouble(model.getLongitude());

        AppState state = AppState.INSTANCE;
        state.setTarget(null, 10f, 20f);

        Context context = state.getActivity();

        Intent intent = new Intent(state.getActivity(), MockLocationService.class);
        intent.putExtra("latitude", LastLocation.latitude);
        intent.putExtra("longitude", LastLocation.longitude);
        // Only latitude and longitude come from the favorite; the elevation, timeouts and
        // elevation difference are fixed values.
        intent.putExtra("elevation", 100f);
        intent.putExtra("origin_timeout", 0);
        intent.putExtra("dest_timeout", 0);
        intent.putExtra("elevation_diff", 2f);
        // Started from the activity held by AppState, not from this fragment's own context.
        context.startService(intent);

        AddressLocator locator = new AddressLocator(state.getActivity());
        locator.reverseGeocodeAsync(LastLocation.latitude, LastLocation.longitude, new AddressLocator.AddressCallback() {
            @Override
            public void onResult(List<Address> addresses) {
                // Assumes a non-empty result; an empty list would throw IndexOutOfBoundsException
                // here.
                Address address = addresses.get(0);
                LastLocation.address = (address.getAddressLine(0));
                Log.d("LocationOperations", "onSuccess " + LastLocation.address);
                ToastHelper.show(AppState.INSTANCE.getActivity(), AppState.INSTANCE.getActivity().getString(R.string.mock_location_success), R.drawable.icon_globe);
            }

            @Override
            public void onFailure() {
                // The failure path stores a fallback address text and shows no toast.
                LastLocation.address = AppState.INSTANCE.getActivity().getString(R.string.failed_to_define_address);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onStationEvent(StationEvent event) {
        int pos;

        switch (event.type) {
            case CREATE_STATION:
                // Sorted the same way as refreshFavorites so the index matches the adapter's
                // order; indexOf gives -1 if the store does not hold the favorite at this point.
                List<Favorite> list = new ArrayList<>(FavoriteStore.instance.getAll());
                Collections.sort(list);
                pos = list.indexOf(event.favorite);

                adapter.addFavorite(event.favorite, pos);
                break;

            case UPDATE_STATION:
                adapter.updateFavorite(event.favorite);
                break;

            case DELETE_STATION:
                Favorite selected = adapter.getSelectedFavorite();
                // The selection is cleared before removal so the adapter is not left with a
                // selected item it no longer lists.
                if (event.favorite.equals(selected))
                    adapter.clearSelection();

                adapter.removeFavorite(event.favorite);
                break;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        adapter.clearSelection();
        this.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // May be null if nothing is selected; both actions pass it on unchecked.
        Favorite selected = adapter.getSelectedFavorite();

        int id = menuItem.getItemId();
        StationEvent event;

        switch (id) {
            case R.id.action_edit:
                AddStationDialogFragment dialog = AddStationDialogFragment.newInstance(selected);
                dialog.show(getParentFragmentManager(), "EditObjectFavoriteDialog");
                // Edit leaves the action mode open and falls through to return false.
                break;

            case R.id.action_delete:
                event = new StationEvent(StationEvent.Type.DELETE_STATION, selected);
                FavoriteStore.eventBus.post(event);
                // Finishing triggers onDestroyActionMode, which clears the selection and resets
                // actionMode.
                actionMode.finish();
                return true;
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Stored here as well, because onItemLongClick assigns its field only after this callback
        // has returned.
        this.actionMode = actionMode;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getMenuInflater().inflate(R.menu.menu_selection, menu);

        return true;
    }
}
