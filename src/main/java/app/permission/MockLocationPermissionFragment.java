/*
 * Supplies only the icon and description for the developer-options page; no runtime permission is
 * named here.
 */
package app.permission;

import com.melnerex.hideyourgps.R;

import app.map.BaseDeveloperOptionsFragment;

/**
 * The walk-through's page for choosing this app as the mock location app in developer options.
 */
public class MockLocationPermissionFragment extends BaseDeveloperOptionsFragment {
    @Override
    public int getIconRes() {
        return R.drawable.dev_option;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.permission_mock_location_description;
    }
}
