package app.brilator.com.turnkeyandroid;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.SplashScreen;

import com.iangclifton.android.floatlabel.FloatLabel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        SplashScreen splash = launch();
        waitFor(() -> splash.findViewById(R.id.username).getVisibility() == View.VISIBLE);
        assertEquals("Username", ((FloatLabel) splash.findViewById(R.id.username)).getEditText().getHint().toString());
        assertEquals("Remember me", ((CheckBox) splash.findViewById(R.id.checkBox)).getText().toString());
        assertEquals("Forgot login?", ((TextView) splash.findViewById(R.id.forgot_login)).getText().toString());
    }
}
