/*
 * Supplies the fragments for a tabbed pager. Position 0 gets a new TrendingFragment and every
 * other position a new LibraryFragment. The titles array supplies both the tab titles and the page
 * count. Because this is a FragmentStatePagerAdapter, pages off screen may be destroyed and
 * created again through getItem.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import app.brilator.com.turnkeyandroid.activities.MainActivity;
import app.brilator.com.turnkeyandroid.fragments.LibraryFragment;
import app.brilator.com.turnkeyandroid.fragments.TrendingFragment;

/**
 * Pager adapter to handle the fragments shown in the tabs (trending first, library otherwise)
 */

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    Fragment current;
    String[] titles;
    private final MainActivity activity;
    private static final String TAG = ViewPagerAdapter.class.getSimpleName();

    public ViewPagerAdapter(FragmentManager fm, String[] titles, MainActivity activity) {
        super(fm);
        this.titles = titles;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment tab;
        Log.d(TAG, "getItem: " + position);
        // With three titles, the tabs would be trending, library and library.
        if (position == 0) {
            tab = new TrendingFragment();
        } else {
            tab = new LibraryFragment();
        }
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid positions run from 0 to titles.length − 1, which matches getCount.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

}
