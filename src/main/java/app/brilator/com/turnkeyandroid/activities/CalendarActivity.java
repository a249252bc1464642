/*
 * Shows the schedule by adding a CalendarFragment into the layout's container and titling the
 * header.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.CalendarFragment;

/**
 * The schedule: the calendar fragment under the app's header.
 */
public class CalendarActivity extends TKAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        getSupportFragmentManager().beginTransaction().add(R.id.container, new CalendarFragment()).commit();
        // Runs after setContentView, because the base setTitle looks up the header's title view in
        // the inflated layout.
        setTitle(R.string.schedule);
    }
}
