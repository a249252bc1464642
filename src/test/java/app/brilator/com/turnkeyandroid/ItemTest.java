/*
 * Robolectric tests of the item screen against the test backend: each logs in, opens a library
 * item by id as the grid would, then drives its favourite button, share sheet, problem report or
 * preview and checks the screen, the started intent or the params the backend received.
 */
package app.brilator.com.turnkeyandroid;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.activities.PreviewActivity;
import app.brilator.com.turnkeyandroid.activities.ShareActivity;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemTest extends AppTestBase {

    /**
     * Logs in and opens the library item with the given id, as a tap in the grid does.
     */
    static ItemActivity openItem(int id) throws Exception {
        // Logging in loads the library into MediaItems, which is where the item is looked up.
        logIn(false);
        for (Item item : MediaItems.getItems()) {
            if (item.id == id) {
                return Robolectric.buildActivity(ItemActivity.class,
                        new Intent().putExtra("item", item)).setup().get();
            }
        }
        // Failing here means the backend's data holds no item with that id.
        throw new AssertionError("no item " + id);
    }

    private static String text(ItemActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheItemAndFavouritingCountsAndLabelsIt() throws Exception {
        final ItemActivity activity = openItem(1);
        assertEquals("Open house this weekend", text(activity, R.id.title));
        assertEquals("Photos of the open house.", text(activity, R.id.description));
        assertEquals("Expires 2027-06-30", text(activity, R.id.expired));
        // Item 1 starts with 4 favorites and is not yet a favourite.
        assertEquals("4 favorites", text(activity, R.id.favorited));
        assertEquals("FAVORITE", text(activity, R.id.favorite_text));

        // The tap updates count and label at once, before any reply; waitFor then runs the looper
        // until the stored item, first in the list, shows the change.
        activity.findViewById(R.id.favorite_button).performClick();
        assertEquals("5 favorites", text(activity, R.id.favorited));
        assertEquals("FAVORITED", text(activity, R.id.favorite_text));
        waitFor(() -> MediaItems.getItems().get(0).favorite);

        activity.findViewById(R.id.favorite_button).performClick();
        assertEquals("4 favorites", text(activity, R.id.favorited));
        assertEquals("FAVORITE", text(activity, R.id.favorite_text));
        waitFor(() -> !MediaItems.getItems().get(0).favorite);

        // A second tap before the reply undoes the first.
        activity.findViewById(R.id.favorite_button).performClick();
        // No looper run happens between the two taps, so neither reply has arrived when the label
        // is read.
        activity.findViewById(R.id.favorite_button).performClick();
        assertEquals("4 favorites", text(activity, R.id.favorited));
        assertEquals("FAVORITE", text(activity, R.id.favorite_text));
    }

    @Test
    public void theShareSheetListsOnlyTheItemsPlatformsAndOpensTheShareScreen() throws Exception {
        // Item 2 offers three platforms, and the sheet must leave out every other one.
        ItemActivity activity = openItem(2);
        activity.findViewById(R.id.share_button).performClick();
        List<TextView> rows = sheetRows();
        List<String> titles = new ArrayList<>();
        for (TextView row : rows) {
            titles.add(row.getText().toString());
        }
        assertEquals("[Facebook, Facebook Business, Pinterest]", titles.toString());

        // Row 2 is Pinterest, so the share screen's intent carries the Pinterest button id as the
        // platform and the item itself.
        rows.get(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.id.pinterest_button, intent.getIntExtra("platform", -1));
        assertEquals(2, ((Item) intent.getParcelableExtra("item")).id);
    }

    @Test
    public void aReportedProblemReachesTheBackend() throws Exception {
        ItemActivity activity = openItem(1);
        activity.findViewById(R.id.report).performClick();
        // The first row leads to a text input, and submitting it sends the text with message_type
        // error.
        sheetRows().get(0).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Blurry photo");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // waitFor runs the looper until a submitmessage request shows among those the backend
        // recorded.
        waitFor(() -> received("submitmessage") != null);
        assertEquals("error", received("submitmessage").get("message_type"));
        assertEquals("Blurry photo", received("submitmessage").get("message"));
    }

    @Test
    public void previewOpensTheItemsPreview() throws Exception {
        ItemActivity activity = openItem(1);
        activity.preview(null);
        PreviewActivity preview = next(activity, PreviewActivity.class);
        // Only the end of the loaded URL is checked, since its host is the test backend's.
        assertTrue(shadowOf(((android.webkit.WebView) preview.findViewById(R.id.preview_web_view))).getLastLoadedUrl().endsWith("/files/open-house.png"));
    }

    /**
     * Rows of the latest bottom sheet: the design_bottom_sheet's first child holds one TextView
     * per choice, in order, and a hidden or empty sheet fails the test.
     */
    private static List<TextView> sheetRows() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup list = (ViewGroup) sheet.findViewById(android.support.design.R.id.design_bottom_sheet);
        list = (ViewGroup) list.getChildAt(0);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) list.getChildAt(i));
        }
        assertFalse(rows.isEmpty());
        return rows;
    }
}
