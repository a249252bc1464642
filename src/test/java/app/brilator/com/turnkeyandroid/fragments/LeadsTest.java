/*
 * Tests the leads screen. It covers sorting by name and by date, the call, text, email and
 * add-to-contacts actions, hiding a lead through the backend, a lead with no last name, and that a
 * rotation keeps one fragment on both the leads and links screens. list() lays out the
 * RecyclerView so its rows exist as children, and names() joins each shown row's name with ';' so
 * a whole order can be compared at once.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.LeadsActivity;
import app.brilator.com.turnkeyandroid.activities.LinksActivity;

import backend.BackendStandIn;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeadsTest extends AppTestBase {

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout at 1000 by 3000, the RecyclerView has no child
        // rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String names(Activity activity) {
        RecyclerView list = list(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void leadsListSortCallWriteAddAndDelete() throws Exception {
        final Activity activity = section(2);
        assertTrue(activity instanceof LeadsActivity);
        // The alpha button is enabled only once the leads have loaded.
        waitFor(() -> activity.findViewById(R.id.alpha).isEnabled());
        assertEquals("Ben Adams;Cleo Moreau;Ana Zimmer;", names(activity));
        // Two taps on alpha give last names in descending order: Zimmer, Moreau, Adams.
        activity.findViewById(R.id.alpha).performClick();
        activity.findViewById(R.id.alpha).performClick();
        assertEquals("Ana Zimmer;Cleo Moreau;Ben Adams;", names(activity));
        activity.findViewById(R.id.date).performClick();
        assertEquals("Cleo Moreau;Ana Zimmer;Ben Adams;", names(activity));
        // A second tap on date reverses the order the first tap gave.
        activity.findViewById(R.id.date).performClick();
        assertEquals("Ben Adams;Ana Zimmer;Cleo Moreau;", names(activity));

        // After the last sort, Ana's row is at index 1.
        View ana = list(activity).getChildAt(1);
        // A lead with no phone number shows Unavailable.
        assertEquals("Unavailable", ((TextView) list(activity).getChildAt(2).findViewById(R.id.phone)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ana.findViewById(R.id.call).performClick();
        // Without the CALL_PHONE permission, tapping call starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ana.findViewById(R.id.call).performClick();
        assertEquals("tel:5550101", shadowOf(activity).getNextStartedActivity().getDataString());
        ana.findViewById(R.id.sms).performClick();
        assertEquals("sms:5550101", shadowOf(activity).getNextStartedActivity().getDataString());
        ana.findViewById(R.id.email_icon).performClick();
        // Email is sent through a chooser, so the address is read from the wrapped EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ana@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        final TextView add = (TextView) ana.findViewById(R.id.add_contact);
        assertEquals("Add to contacts", add.getText().toString());
        add.performClick();
        waitFor(() -> "Added".equals(add.getText().toString()));
        // Adding a contact applies five content-provider operations to the contacts authority.
        assertEquals(5, shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        // Redrawn, the row still shows the lead saved, so it is not added again.
        list(activity).getAdapter().notifyDataSetChanged();
        assertEquals("Added", ((TextView) list(activity).getChildAt(1).findViewById(R.id.add_contact)).getText().toString());

        // Hiding asks for confirmation first; the positive button deletes the lead on the backend
        // and removes its row.
        list(activity).getChildAt(1).findViewById(R.id.hide).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Ben Adams;Cleo Moreau;".equals(names(activity)));

        // Opened again, the list comes from the backend, where Ana is gone.
        final Activity again = section(2);
        waitFor(() -> again.findViewById(R.id.alpha).isEnabled());
        assertEquals("Ben Adams;Cleo Moreau;", names(again));

        // A deletion the backend refuses leaves the lead listed.
        backend.load();
        list(again).getChildAt(0).findViewById(R.id.hide).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> again.getString(R.string.service_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ben Adams;Cleo Moreau;", names(again));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLeadWithoutALastNameSortsFirst() throws Exception {
        // Adds a lead with no lastName straight into the backend's leads list through reflection,
        // before the screen loads.
        Field leads = BackendStandIn.class.getDeclaredField("leads");
        leads.setAccessible(true);
        ((List<JSONObject>) leads.get(backend)).add(new JSONObject().put("leadId", "L4").put("firstName", "Dee")
                .put("date", "2026-11-05 10:00:00").put("saved", false));
        final Activity activity = section(2);
        waitFor(() -> activity.findViewById(R.id.alpha).isEnabled());
        assertTrue(names(activity).startsWith("Dee "));
        activity.findViewById(R.id.alpha).performClick();
        activity.findViewById(R.id.alpha).performClick();
        // After two taps on alpha, the lead with no last name comes last.
        assertTrue(names(activity).startsWith("Ana Zimmer;Cleo Moreau;Ben Adams;Dee "));
    }

    /**
     * The screen as the system makes it again after a rotation, from the state it saved.
     */
    private static <T extends Activity> T rotated(Class<T> type) {
        Bundle state = new Bundle();
        // Builds a first instance, saves its state and tears it down fully, so only the second
        // instance restores from that bundle.
        Robolectric.buildActivity(type).setup().saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity(type).setup(state).get();
    }

    @Test
    public void leadsAndLinksKeepOneFragmentAcrossARotation() throws Exception {
        logIn(false);
        final LinksActivity links = rotated(LinksActivity.class);
        waitFor(() -> ((RecyclerView) links.findViewById(R.id.recycler_view)).getAdapter() != null);
        // Null entries are filtered out before counting, so exactly one live fragment must remain
        // after the restore.
        assertEquals(1, links.getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
        // The leads come last, so every answer the test asked for has come once they are shown.
        final LeadsActivity leads = rotated(LeadsActivity.class);
        waitFor(() -> leads.findViewById(R.id.alpha).isEnabled());
        assertEquals(1, leads.getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
    }
}
