/*
 * Robolectric tests of the main screen and the stand-alone library after a login: they lay out
 * recycler views at a fixed 1000 by 2000 size so their rows exist, tap rows, and follow the
 * intents each screen starts, checking item and category counts from the backend's data.
 */
package app.brilator.com.turnkeyandroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.brilator.com.turnkeyandroid.activities.AccountActivity;
import app.brilator.com.turnkeyandroid.activities.CategoryActivity;
import app.brilator.com.turnkeyandroid.activities.MainActivity;
import app.brilator.com.turnkeyandroid.activities.StandAloneLibraryActivity;
import app.brilator.com.turnkeyandroid.fragments.LibraryFragment;
import app.brilator.com.turnkeyandroid.fragments.TrendingFragment;
import app.brilator.com.turnkeyandroid.models.Category;
import app.brilator.com.turnkeyandroid.models.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Exact measure specs give the view a real size, so a recycler view creates its visible rows;
     * without a layout, getChildAt would return null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    @Test
    public void trendingAndLibraryTabsSeeAllAndAccount() throws Exception {
        logIn(false);
        // MainActivity is built without an intent, after logIn has filled the shared library.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // Drains the first intent the screen started, so the one read after the see-all tap is
        // that tap's.
        shadowOf(main).getNextStartedActivity();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The trending page's grid appears once its fragment is attached and its data arrives, and
        // two trending items are expected.
        waitFor(() -> {
            RecyclerView trending = (RecyclerView) pager.findViewById(R.id.recycleView);
            return trending != null && trending.getAdapter() != null && trending.getAdapter().getItemCount() == 2;
        });

        // Swiping to refresh rebuilds the trending grid.
        final RecyclerView trending = (RecyclerView) pager.findViewById(R.id.recycleView);
        // The adapter is kept by reference: the refresh counts as done when the grid holds a
        // different adapter object, not merely new data.
        final RecyclerView.Adapter<?> shown = trending.getAdapter();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrendingFragment) {
                ((TrendingFragment) fragment).onRefresh();
            }
        }
        waitFor(() -> trending.getAdapter() != shown);

        pager.setCurrentItem(1);
        // Page 1 is the library, shown as three category rows.
        waitFor(() -> {
            RecyclerView rows = (RecyclerView) pager.findViewById(R.id.complete_listview);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3;
        });
        // A library view made again, as after a detach, is filled from the library loaded.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                // commitNow runs each step at once, so the rows read next belong to the rebuilt
                // view, checked without any looper run.
                main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
                main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            }
        }
        RecyclerView rows = (RecyclerView) pager.findViewById(R.id.complete_listview);
        assertEquals(3, rows.getAdapter().getItemCount());
        layOut(rows);
        // Row 1 is the Listings category; its see-all button starts CategoryActivity with that
        // category, whose grid shows its two items.
        rows.getChildAt(1).findViewById(R.id.see_all).performClick();
        Intent seeAll = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), seeAll.getComponent().getClassName());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, seeAll).setup().get();
        assertEquals("Listings", ((Category) seeAll.getParcelableExtra("category")).name);
        assertEquals(2, ((RecyclerView) category.findViewById(R.id.masonry_grid)).getAdapter().getItemCount());

        main.showAccount(null);
        AccountActivity account = next(main, AccountActivity.class);
        assertEquals(3, ((ViewPager) account.findViewById(R.id.pager)).getAdapter().getCount());
        // The controller takes the main screen through pause, stop and destroy, so its lifecycle
        // ends with the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theStandAloneLibraryReturnsTheTappedItem() throws Exception {
        logIn(false);
        // The stand-alone library draws from the items logIn loaded, so its three rows are there
        // at once.
        StandAloneLibraryActivity library = Robolectric.buildActivity(StandAloneLibraryActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) library.findViewById(R.id.complete_listview);
        assertEquals(3, rows.getAdapter().getItemCount());
        layOut(rows);
        // Row 1's nested category list needs its own layout before its first item view exists.
        RecyclerView listings = (RecyclerView) rows.getChildAt(1).findViewById(R.id.category_listview);
        layOut(listings);
        listings.getChildAt(0).findViewById(R.id.image_item).performClick();
        // Tapping an item finishes the screen with RESULT_OK and the tapped item, id 1, in the
        // result intent.
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        assertEquals(1, ((Item) shadowOf(library).getResultIntent().getParcelableExtra("item")).id);
    }
}
