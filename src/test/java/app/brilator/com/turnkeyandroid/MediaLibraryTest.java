package app.brilator.com.turnkeyandroid;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.HelpCenterActivity;
import app.brilator.com.turnkeyandroid.activities.ItemActivity;
import app.brilator.com.turnkeyandroid.activities.MediaLibraryActivity;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        String[] names = {"Trending", "Favorites", "All", "Listings", "Homes"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // Posts are linked to their items once both have loaded.
        assertNotNull(MediaItems.getPosts().data.get(0).item);

        RecyclerView grid = (RecyclerView) library.findViewById(R.id.masonry_grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(3, grid.getAdapter().getItemCount());
        tabs.getTabAt(4).select();
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(0).findViewById(R.id.image_item).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(ItemActivity.class.getName())) {
            intent = shadowOf(library).getNextStartedActivity();
        }
        assertEquals("Kitchen makeover", ((Item) intent.getParcelableExtra("item")).name);
    }

    @Test
    public void theHelpCenterOpensOnTheFirstResumeOnlyAndThePushTokenIsSent() throws Exception {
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
        LoginResponse good = new Gson().fromJson(new Gson().toJson(loginResponse()), LoginResponse.class);
        LoginResponse stale = loginResponse();
        stale.data.token = "stale";
        UserData.getInstance().setLoginResponseWithoutSaving(stale);
        MediaItems.getItems().clear();

        MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.service_timeout), ((TextView) retry.getContentView()).getText().toString());

        UserData.getInstance().setLoginResponseWithoutSaving(good);
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        TabLayout tabs = (TabLayout) library.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 5);
        assertTrue(!retry.isShowing());
    }

    private static LoginResponse loginResponse() throws Exception {
        java.lang.reflect.Field field = UserData.class.getDeclaredField("loginResponse");
        field.setAccessible(true);
        return (LoginResponse) field.get(UserData.getInstance());
    }
}
