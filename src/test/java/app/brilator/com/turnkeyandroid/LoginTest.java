/*
 * Robolectric tests of the login screen: launch it from the launcher intent, log in with good,
 * wrong or missing credentials, then renew the app's singletons with newProcess to check what the
 * remember-me box and stored preferences change on the next start.
 */
package app.brilator.com.turnkeyandroid;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.MediaLibraryActivity;
import app.brilator.com.turnkeyandroid.activities.SplashScreen;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.iangclifton.android.floatlabel.FloatLabel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        SplashScreen splash = launch();
        // The form's views may become visible only after the start has run on the looper, so the
        // test waits for them.
        waitFor(() -> splash.findViewById(R.id.username).getVisibility() == View.VISIBLE);
        assertEquals("Username", ((FloatLabel) splash.findViewById(R.id.username)).getEditText().getHint().toString());
        assertEquals("Password", ((FloatLabel) splash.findViewById(R.id.password)).getEditText().getHint().toString());
        assertEquals("Remember me", ((CheckBox) splash.findViewById(R.id.checkBox)).getText().toString());
        assertEquals("Forgot login?", ((TextView) splash.findViewById(R.id.forgot_login)).getText().toString());
    }

    @Test
    public void goodCredentialsOpenTheLibraryAndRememberMeSkipsTheFormNextTime() throws Exception {
        logIn(true);
        assertTrue(UserData.getInstance().isLoggedIn());
        // Only the user name is remembered, never the password.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("staff", prefs.getString("username", null));
        assertNull(prefs.getString("password", null));

        // newProcess drops the singletons but keeps preferences, so the second launch sees only
        // the stored user name and still goes straight to the library, finishing the splash.
        newProcess();
        SplashScreen splash = launch();
        waitFor(splash::isFinishing);
        assertEquals(MediaLibraryActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutRememberMeTheNextStartShowsTheForm() throws Exception {
        logIn(false);
        newProcess();
        SplashScreen splash = launch();
        // Without remember me, the next start shows its login button and the splash stays open.
        waitFor(() -> splash.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() throws Exception {
        SplashScreen splash = launch();
        waitFor(() -> splash.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        // Both fields are empty here, so the tap is refused at once, with no looper run, by the
        // field validation toast.
        splash.findViewById(R.id.more).performClick();
        assertEquals(splash.getString(R.string.field_validation), ShadowToast.getTextOfLatestToast());

        ((FloatLabel) splash.findViewById(R.id.username)).getEditText().setText("staff");
        ((FloatLabel) splash.findViewById(R.id.password)).getEditText().setText("wrong");
        ((CheckBox) splash.findViewById(R.id.checkBox)).setChecked(true);
        splash.findViewById(R.id.more).performClick();
        // The wrong password is only known from the backend's answer, so waitFor runs the looper
        // until its toast shows, and no token is kept.
        waitFor(() -> splash.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());
        assertNull(UserData.getInstance().getToken());

        // Remember me unchecked forgets the user name stored with the attempt.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // The attempt with remember me checked stored the user name even though the login failed.
        assertEquals("staff", prefs.getString("username", null));
        ((CheckBox) splash.findViewById(R.id.checkBox)).setChecked(false);
        // Unchecking takes effect at once, with no login tap and no looper run.
        assertNull(prefs.getString("username", null));
    }

    @Test
    public void forgotLoginShowsTheSupportDialog() throws Exception {
        SplashScreen splash = launch();
        waitFor(() -> splash.findViewById(R.id.forgot_login).getVisibility() == View.VISIBLE);
        // The dialog's message is read from the platform's android.R.id.message view.
        splash.findViewById(R.id.forgot_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.customer_support),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
