/*
 * Keeps the app-wide media state in static fields: the item list, the current posts and a
 * last-viewed date. setPosts stores new posts and links each post to the item whose id equals its
 * post_id, so items must already be in the list for links to form. Posts access is guarded by one
 * lock, while items and lastViewedDate are read and written directly.
 */
package app.brilator.com.turnkeyandroid.models;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MediaItems {
    /**
     * Returned by reference, so callers fill and change this single shared list in place.
     */
    private static ArrayList<Item> items = new ArrayList<>();
    private static Posts posts;
    private final static Object lock = new Object();
    private static Date lastViewedDate;
    public static ArrayList<Item> getItems() {
        return items;
    }

    public static Posts getPosts() {
        synchronized (lock) {
            return posts;
        }
    }

    /**
     * For each post and each item with a matching id, this links the post to the item and keeps
     * the item's latest UTC post time; with posts at 10:00 and 12:00 for one item, 12:00 wins
     * whichever comes first.
     */
    public static void setPosts(Posts posts) {
        synchronized (lock) {
            // A new SimpleDateFormat is made per call because instances are not thread-safe to
            // share.
            DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            MediaItems.posts = posts;
            for (Post post : MediaItems.getPosts().data) {
                for (Item item : MediaItems.getItems()) {
                    if (post.post_id == item.id) {
                        try {
                            // The link is made before parsing, so a post with a bad timestamp is
                            // still attached to its item.
                            post.item = item;
                            Date d = inputDateFormat.parse(post.date_time);
                            if (item.mostRecentPostDate == null) {
                                item.mostRecentPostDate = d;
                            } else if (item.mostRecentPostDate.before(d)) {
                                item.mostRecentPostDate = d;
                            }
                        } catch (ParseException ex) {
                            Log.d(MediaItems.class.getSimpleName(), "success: " + ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
    }

    public static void setFavorite(boolean favorite, int id) {
        for (Item item : items) {
            if (item.id == id) {
                item.favorite = favorite;
                // Only the first item with this id changes.
                break;
            }
        }
    }

    public static void setLastViewedDate(Date latViewedDate) {
        MediaItems.lastViewedDate = latViewedDate;
    }
    public static Date getLastViewedDate() { return MediaItems.lastViewedDate; }
}
