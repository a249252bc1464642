package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.InstagramLoginActivity;

import java.util.concurrent.TimeUnit;

public class InstagramAuthority extends PlatformAuthority {

    public final static String INSTAGRAM = "instagram";

    public InstagramAuthority(Activity activity) {
        super(activity);
    }

    public InstagramAuthority(Context context) {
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
        // Both reads use activity. An instance built with the Context constructor throws
        // NullPointerException here.
        boolean shouldAuthenticate = !hasAuthData(activity);

        if (!shouldAuthenticate) {
            SharedPreferences prefs = activity.getSharedPreferences(INSTAGRAM, Context.MODE_PRIVATE);
            // A missing "expires" defaults to now, which makes the difference 0, so the stored
            // auth data counts as valid.
            long expires = prefs.getLong("expires", System.currentTimeMillis());
            // Auth stays valid until one day past "expires". For example, an expires value 2 days
            // ago forces a login.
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
        return R.id.instagram_button;
    }

    /**
     * Begin authenticating with Instagram.
     */
    @Override
    void beginAuthenticating() {
        // Just start the activity.
        Intent intent = new Intent(activity, InstagramLoginActivity.class);
        // Request code 1 is shared with the other platform logins. handleResult ignores
        // requestCode, so the routing relies on currentlyAuthenticating.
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
        // Success is Activity.RESULT_FIRST_USER, not Activity.RESULT_OK. The login activity must
        // return it.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            sendNotification("You are now logged in.", true, R.id.instagram_button);
        } else {
            sendNotification("Failed to log in.", false, R.id.instagram_button);
        }
    }

    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in
     * again.
     */
    @Override
    public void logout() {
        // logout uses context, but shouldAuthenticate reads through activity. This works only for
        // an instance built with the Context constructor. Writing null removes "auth_data", which
        // makes hasAuthData false.
        context.getSharedPreferences("instagram", Context.MODE_PRIVATE)
                .edit().putString("auth_data", null).commit();
    }

    private boolean hasAuthData(Context context) {
        return context.getSharedPreferences(INSTAGRAM, Context.MODE_PRIVATE)
                .getString("auth_data", null) != null;
    }

    private String getAuthData(Context context) {
        return context.getSharedPreferences(INSTAGRAM, Context.MODE_PRIVATE)
                .getString("auth_data", null);
    }


}
