package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import app.map.FavoritesFragment;

/**
 * A pager with a single page. Every call to n creates a new favorites fragment.
 */
public class OnePageAdapter extends r_2 {

    public OnePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int c() {
        return 1;
    }


    @Override
    public Fragment n(int position) {
        return new FavoritesFragment();
    }
}
