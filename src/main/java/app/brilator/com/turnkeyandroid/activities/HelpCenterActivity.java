/*
 * Loads the help center by asking TutorialManager for the tutorials, with this activity as the
 * receiver. Once it reports the saved image names, a HelpCenterAdapter pages through them; an
 * error text is shown as a long toast.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.HelpCenterAdapter;
import app.brilator.com.turnkeyandroid.models.TutorialManager;

/**
 * Pages through the tutorial images that TutorialManager downloads.
 */
public class HelpCenterActivity extends TKAppCompatActivity implements TutorialManager.TutorialImageReceiver {
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        pager = (ViewPager) findViewById(R.id.pager);
        setTitle(R.string.help_center);
        changeMenuToBackButton();
        // The pager stays empty until receivedImages runs.
        new TutorialManager(this).getTutorials(this);
    }

    @Override
    public void receivedImages(String[] names) {
        // Uses the platform fragment manager, not the support one, because HelpCenterFragment
        // extends android.app.Fragment.
        pager.setAdapter(new HelpCenterAdapter(getFragmentManager(), this, names));
    }

    @Override
    public void error(String val) {
        Toast.makeText(this, val, Toast.LENGTH_LONG).show();
    }
}
