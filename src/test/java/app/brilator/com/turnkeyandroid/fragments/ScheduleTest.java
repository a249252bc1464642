/*
 * Exercises the schedule screen end to end against the backend: it checks the share counts and
 * that exactly the days with posts get the accent fill, then clicks a post's calendar cell,
 * deletes every post listed for that day and checks that the day loses its fill after a pause and
 * resume. The helpers walk the view tree for tagged CalendarCellView cells and read each cell's
 * date by reflection on its tag. They also force a fixed 1000-pixel-wide layout, because the rows
 * these tests inspect exist only after layout. A second test makes a deletion fail and checks that
 * the post stays listed.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.CalendarActivity;
import app.brilator.com.turnkeyandroid.activities.DayViewActivity;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestBase {

    /**
     * The calendar's cells; each cell's tag describes its date.
     */
    private static void cells(View view, List<CalendarCellView> found) {
        // Only tagged cells are collected, since day() reads its date from the tag.
        if (view instanceof CalendarCellView && view.getTag() != null) {
            found.add((CalendarCellView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String day(CalendarCellView cell) throws Exception {
        // getDeclaredMethod finds only methods declared on the tag's own class, and setAccessible
        // lets the call work even if getDate is not public.
        Method getDate = cell.getTag().getClass().getDeclaredMethod("getDate");
        getDate.setAccessible(true);
        // Only the day is kept, in the default time zone, so a date at 3:30 PM and one at 9:15 AM
        // on the same day give the same string.
        return new SimpleDateFormat("yyyy-MM-dd").format((Date) getDate.invoke(cell.getTag()));
    }

    private static CalendarCellView cell(View view, Date date) throws Exception {
        List<CalendarCellView> found = new ArrayList<>();
        cells(view, found);
        for (CalendarCellView cell : found) {
            // Cells are matched by formatted day, so the time of day is ignored; the first match
            // wins, and null means no cell for that day is laid out.
            if (day(cell).equals(new SimpleDateFormat("yyyy-MM-dd").format(date))) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Lays the view out 1000 pixels wide, as a phone's frame does.
     */
    private static void layOut(View view, int height) {
        // Both specs are EXACTLY, so the view takes this size whatever it asks for. RecyclerView
        // and the calendar's list create their child rows only during layout, so getChildAt and
        // getChildCount find nothing until this has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, height);
    }

    /**
     * Scrolls through every month, one in view at a time, so that the months reuse each other's
     * cells: a day has the accent fill exactly when it has a post.
     */
    private static void assertOnlyPostDaysFilled(CalendarPickerView calendar, int accent) throws Exception {
        Set<String> postDays = new HashSet<>();
        for (Post post : MediaItems.getPosts().data) {
            // date_time starts with yyyy-MM-dd, so its first ten characters are the same day
            // string that day() produces.
            postDays.add(post.date_time.substring(0, 10));
        }
        // Each adapter position is one month; selecting it and laying out again rebinds the
        // visible cells, which is where stale fills from a reused cell would show.
        for (int month = 0; month < calendar.getAdapter().getCount(); month++) {
            calendar.setSelection(month);
            layOut(calendar, 500);
            List<CalendarCellView> found = new ArrayList<>();
            cells(calendar, found);
            for (CalendarCellView cell : found) {
                // Only a plain ColorDrawable of exactly the accent colour counts as filled; any
                // other background counts as empty.
                boolean filled = cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == accent;
                // The day string is the failure message, so a mismatch names the day that is
                // wrong.
                assertEquals(day(cell), postDays.contains(day(cell)), filled);
            }
        }
    }

    /**
     * Opens the day of the first post from the schedule, as a tap on its cell does.
     */
    private static DayViewActivity openPostDay(Activity schedule) throws Exception {
        CalendarFragment fragment = (CalendarFragment) ((CalendarActivity) schedule).getSupportFragmentManager().findFragmentById(R.id.container);
        final CalendarPickerView calendar = (CalendarPickerView) schedule.findViewById(R.id.calendar_view);
        // The fragment's own parser is used so the date matches the way the calendar reads post
        // times.
        final Date day = fragment.format.parse(MediaItems.getPosts().data.get(0).date_time);
        // selectDate brings the day's month into the list, but its cell may not be bound yet, so
        // the next line polls until the cell is found.
        calendar.selectDate(day);
        waitFor(() -> cell(calendar, day) != null);
        cell(calendar, day).performClick();
        DayViewActivity dayView = next(schedule, DayViewActivity.class);
        // The day view is laid out 2000 pixels tall so that its children get real sizes, such as
        // the post image width checked later.
        layOut(dayView.getWindow().getDecorView(), 2000);
        return dayView;
    }

    @Test
    public void aPostWhoseDeletionFailsStaysListed() throws Exception {
        DayViewActivity dayView = openPostDay(section(1));
        RecyclerView list = (RecyclerView) dayView.findViewById(R.id.recycler_view);
        // Delete mode takes effect on the rows only once they are bound again, which the layout on
        // the next line does.
        dayView.toggleDeleting(null);
        layOut(list, 2000);
        // The backend starts afresh, so the session's token is refused.
        backend.load();
        // In delete mode, clicking the first row's platform icon asks the backend to delete that
        // row's post.
        list.getChildAt(0).findViewById(R.id.platform_icon).performClick();
        waitFor(() -> dayView.getString(R.string.service_timeout).equals(ShadowToast.getTextOfLatestToast()));
        // Three rows are still listed, because the refused deletion removed nothing.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theScheduleCountsAndHighlightsThePostsAndADayListsAndDeletesThem() throws Exception {
        final Activity activity = section(1);
        assertTrue(activity instanceof CalendarActivity);
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The stats arrive asynchronously, so the test waits until the shared count has text
        // before comparing the counts.
        waitFor(() -> ((TextView) activity.findViewById(R.id.shared)).length() > 0);
        assertEquals("3 shared", ((TextView) activity.findViewById(R.id.shared)).getText().toString());
        assertEquals("1 scheduled", ((TextView) activity.findViewById(R.id.scheduled)).getText().toString());
        assertEquals("0 ideal", ((TextView) activity.findViewById(R.id.ideal)).getText().toString());

        final CalendarFragment fragment = (CalendarFragment) ((CalendarActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        // This count drops from 4 to 1 below after three posts are deleted, so it follows posts
        // rather than distinct days.
        assertEquals(4, fragment.highlightDates.size());
        final CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.calendar_view);
        assertOnlyPostDaysFilled(calendar, fragment.accent);

        // Facebook, LinkedIn and Twitter posts on one day.
        final Post shared = MediaItems.getPosts().data.get(0);
        final DayViewActivity dayView = openPostDay(activity);
        waitFor(() -> dayView.findViewById(R.id.preview_box).getVisibility() == View.VISIBLE);
        assertTrue(dayView.findViewById(R.id.post_image).getLayoutParams().width > 0);

        final RecyclerView list = (RecyclerView) dayView.findViewById(R.id.recycler_view);
        layOut(list, 2000);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Open house on Saturday", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        assertEquals("now", ((TextView) row.findViewById(R.id.schedule_type)).getText().toString());
        assertEquals("3:30 PM", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("9:15 AM", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());
        assertEquals("6:00 PM", ((TextView) list.getChildAt(2).findViewById(R.id.time)).getText().toString());
        Item item = shared.item;
        // The item's most recent post date is set now, so that its clearing can be checked after
        // the deletions.
        assertTrue(item.mostRecentPostDate != null);

        dayView.toggleDeleting(null);
        // Rebound rows keep one headless fragment each.
        layOut(list, 2000);
        dayView.getSupportFragmentManager().executePendingTransactions();
        // Null entries are filtered out before counting, leaving one fragment for each of the
        // three rows.
        assertEquals(3, dayView.getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
        // Each pass deletes row 0. With left = 2, posts is 3, so the test waits for 2 listed rows
        // and 3 posts overall; then 1 and 2; then 0 and 1. The post that remains is on another
        // day.
        for (int left = 2; left >= 0; left--) {
            // Row 0 must be rebound after each deletion, so that it holds the next remaining post.
            layOut(list, 2000);
            ImageView delete = (ImageView) list.getChildAt(0).findViewById(R.id.platform_icon);
            // This confirms that delete mode swapped the platform icon for the delete drawable.
            assertEquals(R.drawable.delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
            delete.performClick();
            final int posts = left + 1;
            waitFor(() -> list.getAdapter().getItemCount() == posts - 1);
            waitFor(() -> MediaItems.getPosts().data.size() == posts);
        }
        // The deleted posts were their item's only ones.
        assertNull(item.mostRecentPostDate);

        // Back on the schedule, the emptied day is no longer filled.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // The pause and resume is what makes the schedule refresh its highlights; one post is
        // left, so one highlighted date is expected.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitFor(() -> fragment.highlightDates.size() == 1);
        // The emptied day must now be unfilled, while the remaining post's day stays filled.
        assertOnlyPostDaysFilled(calendar, fragment.accent);
    }
}
