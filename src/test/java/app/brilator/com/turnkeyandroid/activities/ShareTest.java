/*
 * Drives the share screen under Robolectric, logged in against the test backend. openShare and
 * shareScreen build a ShareActivity for one item and one platform button, and backendPosts reads
 * back the posts the backend now holds. The tests type captions, choose now or later, press share,
 * and then check the compliance rows, the toast, the snackbar or the started intent. They also
 * compare the backend's newest post with what was entered. Several tests call backend.load()
 * partway through so that the next request is refused, which lets an error path run right after a
 * success. logIn, waitFor, next and backend are inherited from AppTestBase.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.PlatformFragment;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    /**
     * Logs in and opens the share screen for an item and platform, as the item's share sheet does.
     */
    static ShareActivity openShare(int itemId, int platform) throws Exception {
        // Gives the screen a session; callers that are already logged in, such as the Facebook
        // test in SignInTest, call shareScreen directly instead.
        logIn(false);
        return shareScreen(itemId, platform);
    }

    /**
     * The share screen for an item and platform, opened by the logged-in app.
     */
    static ShareActivity shareScreen(int itemId, int platform) throws Exception {
        // Forgets activities started earlier, so a later getNextStartedActivity sees only what
        // this screen starts, such as the store page in the Instagram test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Item item = null;
        // Keeps the last item whose id matches; if none matches, item stays null and the intent
        // carries a null extra.
        for (Item candidate : MediaItems.getItems()) {
            item = candidate.id == itemId ? candidate : item;
        }
        // Only create() runs here, so onCreate can finish the activity before start is called.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("item", item).putExtra("platform", platform)).create();
        final ShareActivity share = controller.get();
        // An activity that finishes in onCreate is not started.
        if (!share.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            // The preview title is filled only after the item's share data has loaded, so
            // returning earlier would leave tests reading empty views.
            waitFor(() -> ((TextView) share.findViewById(R.id.preview_title)).length() > 0);
        }
        return share;
    }

    /**
     * The posts the backend holds now, as the app reads them.
     */
    static List<app.brilator.com.turnkeyandroid.models.Post> backendPosts() throws Exception {
        final List<app.brilator.com.turnkeyandroid.models.Post> posts = new ArrayList<>();
        // A one-element array lets the callback set a flag that the lambda below reads. Both
        // callbacks set it, so the wait ends on failure too, and a failure returns an empty list.
        final boolean[] done = {false};
        UserData userData = UserData.getInstance();
        MediaService.getPosts(userData.getToken(), userData.getUserId(), new HttpCallback() {
            @Override
            public void success(String result) {
                // The response is parsed as a Posts object, and only its data list is kept.
                posts.addAll(new Gson().fromJson(result, Posts.class).data);
                done[0] = true;
            }

            @Override
            public void failure(String result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return posts;
    }

    private static String text(ShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    @Test
    public void typingIsCheckedAgainstTheKeywordsAndTwitterCountsWhatIsLeft() throws Exception {
        // Item 1 with the Twitter button gives the preview title checked below.
        ShareActivity share = openShare(1, R.id.twitter_button);
        assertEquals("Share on Twitter", text(share, R.id.title));
        assertEquals("Open house this weekend", text(share, R.id.preview_title));
        EditText content = (EditText) share.findViewById(R.id.post_content);
        LinearLayout compliance = (LinearLayout) share.findViewById(R.id.compliance_layout);

        // One word that needs care gives five compliance rows, with the warning at index 3. It
        // also colours the word yellow, and share stays enabled. The counter then reads 127 after
        // these 13 typed characters.
        content.setText("A cheap house");
        assertEquals(5, compliance.getChildCount());
        assertEquals("cheap needs care", ((TextView) compliance.getChildAt(3)).getText().toString());
        assertEquals(Color.YELLOW, content.getText().getSpans(0, content.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue(share.findViewById(R.id.share).isEnabled());
        assertEquals("127 characters left", text(share, R.id.remaining_characters));

        // A forbidden word next to a cautioned one gives seven rows, and the forbidden one alone
        // disables share.
        content.setText("A guaranteed sale, cheap");
        assertEquals(7, compliance.getChildCount());
        assertEquals("guaranteed is not allowed", ((TextView) compliance.getChildAt(3)).getText().toString());
        assertFalse(share.findViewById(R.id.share).isEnabled());

        // Editing the Editable in place, rather than calling setText, must also re-run the check.
        // With no flagged words, three rows remain, every colour span is removed and share is
        // enabled again.
        content.getText().replace(0, content.length(), "A fine house");
        assertEquals(3, compliance.getChildCount());
        assertEquals(0, ((Spanned) content.getText()).getSpans(0, content.length(), ForegroundColorSpan.class).length);
        assertTrue(share.findViewById(R.id.share).isEnabled());
    }

    @Test
    public void sharingNowPostsAndClosesAndAFailureIsShown() throws Exception {
        final ShareActivity share = openShare(3, R.id.linkedin_button);
        assertEquals("Market report", text(share, R.id.preview_title));
        ((EditText) share.findViewById(R.id.post_content)).setText("Market news");
        share.findViewById(R.id.now_radio).performClick();
        assertEquals(share.getString(R.string.post_immediatly), text(share, R.id.schedule_description));
        // The null argument stands for the clicked view, which share does not need here.
        share.share(null);
        // The screen closes itself only after the backend accepts the post.
        waitFor(share::isFinishing);
        assertEquals(share.getString(R.string.now_response), ShadowToast.getTextOfLatestToast());
        List<app.brilator.com.turnkeyandroid.models.Post> posts = backendPosts();
        // The newest post is the last one in the list, and it carries the platform name and the
        // typed caption.
        assertEquals("LinkedIn", posts.get(posts.size() - 1).platform_name);
        assertEquals("Market news", posts.get(posts.size() - 1).caption);

        final ShareActivity again = openShare(3, R.id.linkedin_button);
        ((EditText) again.findViewById(R.id.post_content)).setText("Market news");
        // With the backend reset, the second share is refused, shown in a snackbar, and the screen
        // stays open.
        backend.load();
        again.share(null);
        waitFor(() -> again.findViewById(R.id.snackbar_text) != null);
        assertEquals(again.getString(R.string.unknown_share_error), text(again, R.id.snackbar_text));
        assertFalse(again.isFinishing());
    }

    @Test
    public void laterAsksForADateThenATimeAndRefusesThePast() throws Exception {
        ShareActivity share = openShare(1, R.id.facebook_button);
        ((EditText) share.findViewById(R.id.post_content)).setText("See you there");
        share.findViewById(R.id.later_radio).performClick();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Choosing later opens the date picker first; confirming a date then opens the time
        // picker.
        DatePickerDialog date = (DatePickerDialog) dialog(share, "datePicker");
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) dialog(share, "timePicker");
        time.updateTime(18, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // Picking 18:30 is shown in 12-hour form, as 6:30 PM.
        assertTrue(text(share, R.id.schedule_description).endsWith(" at 6:30 PM"));

        share.share(null);
        waitFor(share::isFinishing);
        assertEquals(share.getString(R.string.later_response), ShadowToast.getTextOfLatestToast());
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        tomorrow.set(Calendar.MINUTE, 30);
        // The backend stores the chosen local time in UTC with seconds set to 00. For example,
        // 18:30 tomorrow in a UTC+2 zone is expected as 16:30 on the same day.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        List<app.brilator.com.turnkeyandroid.models.Post> posts = backendPosts();
        assertEquals(utc.format(tomorrow.getTime()), posts.get(posts.size() - 1).date_time);

        final ShareActivity past = openShare(1, R.id.facebook_button);
        past.findViewById(R.id.later_radio).performClick();
        DatePickerDialog today = (DatePickerDialog) dialog(past, "datePicker");
        // The date picker is confirmed unchanged, so the date stays today.
        today.onClick(today, DialogInterface.BUTTON_POSITIVE);
        time = (TimePickerDialog) dialog(past, "timePicker");
        // The picker starts at the hour of the day.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), time.onSaveInstanceState().getInt("hour"));
        // Midnight today is already past, so confirming it gives the no_past snackbar.
        time.updateTime(0, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> past.findViewById(R.id.snackbar_text) != null);
        assertEquals(past.getString(R.string.no_past), text(past, R.id.snackbar_text));
    }

    @Test
    public void aPinterestPreviewImageArrivingAfterTheScreenClosedIsDropped() throws Exception {
        ShareActivity share = openShare(2, R.id.pinterest_button);
        // The platform fragment is looked up through the support fragment manager, not the
        // framework one.
        PlatformFragment fragment = (PlatformFragment) share.getSupportFragmentManager().findFragmentById(R.id.platform_fragment);
        ImageView image = new ImageView(share);
        // The backend holds the image until the screen is gone.
        synchronized (backend) {
            // The image URL is built from the API URL by swapping its path for a file path on the
            // same server.
            fragment.roundImage(backend.getApiUrl().replace("/Api/Mobile/", "/files/open-house.png"), image);
            // The activity is destroyed while the lock is still held, so the image request cannot
            // finish before the screen is gone.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(share);
        }
        // This waits half a second of real time for the held response to arrive and be dropped.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(image.getDrawable());
    }

    @Test
    public void theSuggestedTextPopupOpensTheSuggestion() throws Exception {
        ShareActivity share = openShare(2, R.id.facebook_button);
        // Tapping the popup's content opens the suggestion dialog, which next() returns.
        share.popup.getContentView().performClick();
        SuggestedTextListDialog suggestion = next(share, SuggestedTextListDialog.class);
        assertEquals("A kitchen worth coming home to.", ((TextView) suggestion.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void instagramGetsTheDownloadedImageOrTheStorePage() throws Exception {
        ShareActivity withoutApp = openShare(1, R.id.instagram_button);
        // Without the Instagram package installed, the screen finishes at once and opens the
        // market page for the app.
        assertTrue(withoutApp.isFinishing());
        assertEquals("market://details?id=com.instagram.android",
                shadowOf(withoutApp).getNextStartedActivity().getData().toString());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registers the package with Robolectric's package manager, so the second screen finds
        // Instagram installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        final ShareActivity share = openShare(1, R.id.instagram_button);
        share.share(null);
        // The share runs in the background, so this waits until the chooser is started.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        // The stream URI points to the downloaded image file, which must not be empty.
        File image = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);

        // An image that can't be written is reported, and coming back claims no share.
        assertTrue(image.delete() && image.mkdir());
        share.share(null);
        waitFor(() -> share.findViewById(R.id.snackbar_text) != null);
        assertEquals(share.getString(R.string.unknown_share_error), text(share, R.id.snackbar_text));
        // This flag must stay false so that returning to the screen is not taken as a finished
        // share.
        assertFalse(share.openingInstagram);
    }

    @Test
    public void aFailedLoadOfTheShareDataIsShown() throws Exception {
        logIn(false);
        // The backend starts afresh, so the session's token is refused.
        backend.load();
        // setup() runs the whole lifecycle at once, unlike shareScreen, because here the load is
        // expected to fail.
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("item", MediaItems.getItems().get(0)).putExtra("platform", R.id.facebook_button)).setup().get();
        waitFor(() -> share.findViewById(R.id.snackbar_text) != null);
        assertEquals(share.getString(R.string.service_timeout), text(share, R.id.snackbar_text));
        // The latest dialog is closed once the failure is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Finds the dialog of the framework DialogFragment shown under a tag.
     */
    private static android.app.Dialog dialog(ShareActivity share, String tag) throws Exception {
        // Idles the main looper so that posted work runs, then executes pending transactions so
        // that the fragment shown by tag is attached and its dialog exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) share.getFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }
}
