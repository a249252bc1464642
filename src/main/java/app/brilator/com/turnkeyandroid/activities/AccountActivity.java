/*
 * Builds the account screen as a swipeable pager whose pages come from LeadsViewPagerAdapter,
 * given three tab titles. A SmartTabLayout is bound to that pager, so tapping a tab and swiping
 * stay in step, and the header's menu button becomes a back button.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.LeadsViewPagerAdapter;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The account screen: schedule, leads and links as tabs.
 */
public class AccountActivity extends TKAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        String[] titles = {getString(R.string.schedule), getString(R.string.leads), getString(R.string.links)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new LeadsViewPagerAdapter(getSupportFragmentManager(), titles, this));
        SmartTabLayout tabs = (SmartTabLayout) findViewById(R.id.tabs);
        // Each tab gets an equal share of the strip's width, however long its text is.
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        setTitle(R.string.account);
        changeMenuToBackButton();
    }
}
