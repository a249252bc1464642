/*
 * Starts the app from its launcher screen against the backend from AppTestBase, waits until the
 * login form is showing, and prints the backend URL, the first activity's name and the text of
 * every visible view. print walks the view tree depth first.
 */
package app.brilator.com.turnkeyandroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.activities.SplashScreen;

import org.junit.Test;

/**
 * The README's start command: the app started as a phone's launcher starts it, against the backend
 * stand-in, printing what its first screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + backend.getApiUrl());
        final SplashScreen splash = launch();
        // The forgot-login link becoming visible marks the point where the splash screen has
        // reached its login form.
        waitFor(() -> splash.findViewById(R.id.forgot_login).getVisibility() == View.VISIBLE);
        System.out.println("First screen: " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked before TextView because it is a subclass of it, and fields print
        // their hint rather than their text.
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getHint());
        } else if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
