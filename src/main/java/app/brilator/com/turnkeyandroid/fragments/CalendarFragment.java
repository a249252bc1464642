/*
 * Shows a calendar running from one month back to sixty days ahead, marks the days that have
 * posts, and fills three count labels from a server stats call. onCreateView builds the picker and
 * attaches the cell decorator. Each onResume rebuilds the marked dates from the posts held in
 * MediaItems, then asks for the stats. The decorator reads the highlightDates list that
 * colorCalendar fills, and colorCalendar hands the same list to the picker once it is rebuilt.
 * Tapping a day opens DayViewActivity for that date.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.DayViewActivity;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.crashlytics.android.Crashlytics;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    private TextView shared;
    private TextView scheduled;
    private TextView ideal;
    /**
     * Written only by colorCalendar and read by the decorator on every cell draw; it holds only
     * dates inside the calendar's range.
     */
    ArrayList<Date> highlightDates = new ArrayList<>();
    /**
     * Resolved in onCreateView before the decorator is attached, so the decorator never sees it
     * unset.
     */
    int accent;
    /**
     * Parses post date_time strings in the device's default time zone, so the marked day follows
     * local time.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CalendarFragment() { }

    /**
     * Runs for every cell. Matching on year, month and day-of-month only means a post at any hour
     * colours the whole day. Cells are reused, so each first gets the calendar's own background.
     */
    CalendarCellDecorator calendarCellDecorator = new CalendarCellDecorator() {
        @Override public void decorate(CalendarCellView cellView, final Date date) {
            cellView.setHighlightColor(accent);
            cellView.setBackgroundResource(R.drawable.calendar_bg_selector);
            for(Date hlDate: highlightDates) {
                if(hlDate.getYear() == date.getYear() &&
                        hlDate.getDate() == date.getDate() &&
                        hlDate.getMonth() == date.getMonth()) {
                        // A solid colour replaces the selector background set just above, so a
                        // marked day loses its pressed and selected states.
                        cellView.setBackgroundColor(accent);
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cal, container, false);

        // The range is today plus sixty days at the end and today minus one calendar month at the
        // start; colorCalendar rebuilds both bounds the same way so its filter matches this range.
        accent = ContextCompat.getColor(getActivity(), R.color.colorAccent);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 60);

        cal = (CalendarPickerView) v.findViewById(R.id.calendar_view);

        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        Date today = new Date();

        // The selected date is today, which always lies between the two bounds.
        cal.init(start.getTime(),
                calendar.getTime()).withSelectedDate(today);

        cal.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Intent intent = new Intent(getActivity(), DayViewActivity.class);
                // Date is Serializable, so it travels in the extra as it is.
                intent.putExtra("date", date);
                startActivity(intent);
            }

            // Left empty: only a selection opens the day view.
            @Override
            public void onDateUnselected(Date date) {

            }
        });

        cal.setDecorators(Arrays.asList(calendarCellDecorator));

        shared = (TextView) v.findViewById(R.id.shared);
        scheduled = (TextView) v.findViewById(R.id.scheduled);
        ideal = (TextView) v.findViewById(R.id.ideal);

        return v;
    }

    /**
     * Set in onCreateView; colorCalendar needs it set, and runs from onResume, which comes after
     * the view exists.
     */
    CalendarPickerView cal;

    private void colorCalendar() {
        int sharedNum = 0;
        int scheduledNum = 0;

        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 60);

        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);

        // Both the picker's highlights and the shared list are cleared first, so posts removed
        // since the last resume stop showing.
        cal.clearHighlightedDates();
        highlightDates.clear();
        if(MediaItems.getPosts() != null && MediaItems.getPosts().data != null) {
            for (Post post : MediaItems.getPosts().data) {
                // A post whose date_time won't parse is logged and skipped; the rest of the loop
                // still runs.
                try {
                    if (format.parse(post.date_time).getTime() > System.currentTimeMillis())
                        scheduledNum++;
                    else
                        sharedNum++;


                    Date date = format.parse(post.date_time);
                    // Both bounds are strict, so a post exactly at either edge is left unmarked.
                    if (date.after(start.getTime()) && date.before(end.getTime())) {
                        highlightDates.add(date);
                    }
                } catch (Exception e) {
                    Log.d(CalendarFragment.class.getSimpleName(), "onCreate: " + e.getMessage(),
                            e);
                }
            }
        } else {
            // With no posts loaded, nothing is added and the calendar shows no marked days.
            Crashlytics.log(Log.ERROR, "CalendarFragment",
                    "Loaded calendar before posts were loaded.");
        }
        // The picker gets the whole rebuilt list, which may be empty.
        cal.highlightDates(highlightDates);
    }

    @Override
    public void onResume() {
        super.onResume();

        colorCalendar();

        final UserData userData = UserData.getInstance();

        MediaService.getCalendarStats(
                userData.getToken(), userData.getUserId(), new HttpCallback() {
                    @Override
                    public void success(String result) {
                        // Replies that arrive while the fragment isn't visible are dropped, so the
                        // labels stay unchanged.
                        if(!isVisible()) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(result);
                            // A reply with no data object throws here and is only logged, so the
                            // labels keep their old text; a missing count inside data reads as 0
                            // through optInt.
                            JSONObject data = object.getJSONObject("data");

                            shared.setText(String.format(
                                    getResources().getString(R.string.shared),
                                    data.optInt("shares")));
                            scheduled.setText(String.format(
                                    getResources().getString(R.string.scheduled),
                                    data.optInt("scheduled")));
                            ideal.setText(String.format(
                                    getResources().getString(R.string.ideals),
                                    data.optInt("ideal")));
                        } catch(JSONException e) {
                            Log.d(CalendarFragment.class.getSimpleName(), e.getMessage(), e);
                        }
                    }

                    // A failed request leaves the labels as they are.
                    @Override
                    public void failure(String result) {

                    }
                });
    }
}
