/*
 * Tests the settings screen: the push notification switch, the two message preferences, the stats
 * and version lines, the screens each entry opens, and logging out. openSettings reaches the
 * screen through the navigation menu and finds its PreferenceFragment. click presses one
 * preference and reports which activity it started. received looks up what the backend got for a
 * call name, so the tests can wait on it and read its parameters.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.storage.UserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private SettingsActivity settings;
    private PreferenceFragment prefs;

    private void openSettings() throws Exception {
        // Settings is the sixth menu entry, index 5.
        Activity activity = section(5);
        settings = (SettingsActivity) activity;
        settings.getFragmentManager().executePendingTransactions();
        prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        // Clears earlier started activities so that click sees only the one its own preference
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private String click(String key) {
        Preference preference = prefs.findPreference(key);
        // The preference is clicked through its screen, as a tap would do.
        preference.performClick(prefs.getPreferenceScreen());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Returns null when the preference started no activity.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void pushNotificationsOffAndOnAndTheMessages() throws Exception {
        openSettings();
        assertEquals("Settings", ((android.widget.TextView) settings.findViewById(R.id.title)).getText().toString());
        // The first click sends the off call and the second sends the on call, each as its own
        // backend request.
        click("checkboxPref");
        waitFor(() -> received("setpushnotificationsoff") != null);
        click("checkboxPref");
        waitFor(() -> received("setpushnotificationson") != null);

        Preference problem = prefs.findPreference("report_problem");
        // A blank message is refused: the listener returns false, which keeps the preference
        // unchanged, and a toast asks for a value.
        assertFalse(problem.getOnPreferenceChangeListener().onPreferenceChange(problem, " "));
        assertEquals(settings.getString(R.string.add_value), ShadowToast.getTextOfLatestToast());
        assertTrue(problem.getOnPreferenceChangeListener().onPreferenceChange(problem, "The app is slow"));
        waitFor(() -> received("submitmessage") != null);
        // The typed text is sent as the message parameter.
        assertEquals("The app is slow", received("submitmessage").get("message"));
        Preference feedback = prefs.findPreference("give_feedback");
        assertTrue(feedback.getOnPreferenceChangeListener().onPreferenceChange(feedback, "Nice"));
        // Feedback uses the same call and is told apart by its message_type.
        waitFor(() -> "feedback".equals(received("submitmessage").get("message_type")));
    }

    @Test
    public void statsVersionAndTheScreensItOpens() throws Exception {
        openSettings();
        // The profile title is filled in only once the stats reply arrives, so the test waits for
        // it.
        waitFor(() -> "0 favorites, 3 shares, 1 scheduled".equals(String.valueOf(prefs.findPreference("profile").getTitle())));
        assertEquals("Version 5.0.0 | API 3", prefs.findPreference("version_pref").getTitle().toString());
        // This preference's key comes from a string resource rather than a literal.
        assertEquals(NotificationCenterActivity.class.getName(), click(settings.getString(R.string.manage_notifications)));
        assertEquals(HelpCenterActivity.class.getName(), click("helpCenter"));
        assertEquals(LinkedAccountsActivity.class.getName(), click("linked_accounts"));

        Preference privacy = prefs.findPreference("privacy_pref");
        privacy.performClick(prefs.getPreferenceScreen());
        final TextActivity policy = next(settings, TextActivity.class);
        final WebView web = (WebView) policy.findViewById(R.id.preview_web_view);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The policy text is shown as HTML, with its line break turned into a br tag.
        assertEquals("<body>We keep your data private.<br/>We never sell it.</body>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(settings.getString(R.string.privacy_policy), ((android.widget.TextView) policy.findViewById(R.id.title)).getText().toString());
        policy.findViewById(R.id.menu_button).performClick();
        // The menu button on this screen closes it.
        assertTrue(policy.isFinishing());
        prefs.findPreference("terms_pref").performClick(prefs.getPreferenceScreen());
        final TextActivity terms = next(settings, TextActivity.class);
        final WebView termsWeb = (WebView) terms.findViewById(R.id.preview_web_view);
        waitFor(() -> shadowOf(termsWeb).getLastLoadDataWithBaseURL() != null);
        // The terms page goes through the same TextActivity with its own text.
        assertTrue(shadowOf(termsWeb).getLastLoadDataWithBaseURL().data.startsWith("<body>Use the library"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        openSettings();
        prefs.findPreference("logout_pref").performClick(prefs.getPreferenceScreen());
        // The splash screen is started only after logout's work, so the test waits for it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SplashScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserData.getInstance().isLoggedIn());
        // Logging out also turns push notifications off on the backend.
        assertTrue(received("setpushnotificationsoff") != null);
    }
}
