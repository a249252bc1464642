/*
 * Robolectric tests of the media library screen after a login: its tabs and grid counts, the help
 * center's first-resume start and the push token, and the retry dialog, which is brought about by
 * swapping UserData's login response for one with a stale token and restoring a good copy before
 * retrying.
 */
package app.brilator.com.turnkeyandroid;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import app.brilator.com.turnkeyandroid.activities.HelpCenterActivity;
import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.activities.MediaLibraryActivity;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaLibraryTest extends AppTestBase {

    @Test
    public void tabsShowTrendingFavoritesAllAndEachCategoryAndATapOpensTheItem() throws Exception {
        MediaLibraryActivity library = logIn(false);
        TabLayout tabs = (TabLayout) library.findViewById(R.id.tabLayout);
        // The five tabs are the three fixed ones followed by the backend's two categories, in
        // order.
        String[] names = {"Trending", "Favorites", "All", "Listings", "Homes"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // Posts are linked to their items once both have loaded.
        assertNotNull(MediaItems.getPosts().data.get(0).item);

        RecyclerView grid = (RecyclerView) library.findViewById(R.id.masonry_grid);
        // Trending is selected at first and holds two items; All holds three and Homes one, and
        // the one grid view is refilled on each selection.
        assertEquals(2, grid.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(3, grid.getAdapter().getItemCount());
        tabs.getTabAt(4).select();
        assertEquals(1, grid.getAdapter().getItemCount());

        // measure(0, 0) asks for an unspecified size, and layout then gives the grid a frame so
        // its first row exists to be tapped.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(0).findViewById(R.id.image_item).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        // Other intents, such as the help center's at first resume, come before the item's, so
        // they are skipped until ItemActivity's.
        while (!intent.getComponent().getClassName().equals(ItemActivity.class.getName())) {
            intent = shadowOf(library).getNextStartedActivity();
        }
        assertEquals("Kitchen makeover", ((Item) intent.getParcelableExtra("item")).name);
    }

    @Test
    public void theHelpCenterOpensOnTheFirstResumeOnlyAndThePushTokenIsSent() throws Exception {
        // Only the first library screen after login starts the help center; a second one built in
        // the same process starts nothing.
        MediaLibraryActivity library = logIn(false);
        assertEquals(HelpCenterActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> received("setpushnotificationvalues") != null);
        assertEquals("Android", received("setpushnotificationvalues").get("os"));

        MediaLibraryActivity again = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsTheRetryDialogWhoseButtonLoadsAgain() throws Exception {
        logIn(false);
        // A deep copy made by a JSON round trip, so changing the token on the stored response
        // below leaves this one's token good.
        LoginResponse good = new Gson().fromJson(new Gson().toJson(loginResponse()), LoginResponse.class);
        // UserData's own response object, so setting its token changes the token UserData holds.
        LoginResponse stale = loginResponse();
        stale.data.token = "stale";
        UserData.getInstance().setLoginResponseWithoutSaving(stale);
        // Emptying the items makes the new screen load the library again instead of using what
        // logIn loaded.
        MediaItems.getItems().clear();

        MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        // The load with the stale token fails, and the screen shows its retry dialog with the
        // service timeout text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.service_timeout), retry.getContentView().getText().toString());

        // The good copy goes back before the retry, so the second load succeeds and fills all five
        // tabs.
        UserData.getInstance().setLoginResponseWithoutSaving(good);
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        TabLayout tabs = (TabLayout) library.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 5);
        // The dialog is dismissed once the load succeeds.
        assertTrue(!retry.isShowing());
    }

    @Test
    public void aFailedPostsLoadIsRetriedWithTheLibrary() throws Exception {
        logIn(false);
        // Kept by reference: a retried posts load replaces it with a new object.
        Posts loaded = MediaItems.getPosts();
        LoginResponse good = new Gson().fromJson(new Gson().toJson(loginResponse()), LoginResponse.class);
        LoginResponse stale = loginResponse();
        MediaItems.getItems().clear();
        MediaLibraryActivity library;
        // The library's answer waits until the screen is up, and the posts then go with a stale token.
        synchronized (backend) {
            library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        }
        // The screen's private callback is read by reflection; polling isComplete with plain
        // sleeps, without idling the main looper, waits for the library request to finish while
        // what it posts to the looper has not run yet.
        Field callback = MediaLibraryActivity.class.getDeclaredField("httpCallback");
        callback.setAccessible(true);
        while (!((HttpCallback) callback.get(library)).isComplete()) {
            Thread.sleep(10);
        }
        // Swapped in only now, so the library load used the good token and only the posts request
        // goes out stale.
        stale.data.token = "stale";
        UserData.getInstance().setLoginResponseWithoutSaving(stale);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        // Restoring the good response and tapping retry loads the library again, and the posts
        // with it.
        UserData.getInstance().setLoginResponseWithoutSaving(good);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> MediaItems.getPosts() != loaded);
    }

    @Test
    public void aMediaIdThatIsNoNumberIsReportedAsNotFound() throws Exception {
        logIn(false);
        // A mediaId extra that is not a number ends in the bad media id toast instead of opening
        // an item.
        MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class,
                new Intent().putExtra("mediaId", "abc")).setup().get();
        waitFor(() -> library.getString(R.string.bad_media_id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads UserData's private loginResponse field, which gives the very object it holds, not a
     * copy.
     */
    private static LoginResponse loginResponse() throws Exception {
        java.lang.reflect.Field field = UserData.class.getDeclaredField("loginResponse");
        field.setAccessible(true);
        return (LoginResponse) field.get(UserData.getInstance());
    }
}
