package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.LinkedInLoginActivity;

import java.util.concurrent.TimeUnit;

/**
 * Platform authority that keeps LinkedIn auth data in the local preferences.
 */
public class LinkedInAuthority extends PlatformAuthority {

    /**
     * This preferences file name is "linkedIn" with a capital I, which differs from the "linkedin"
     * key in SocialPlatformsUtil. The two files are separate.
     */
    public final static String LINKED_IN = "linkedIn";

    public LinkedInAuthority(Activity activity) {
        super(activity);
    }

    public LinkedInAuthority(Context context) {
        super(context);
    }

    /**
     * Query the local preferences for the platform, and return true if it should log in; false if
     * log in would be unnecessary.
     *
     * @return True if there is no auth data or it expired more than a day ago.
     */
    @Override
    boolean shouldAuthenticate() {
        boolean shouldAuthenticate = !hasAuthData(activity);

        if (!shouldAuthenticate) {
            SharedPreferences prefs = activity.getSharedPreferences(LINKED_IN, Context.MODE_PRIVATE);
            // A missing "expires" defaults to now, so the stored data counts as valid. It is
            // treated as expired only after it is more than 24 hours in the past.
            long expires = prefs.getLong("expires", System.currentTimeMillis());
            shouldAuthenticate = (System.currentTimeMillis() - expires) > TimeUnit.DAYS.toMillis(1);
        }

        return shouldAuthenticate;
    }

    /**
     * If there is data required for posting to the social platform, return that data.
     *
     * @return The String used for persisting authentication data for the user on platform.
     */
    @Override
    String getAuthData() {
        return getAuthData(activity);
    }

    /**
     * The ID of the platform
     *
     * @return An integer for identifying the platform.
     */
    @Override
    int getId() {
        return R.id.linkedin_button;
    }

    /**
     * Begin authenticating with LinkedIn.
     */
    @Override
    void beginAuthenticating() {
        // Just start the activity.
        Intent intent = new Intent(activity, LinkedInLoginActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Handle the result of the login activity.
     *
     * @param requestCode Request code as desribed in startActivityForResult.
     * @param resultCode  Result code as described in startActivityForResult.
     * @param data        Results intent returned as described by the result.
     */
    @Override
    void handleResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_FIRST_USER counts as a successful login.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            sendNotification("You are now logged in.", true, R.id.linkedin_button);
        } else {
            sendNotification("Failed to log in.", false, R.id.linkedin_button);
        }
    }

    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in
     * again.
     */
    @Override
    public void logout() {
        // Uses context, which is null for instances built with an Activity.
        context.getSharedPreferences(LINKED_IN, Context.MODE_PRIVATE).edit().putString("auth_data", null).commit();
    }

    private boolean hasAuthData(Context context) {
        return context.getSharedPreferences(LINKED_IN, Context.MODE_PRIVATE).getString("auth_data", null) != null;
    }

    private String getAuthData(Context context) {
        return context.getSharedPreferences(LINKED_IN, Context.MODE_PRIVATE).getString("auth_data", null);
    }
}
