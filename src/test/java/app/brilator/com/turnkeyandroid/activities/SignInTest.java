/*
 * Tests linking social accounts, both from LinkedAccountsActivity and from the share screen. Each
 * platform button starts a login activity whose WebView loads a page on the backend. signIn
 * fetches that page over HTTP, takes its first link as the callback, can swap the link's query,
 * and hands the link to the WebView's client. returnResult then feeds the login activity's result
 * back to the screen that started it. The tests check the toasts, the button tint through
 * toggledOn and the saved preferences. For Facebook they drive the SDK token path and the
 * business-page picker.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.webkit.WebView;
import android.widget.ImageView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.dialogs.BusinessPickerDialog;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    private static LinkedAccountsActivity linkedAccounts() throws Exception {
        logIn(false);
        // Clears earlier started activities, so next() finds the login screen that the coming
        // click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(LinkedAccountsActivity.class).setup().get();
    }

    /**
     * Follows the stand-in's sign-in page to its callback, as the login page's link does; under
     * Robolectric a WebView does not navigate, so the callback URL is handed to its client.
     */
    private static <T extends Activity> T signIn(Activity from, Class<T> type, String query) throws Exception {
        // The login screen is the next activity started from the given one, built through next().
        T login = next(from, type);
        WebView webView = (WebView) login.findViewById(R.id.login_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page.startsWith(backend.getApiUrl()));
        String callback;
        // The whole page is read as one token through the \A delimiter, and the first href in it
        // becomes the callback.
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(link.find());
            // With a query given, everything from the first ? is replaced. A callback ending in
            // ?a=1&b=2 with "state=s" becomes ?state=s, which the tests use to make a sign-in
            // fail.
            callback = query == null ? link.group(1) : link.group(1).replaceAll("\\?.*", "?" + query);
        }
        // If the client does not take over the URL, onPageFinished is called with it, as a WebView
        // would after loading it.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback)) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
        }
        return login;
    }

    private static void returnResult(Activity to, Activity login) {
        // Passes the login's own intent as the request, together with its result code and data, to
        // the starting activity's result handler.
        shadowOf(to).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static boolean toggledOn(LinkedAccountsActivity activity, int id) {
        // A button counts as on when its ImageView's filter equals a new SRC_ATOP filter in the
        // accent colour.
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        return new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) activity.findViewById(id)).getColorFilter());
    }

    @Test
    public void twitterSignsInThroughItsLoginPage() throws Exception {
        LinkedAccountsActivity linked = linkedAccounts();
        linked.findViewById(R.id.twitter_button).performClick();
        TwitterLoginActivity login = signIn(linked, TwitterLoginActivity.class, null);
        // The Twitter login screen finishes itself once it has handled the callback.
        assertTrue(login.isFinishing());
        returnResult(linked, login);
        waitFor(() -> "You are now logged in.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(toggledOn(linked, R.id.twitter_button));
        // A successful Twitter sign-in also stores an auth flag in the "twitter" preferences.
        assertTrue(linked.getSharedPreferences("twitter", Context.MODE_PRIVATE).getBoolean("auth", false));
    }

    @Test
    public void linkedInKeepsItsSignInAndAFailedOneTurnsTheToggleOff() throws Exception {
        LinkedAccountsActivity linked = linkedAccounts();
        linked.findViewById(R.id.linkedin_button).performClick();
        // The replaced query drops the callback's own parameters, so this LinkedIn sign-in fails
        // and the toggle stays off.
        LinkedInLoginActivity failed = signIn(linked, LinkedInLoginActivity.class, "state=s");
        returnResult(linked, failed);
        waitFor(() -> "Failed to log in.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!toggledOn(linked, R.id.linkedin_button));

        linked.findViewById(R.id.linkedin_button).performClick();
        LinkedInLoginActivity login = signIn(linked, LinkedInLoginActivity.class, null);
        returnResult(linked, login);
        waitFor(() -> "You are now logged in.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(toggledOn(linked, R.id.linkedin_button));

        // Signed in, so turning LinkedIn on again asks for no login.
        LinkedAccountsActivity again = Robolectric.buildActivity(LinkedAccountsActivity.class).setup().get();
        // The server status is set off so the click tries to turn LinkedIn on. Because the sign-in
        // is kept, no login screen is started.
        SocialPlatformsUtil.setServerPlatformStatus(again, SocialPlatformsUtil.LINKEDIN, false);
        again.findViewById(R.id.linkedin_button).performClick();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void pinterestLinksFromLinkedAccountsAndItsBoardPickerIsNoLoginResult() throws Exception {
        LinkedAccountsActivity linked = linkedAccounts();
        linked.findViewById(R.id.pinterest_button).performClick();
        returnResult(linked, signIn(linked, PinterestLoginActivity.class, "state=s"));
        waitFor(() -> "Failed to log in.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!toggledOn(linked, R.id.pinterest_button));

        linked.findViewById(R.id.pinterest_button).performClick();
        returnResult(linked, signIn(linked, PinterestLoginActivity.class, null));
        waitFor(() -> "You are now logged in.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful Pinterest sign-in, the board picker is started.
        PinboardActivity boards = next(linked, PinboardActivity.class);
        boards.exit(null);
        // Counts the toasts before the board picker's result comes back, so any toast that result
        // causes would show up.
        int toasts = ShadowToast.shownToastCount();
        returnResult(linked, boards);
        // Runs a second of looper time so a delayed toast would have appeared. The count stays the
        // same, so the picker's result is not taken as a login result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(toggledOn(linked, R.id.pinterest_button));
    }

    @Test
    public void signInPagesCarryTheSessionOfTheUserNowLoggedIn() throws Exception {
        // Section 5 is expected to be the settings screen, which holds the logout preference.
        SettingsActivity settings = (SettingsActivity) section(5);
        LinkedAccountsActivity linked = Robolectric.buildActivity(LinkedAccountsActivity.class).setup().get();
        // A Twitter login page is opened under the first user, before logging out.
        linked.findViewById(R.id.twitter_button).performClick();
        next(linked, TwitterLoginActivity.class);
        settings.getFragmentManager().executePendingTransactions();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        prefs.findPreference("logout_pref").performClick(prefs.getPreferenceScreen());
        waitFor(() -> !UserData.getInstance().isLoggedIn());

        logIn(false, "agent");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        linked = Robolectric.buildActivity(LinkedAccountsActivity.class).setup().get();
        SocialPlatformsUtil.setServerPlatformStatus(linked, SocialPlatformsUtil.TWITTER, false);
        // Each login page URL must end with the new session's token and user id, so no page
        // carries the session of the user logged in before.
        String session = "token=" + UserData.getInstance().getToken() + "&user_id=8";
        int[] buttons = {R.id.twitter_button, R.id.linkedin_button, R.id.pinterest_button};
        Class<?>[] pages = {TwitterLoginActivity.class, LinkedInLoginActivity.class, PinterestLoginActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            linked.findViewById(buttons[i]).performClick();
            // Each button opens its own login screen, in the same order as the pages array.
            Activity login = next(linked, pages[i].asSubclass(Activity.class));
            String page = shadowOf((WebView) login.findViewById(R.id.login_webview)).getLastLoadedUrl();
            assertTrue(page, page.endsWith(session));
        }
    }

    @Test
    public void pinterestAndInstagramSignInWhenSharing() throws Exception {
        // A Pinterest share for item 2 asks for a sign-in first.
        ShareActivity pinterest = ShareTest.openShare(2, R.id.pinterest_button);
        PinterestLoginActivity login = signIn(pinterest, PinterestLoginActivity.class, null);
        returnResult(pinterest, login);
        // Signed in, the board picker opens next.
        assertEquals(PinboardActivity.class.getName(), shadowOf(pinterest).getNextStartedActivity().getComponent().getClassName());

        LinkedAccountsActivity linked = Robolectric.buildActivity(LinkedAccountsActivity.class).setup().get();
        linked.findViewById(R.id.instagram_button).performClick();
        final InstagramLoginActivity instagram = signIn(linked, InstagramLoginActivity.class, null);
        waitFor(instagram::isFinishing);
        // The Instagram login finishes itself with RESULT_FIRST_USER and saves its auth data in
        // the "instagram" preferences.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(instagram).getResultCode());
        assertTrue(instagram.getSharedPreferences("instagram", Context.MODE_PRIVATE).getString("auth_data", null) != null);
        // The backend's received map for setplatformtoken must hold the Instagram id given here.
        assertEquals("42", received("setplatformtoken").get("instagramId"));
    }

    @Test
    public void facebookSignsInThroughTheSdkAndABusinessPageIsPicked() throws Exception {
        LinkedAccountsActivity linked = linkedAccounts();
        linked.findViewById(R.id.facebook_button).performClick();
        // Facebook sign-in goes through the SDK's own activity, not a WebView page.
        assertEquals(FacebookActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());

        // What the SDK hands back on success: the token, which goes to the backend.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "u1", null, null, null, null, new Date()));
        // Builds a FaceBookAuthority for the screen and calls setFacebookAuthToken from an
        // instance initializer, as the SDK's success callback would.
        new app.brilator.com.turnkeyandroid.social.auth.FaceBookAuthority(linked) {
            {
                setFacebookAuthToken("fb-token");
            }
        };
        waitFor(() -> received("setfacebooktoken") != null);
        assertEquals("fb-token", received("setfacebooktoken").get("accessToken"));

        // Already logged in, so shareScreen is used rather than openShare, which would log in
        // again.
        final ShareActivity share = ShareTest.shareScreen(1, R.id.facebook_business_button);
        waitFor(() -> share.getFragmentManager().findFragmentByTag("businessPicker") != null);
        DialogFragment picker = (DialogFragment) share.getFragmentManager().findFragmentByTag("businessPicker");
        share.getFragmentManager().executePendingTransactions();
        ((AppCompatSpinner) picker.getDialog().findViewById(R.id.business_picker)).setSelection(1);
        picker.getDialog().findViewById(R.id.ok_button).performClick();
        // Confirming saves the page as the Facebook default and sets it as the share screen's
        // endpoint.
        waitFor(() -> "p2".equals(SocialPlatformsUtil.getDefaultFacebookBusinessPageId(share)));
        assertEquals("p2", share.endpoint);

        // Made again by the system from its arguments, as after a rotation, the picker still has the pages.
        DialogFragment restored = (DialogFragment) android.app.Fragment.instantiate(share, BusinessPickerDialog.class.getName(), picker.getArguments());
        restored.show(share.getFragmentManager(), "restored");
        share.getFragmentManager().executePendingTransactions();
        restored.getDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> "p1".equals(share.endpoint));
    }
}
