/*
 * Tests the Pinterest board picker. The first test checks that the new-board suggestions survive
 * recreation from saved state. The second follows the full round trip from the share screen:
 * boards are picked or created, names are checked against the naming rules, the boards come back
 * as endpoints and are then posted. list forces the picker's RecyclerView to lay out so its rows
 * can be read, and ShareTest supplies the share screen and the backend's post list.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Post;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinterestBoardsTest extends AppTestBase {

    private static RecyclerView list(PinboardActivity activity) {
        // Runs any pending fragment change first, so the list found belongs to the fragment now
        // showing.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Exact 1000 by 2000 specs give the RecyclerView a size, and without a size it creates no
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void theNewBoardSuggestionsOutliveARecreatedScreen() throws Exception {
        logIn(false);
        ActivityController<PinboardActivity> controller = Robolectric.buildActivity(PinboardActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.list) != null);
        // Switches to the new-board form, which shows the suggestions.
        controller.get().newBoard(null);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Made again by the system after a rotation, from the state it saved.
        Bundle state = new Bundle();
        // The saved Bundle stands for what the system keeps across a rotation, and the first
        // activity is then torn down fully.
        controller.saveInstanceState(state).pause().stop().destroy();
        final PinboardActivity again = Robolectric.buildActivity(PinboardActivity.class).setup(state).get();
        // The rebuilt screen shows the suggestions at once, so the form's state came back from the
        // Bundle.
        assertEquals("Market news", ((TextView) list(again).getChildAt(0)).getText().toString());
        // The fragment tagged existing is found again after the rebuild.
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("existing") != null);
    }

    @Test
    public void pickedAndNewBoardsGoBackToTheShareScreenAndBecomeItsEndpoints() throws Exception {
        logIn(false);
        // Signed in to Pinterest before, as PinterestLoginActivity records it.
        getApplication().getSharedPreferences("pinterest", Context.MODE_PRIVATE).edit().putBoolean("auth", true)
                .putLong("expires", System.currentTimeMillis()).commit();
        final ShareActivity share = ShareTest.shareScreen(2, R.id.pinterest_button);
        final PinboardActivity boards = next(share, PinboardActivity.class);
        waitFor(() -> boards.findViewById(R.id.list) != null);
        RecyclerView existing = list(boards);
        // The backend gives two existing boards, with Kitchens first.
        assertEquals(2, existing.getChildCount());
        CheckedTextView kitchens = (CheckedTextView) existing.getChildAt(0);
        assertEquals("Kitchens", kitchens.getText().toString());
        kitchens.performClick();
        // Clicking a row checks it, which picks that board.
        assertTrue(kitchens.isChecked());

        boards.newBoard(null);
        RecyclerView suggestions = list(boards);
        assertEquals("Market news", ((TextView) suggestions.getChildAt(0)).getText().toString());
        EditText name = (EditText) boards.findViewById(R.id.name);
        name.setText("");
        // An empty name is refused with a toast, and no board is added.
        boards.createBoard(null);
        assertEquals(boards.getString(R.string.missing_board_name), ShadowToast.getTextOfLatestToast());
        name.setText("Guaranteed homes");
        boards.createBoard(null);
        // A name holding a restricted word is refused with the noncompliant message.
        assertEquals(boards.getString(R.string.noncompliant_board_name), ShadowToast.getTextOfLatestToast());
        // Tapping a suggestion copies it into the name field.
        suggestions.getChildAt(0).performClick();
        assertEquals("Market news", name.getText().toString());
        boards.createBoard(null);
        // The created board joins the two existing ones as a third row.
        assertEquals(3, list(boards).getChildCount());

        boards.exit(null);
        assertEquals(PinboardActivity.RESULT_CODE, shadowOf(boards).getResultCode());
        Intent result = shadowOf(boards).getResultIntent();
        // A picked board goes back as its id, and a board still to be made goes as an object whose
        // create key holds its name, picked boards first.
        assertEquals("[\"b1\",{\"create\":\"Market news\"}]", new JSONObject(result.getStringExtra("boards")).getJSONArray("ids").toString());
        // Delivers the picker's result to the share screen as the system would on return.
        shadowOf(share).receiveResult(new Intent(share, PinboardActivity.class), PinboardActivity.RESULT_CODE, result);

        LinearLayout listed = (LinearLayout) share.findViewById(R.id.boards_layout);
        // Both chosen boards now appear among the share screen's rows, at positions 3 and 5.
        assertEquals(7, listed.getChildCount());
        assertEquals("Kitchens", ((TextView) ((LinearLayout) listed.getChildAt(3)).getChildAt(0)).getText().toString());
        assertEquals("Market news", ((TextView) ((LinearLayout) listed.getChildAt(5)).getChildAt(0)).getText().toString());

        int before = ShareTest.backendPosts().size();
        ((EditText) share.findViewById(R.id.post_content)).setText("Kitchen ideas");
        share.share(null);
        waitFor(share::isFinishing);
        List<Post> posts = ShareTest.backendPosts();
        // Sharing adds two posts on the backend, and the last of them is for Pinterest.
        assertEquals(before + 2, posts.size());
        assertEquals("Pinterest", posts.get(posts.size() - 1).platform_name);
    }

    private static android.app.Application getApplication() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
