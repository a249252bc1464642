/*
 * Supplies the account screen's tabs. Positions 0, 1 and 2 get a CalendarFragment, a LeadsFragment
 * and a DeepLinkedAppsFragment, and any later position gets a BlankFragment. The page titles and
 * page count both come from the titles array, so its length decides how many tabs exist.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import app.brilator.com.turnkeyandroid.activities.AccountActivity;
import app.brilator.com.turnkeyandroid.fragments.BlankFragment;
import app.brilator.com.turnkeyandroid.fragments.CalendarFragment;
import app.brilator.com.turnkeyandroid.fragments.DeepLinkedAppsFragment;
import app.brilator.com.turnkeyandroid.fragments.LeadsFragment;

public class LeadsViewPagerAdapter extends FragmentStatePagerAdapter {

    String titles[];
    private static final String TAG = LeadsViewPagerAdapter.class.getSimpleName();
    private final Activity activity;

    public LeadsViewPagerAdapter(FragmentManager fm, String[] titles, AccountActivity activity) {
        super(fm);
        this.titles = titles;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: " + position);
        Fragment tab;
        // Each call builds a new fragment. With five titles, positions 3 and 4 would both show a
        // BlankFragment.
        if(position == 0) {
            tab = new CalendarFragment();
        }else if(position == 1) {
            tab = new LeadsFragment();
        }else if(position == 2){
            tab = new DeepLinkedAppsFragment();
        }
        else {
            tab = new BlankFragment();
        }
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is read straight from the array, so a position must be below titles.length,
        // which getCount makes sure of.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
