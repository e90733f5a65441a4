/*
 * Supplies the walk-through page's icon and description and the permission it requests, write
 * access to shared storage, to BasePermissionFragment.
 */
package app.permission;

import android.Manifest;

import com.melnerex.hideyourgps.R;

import app.map.BasePermissionFragment;

/**
 * The walk-through's page for writing to shared storage (API 28 and below).
 */
public class StoragePermissionFragment extends BasePermissionFragment {
    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_storage;
    }

    @Override
    public String getPermission() {
        // This permission isn't PermissionNames' special case, so it is requested alone.
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_storage_description;
    }
}
