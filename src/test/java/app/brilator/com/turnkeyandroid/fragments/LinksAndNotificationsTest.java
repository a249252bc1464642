/*
 * Tests the links section, which lists links in a RecyclerView and starts an activity from each
 * icon, and the notification center. The notification center lists notifications in a ListView,
 * opens one in full, reopens from loaded data and unregisters its broadcast receiver on destroy.
 * Both lists are measured and laid out by hand so their rows exist and can be clicked.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.LinksActivity;
import app.brilator.com.turnkeyandroid.activities.NotificationCenterActivity;
import app.brilator.com.turnkeyandroid.activities.NotificationDetailActivity;
import app.brilator.com.turnkeyandroid.network.DeepLinking;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksAndNotificationsTest extends AppTestBase {

    @Test
    public void linksOpenTheAppOrElseItsLinkInTheBrowser() throws Exception {
        final Activity activity = section(3);
        // Section 3 is expected to be the links screen.
        assertTrue(activity instanceof LinksActivity);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Measuring with 0 means UNSPECIFIED, and the layout then gives the list room for both
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        assertEquals("Office chat", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // The progress view is INVISIBLE once the links are shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        // The intent is started from the application, so it must carry FLAG_ACTIVITY_NEW_TASK.
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://chat.example.com", app.getDataString());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        list.getChildAt(1).findViewById(R.id.imageView).performClick();
        // The second link is opened as its web address.
        assertEquals("https://www.example.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsAreListedAndOneOpensInFull() throws Exception {
        // The links are loaded at every login; the notifications are still fetched.
        final Activity activity = section(4);
        // Link data from the login is already present before the notifications screen asks for
        // anything.
        assertTrue(DeepLinking.instance().data != null);
        assertTrue(activity instanceof NotificationCenterActivity);
        final ListView items = (ListView) activity.findViewById(R.id.items);
        waitFor(() -> items.getAdapter() != null);
        // Here the progress view is GONE once loaded, unlike the links screen, where it is
        // INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        assertEquals(2, items.getChildCount());
        // The second row is the notification titled Training.
        items.getChildAt(1).performClick();

        NotificationDetailActivity detail = next(activity, NotificationDetailActivity.class);
        // The detail screen gets the notification as a JSON string extra and shows its title,
        // message and formatted date.
        assertEquals("Training", new JSONObject(detail.getIntent().getStringExtra("notification")).getString("title"));
        assertEquals("Training", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Sharing training is on Friday.", ((TextView) detail.findViewById(R.id.message)).getText().toString());
        assertEquals("11/28/2026, 12:30:00 PM", ((TextView) detail.findViewById(R.id.date)).getText().toString());

        // Opened again from the menu, the list comes from the notifications already loaded.
        Activity again = section((NotificationCenterActivity) activity, 4);
        assertEquals(2, ((ListView) again.findViewById(R.id.items)).getAdapter().getCount());

        // Once closed, neither screen is left registered for the notifications' broadcast.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(again);
        // No receiver may remain for the notificationcenterretrieve action after both screens are
        // destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("notificationcenterretrieve")).isEmpty());
    }
}
