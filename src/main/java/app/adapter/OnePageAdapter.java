package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.map.FavoritesFragment;

/**
 * A pager with a single page. Every call to getItem creates a new favorites fragment.
 */
public class OnePageAdapter extends FragmentStatePagerAdapter {

    public OnePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 1;
    }


    @Override
    public Fragment getItem(int position) {
        return new FavoritesFragment();
    }
}
