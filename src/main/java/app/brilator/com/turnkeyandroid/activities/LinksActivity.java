package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.DeepLinkedAppsFragment;

/**
 * This activity simply displays the deep links activity in a fragment so that it keeps the header and is encompliant with other activities
 */
public class LinksActivity extends TKAppCompatActivity{
    DeepLinkedAppsFragment deepLinkedAppsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        deepLinkedAppsFragment = new DeepLinkedAppsFragment();

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.container, deepLinkedAppsFragment);
        t.commit();

        setTitle(R.string.links);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
