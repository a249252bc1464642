/*
 * Drives the navigation menu and the help center through real activities after a login set up by
 * AppTestBase. The first test opens the menu from the media library and checks that the entry for
 * the current section is bold. It then clicks every entry in turn to see which activity each one
 * starts. The second test waits for the help center's pager to load its tutorial pages, then
 * checks the shown image and the files on disk.
 */
package app.brilator.com.turnkeyandroid;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.CalendarActivity;
import app.brilator.com.turnkeyandroid.activities.HelpCenterActivity;
import app.brilator.com.turnkeyandroid.activities.LeadsActivity;
import app.brilator.com.turnkeyandroid.activities.LinksActivity;
import app.brilator.com.turnkeyandroid.activities.MediaLibraryActivity;
import app.brilator.com.turnkeyandroid.activities.NavigationMenuActivity;
import app.brilator.com.turnkeyandroid.activities.NotificationCenterActivity;
import app.brilator.com.turnkeyandroid.activities.SettingsActivity;
import app.brilator.com.turnkeyandroid.fragments.HelpCenterFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    @Test
    public void theMenuHighlightsItsSectionAndEachEntryOpensOne() throws Exception {
        MediaLibraryActivity library = logIn(false);
        // Clears the activity started by the login so the next lookup sees the one that the menu
        // button starts.
        shadowOf(library).getNextStartedActivity();
        library.findViewById(R.id.menu_button).performClick();
        NavigationMenuActivity menu = next(library, NavigationMenuActivity.class);
        assertEquals("Media Library", menu.getIntent().getStringExtra("from"));

        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        // Measuring and laying out by hand makes the RecyclerView create its rows, since no window
        // does it here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(6, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.text);
        // The menu was opened from Media Library, which is the first row, so that row is bold and
        // the next one is not.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle() & Typeface.BOLD);
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.text)).getTypeface() == null
                || !((TextView) list.getChildAt(1).findViewById(R.id.text)).getTypeface().isBold());

        Class<?>[] sections = {MediaLibraryActivity.class, CalendarActivity.class, LeadsActivity.class,
                LinksActivity.class, NotificationCenterActivity.class, SettingsActivity.class};
        // The order of sections must match the menu's row order, because entry i is expected to
        // start sections[i].
        for (int i = 0; i < sections.length; i++) {
            list.getChildAt(i).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(sections[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void theHelpCenterPagesThroughTheDownloadedTutorials() throws Exception {
        MediaLibraryActivity library = logIn(false);
        final HelpCenterActivity help = next(library, HelpCenterActivity.class);
        final ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages,
        // so this waits until page 0 exists.
        waitFor(() -> pager.getAdapter() != null && help.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0") != null);
        assertEquals(2, pager.getAdapter().getCount());
        HelpCenterFragment page = (HelpCenterFragment) help.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        assertNotNull(((ImageView) page.getView().findViewById(R.id.image)).getDrawable());
        // The second tutorial image has been saved to file storage even though only page 0 is on
        // screen.
        assertTrue(help.getFileStreamPath("help-2.png").exists());
    }
}
