/*
 * Supplies the walk-through page's icon and description and the permission it requests, fine
 * location, to BasePermissionFragment.
 */
package app.permission;

import android.Manifest;

import com.melnerex.hideyourgps.R;

import app.map.BasePermissionFragment;

/**
 * The walk-through's page for the precise location.
 */
public class LocationPermissionFragment extends BasePermissionFragment {
    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_location;
    }

    @Override
    public String getPermission() {
        // PermissionNames.of turns this into the pair of fine and coarse location.
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_location_description;
    }
}
