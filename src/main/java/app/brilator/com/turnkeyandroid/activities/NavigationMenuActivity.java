/*
 * Shows a full-screen list of app sections and opens the chosen one as the start of a fresh task.
 * Two index-aligned arrays drive the list: row i shows the label itemNames[i], and a tap starts
 * the activity itemLocations[i]. The caller can pass a "from" extra holding a label text, and the
 * row whose shown text matches it is drawn bold and black. Closing, by the close handler or by
 * Back, plays a slide-up exit animation.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;

public class NavigationMenuActivity extends AppCompatActivity {
    /**
     * Kept index-aligned with itemLocations; both hold six entries, and the row count comes from
     * this array alone.
     */
    int[] itemNames = { R.string.media_library, R.string.schedule, R.string.leads, R.string.links,
            R.string.notifications, R.string.settings};
    Class[] itemLocations = { MediaLibraryActivity.class, CalendarActivity.class,
            LeadsActivity.class, LinksActivity.class, NotificationCenterActivity.class,
            SettingsActivity.class };
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_menu);

        Intent intent = getIntent();
        // Compared with each row's displayed text, so it must be the resolved label string, not a
        // resource id; null highlights nothing.
        final String fromActivity = intent.getStringExtra("from");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(new RecyclerView.Adapter<NavigationItemHolder>() {
            @Override
            public NavigationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = getLayoutInflater().inflate(R.layout.navigation_item, parent, false);
                NavigationItemHolder holder = new NavigationItemHolder(v);
                return holder;
            }

            @Override
            public void onBindViewHolder(NavigationItemHolder holder, final int position) {
                holder.text.setText(itemNames[position]);

                // highlight the entry of the activity the menu was opened from
                if (fromActivity != null && fromActivity.equals(holder.text.getText().toString())) {
                    holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
                    holder.text.setTextColor(Color.BLACK);
                }

                // on click listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NavigationMenuActivity.this,
                                itemLocations[position]);
                        // NEW_TASK with CLEAR_TASK drops the whole existing task, so the chosen
                        // screen becomes the only activity in the new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.
                                FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return itemNames.length;
            }
        });
    }

    public void goTo(View view) {

    }

    public void close(View view) {
        finish();
        // Called right after finish so the exit uses the stay and slide-out-up animations instead
        // of the default transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
    }

    @Override
    public void onBackPressed() {
        // Routes Back through close so it gets the same exit animation.
        close(null);
    }

    public class NavigationItemHolder extends RecyclerView.ViewHolder {
        TextView text;
        public NavigationItemHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
