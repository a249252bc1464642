package app.brilator.com.turnkeyandroid.fragments;

import android.app.Activity;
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

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestBase {

    /**
     * The calendar's cell for the day; each cell's tag describes its date.
     */
    private static CalendarCellView cell(View view, Date day) throws Exception {
        if (view instanceof CalendarCellView && view.getTag() != null) {
            Method getDate = view.getTag().getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            Date date = (Date) getDate.invoke(view.getTag());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date).equals(format.format(day)) ? (CalendarCellView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theScheduleCountsAndHighlightsThePostsAndADayListsAndDeletesThem() throws Exception {
        final Activity activity = section(1);
        assertTrue(activity instanceof CalendarActivity);
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitFor(() -> ((TextView) activity.findViewById(R.id.shared)).length() > 0);
        assertEquals("1 shared", ((TextView) activity.findViewById(R.id.shared)).getText().toString());
        assertEquals("1 scheduled", ((TextView) activity.findViewById(R.id.scheduled)).getText().toString());
        assertEquals("0 ideal", ((TextView) activity.findViewById(R.id.ideal)).getText().toString());

        CalendarFragment fragment = (CalendarFragment) ((CalendarActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, fragment.highlightDates.size());

        final Post shared = MediaItems.getPosts().data.get(0);
        final Date day = fragment.format.parse(shared.date_time);
        final CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.calendar_view);
        calendar.selectDate(day);
        waitFor(() -> cell(calendar, day) != null);
        cell(calendar, day).performClick();
        final DayViewActivity dayView = next(activity, DayViewActivity.class);

        final RecyclerView list = (RecyclerView) dayView.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Open house on Saturday", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        assertEquals("now", ((TextView) row.findViewById(R.id.schedule_type)).getText().toString());
        assertEquals("3:30 PM", ((TextView) row.findViewById(R.id.time)).getText().toString());
        Item item = shared.item;
        assertTrue(item.mostRecentPostDate != null);

        dayView.toggleDeleting(null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ImageView delete = (ImageView) list.getChildAt(0).findViewById(R.id.platform_icon);
        assertEquals(R.drawable.delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
        delete.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> MediaItems.getPosts().data.size() == 1);
        // The deleted post was its item's newest and only one.
        assertNull(item.mostRecentPostDate);
    }
}
