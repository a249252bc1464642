/*
 * Feeds a pager with one HelpCenterFragment per entry in names, and each fragment is given its
 * file name before it is returned. The page count is the array's length, so a position always
 * indexes names directly.
 */
package app.brilator.com.turnkeyandroid.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import app.brilator.com.turnkeyandroid.fragments.HelpCenterFragment;

public class HelpCenterAdapter extends FragmentPagerAdapter{

    private String[] names;
    private final Context context;

    public HelpCenterAdapter(FragmentManager fragmentManager, Context context, String[] names) {
        super(fragmentManager);
        this.context = context;
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        HelpCenterFragment f = new HelpCenterFragment();
        f.setFileName(names[position]);
        return f;
    }

    @Override
    public int getCount() {
        return names.length;
    }
}
