package app.brilator.com.turnkeyandroid.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * The posts of the day given as the "date" extra, with a delete mode.
 */
public class DayViewActivity extends TKAppCompatActivity {
    private PostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_view);
        // The "date" extra is required: it is formatted for the title at once.
        Date date = (Date) getIntent().getSerializableExtra("date");
        setTitle(DateFormat.getDateInstance().format(date));
        changeMenuToBackButton();

        // date_time is read on the calendar's terms, so the day is its "yyyy-MM-dd" prefix.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        ArrayList<Post> posts = new ArrayList<>();
        // If the posts are not loaded yet, the day is shown empty instead of failing.
        if (MediaItems.getPosts() != null && MediaItems.getPosts().data != null) {
            for (Post post : MediaItems.getPosts().data) {
                // Posts without a date_time are never listed.
                if (post.date_time != null && post.date_time.startsWith(day)) {
                    posts.add(post);
                }
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostAdapter(posts, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Takes a View so a layout can name it as an onClick handler.
     */
    public void toggleDeleting(View view) {
        adapter.toggleDeleting();
    }

    /**
     * MediaItems.setPosts only ever moves an item's most recent post date later, so when the
     * deleted post was the item's newest the date is cleared, and the reload of the posts sets it
     * again from the posts left.
     */
    public void checkForDeletionOfNewPost(Post post) {
        Item item = post.item;
        // There is nothing to clear for a post not linked to an item, or for an item with no
        // recorded date.
        if (item != null && item.mostRecentPostDate != null) {
            // Formatted the same way as date_time, in UTC, so the strings match only when both
            // name the same second.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (utc.format(item.mostRecentPostDate).equals(post.date_time)) {
                item.mostRecentPostDate = null;
            }
        }
    }
}
