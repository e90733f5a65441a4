package app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import app.permission.LocationPermissionFragment;
import app.permission.MockLocationPermissionFragment;
import app.permission.NotificationPermissionFragment;
import app.permission.StoragePermissionFragment;

import java.util.List;

/**
 * One page per permission string in titles, so the page count follows the size of titles.
 */
public class PermissionPagerAdapter extends r_2 {

    /**
     * Pages keyed by position. Entries are put in f and removed in a.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();
    private List<String> titles;

    public PermissionPagerAdapter(List<String> titles, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragments.remove(position);

        super.a(container, position, object);
    }

    @Override
    public int c() {
        return titles.size();
    }

    @Override
    public Object f(ViewGroup container, int position) {
        Fragment f = (Fragment) super.f(container, position);

        fragments.put(position, f);

        return f;
    }

    @Override
    public Fragment n(int position) {
        // Matching is exact. "ACCESS_MOCK_LOCATION" has no android.permission prefix, so titles
        // must hold it as written. titles may only hold these four strings, because any other
        // value throws.
        switch (titles.get(position)) {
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
