package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;

/**
 * Base of the screens with the app's header: a title and a menu button that opens the navigation
 * menu, or goes back once changeMenuToBackButton has run.
 */
public class TKAppCompatActivity extends AppCompatActivity {

    /**
     * Routed through setTitle(CharSequence), so resource titles also reach the header view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Also shows the title in the header's title view, where the layout has one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Opens the navigation menu, which highlights the section named by this screen's title.
     */
    public void showMenu(View view) {
        Intent intent = new Intent(this, NavigationMenuActivity.class);
        // Before setTitle runs, getTitle gives the activity's label, so the title should be set
        // before the menu can be opened.
        intent.putExtra("from", getTitle().toString());
        startActivity(intent);
        // Replaces the default transition; it has to come right after startActivity.
        overridePendingTransition(R.anim.slide_in_down, R.anim.stay);
    }

    public void changeMenuToBackButton() {
        // The layout must have a menu_button, or this throws, so call it after setContentView.
        TextView menuButton = (TextView) findViewById(R.id.menu_button);
        menuButton.setText(R.string.back);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
