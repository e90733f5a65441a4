package app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.permission.LocationPermissionFragment;
import app.permission.MockLocationPermissionFragment;
import app.permission.NotificationPermissionFragment;
import app.permission.StoragePermissionFragment;

import java.util.List;

/**
 * One page per permission string in permissions, so the page count follows its size.
 */
public class PermissionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages keyed by position. Entries are put in instantiateItem and removed in destroyItem.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();
    private List<String> permissions;

    public PermissionPagerAdapter(List<String> permissions, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.permissions = permissions;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, f);

        return f;
    }

    @Override
    public Fragment getItem(int position) {
        // Matching is exact. "ACCESS_MOCK_LOCATION" has no android.permission prefix, so permissions
        // must hold it as written. permissions may only hold these four strings, because any other
        // value throws.
        switch (permissions.get(position)) {
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return new StoragePermissionFragment();
            case "android.permission.ACCESS_FINE_LOCATION":
                return new LocationPermissionFragment();
            case "ACCESS_MOCK_LOCATION":
                return new MockLocationPermissionFragment();
            case "android.permission.POST_NOTIFICATIONS":
                return new NotificationPermissionFragment();
            default:
                throw new RuntimeException("AdapterPermissionPagergetItem: Invalid permission necessary");
        }
    }
}
