package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.LeadsFragment;

/**
 * This activity simply displays the leads in a fragment so that it keeps the header and is encompliant with other activities
 */
public class LeadsActivity extends TKAppCompatActivity{
    LeadsFragment leadsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the calendar layout only for its R.id.container slot.
        setContentView(R.layout.activity_calendar);

        leadsFragment = new LeadsFragment();

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Replaces any fragment the fragment manager restored after a configuration change.
        t.replace(R.id.container, leadsFragment);
        t.commit();

        setTitle(R.string.leads);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the fragment's onResume directly, on top of the call it already gets from its own
        // lifecycle.
        leadsFragment.onResume();
    }
}
