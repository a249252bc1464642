package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.PinboardActivity;
import app.brilator.com.turnkeyandroid.activities.PinterestLoginActivity;

import java.util.concurrent.TimeUnit;

/**
 * Pinterest authority.
 */
public class PinterestAuthority extends PlatformAuthority {

    /**
     * Social platform key name.
     */
    public final static String PINTEREST_KEY = "pinterest";

    public PinterestAuthority(Activity activity) {
        super(activity);
    }

    public PinterestAuthority(Context context) {
        super(context);
    }

    /**
     * Query the local preferences for the platform, and return true if it should log in; false if
     * log in would be unnecessary.
     *
     * @return True if the preferences do not mark us as logged in, or the login expired more than
     * a day ago.
     */
    @Override
    boolean shouldAuthenticate() {
        boolean shouldAuthenticate = false;
        SharedPreferences preferences =
                activity.getSharedPreferences(PINTEREST_KEY, Context.MODE_PRIVATE);
        // Logged in means the "auth" boolean, not stored data, and a missing flag means a login is
        // needed.
        if (!preferences.getBoolean("auth", false)) {
            shouldAuthenticate = true;
        }

        if (!shouldAuthenticate) {
            // A missing "expires" counts as now, so an "auth" flag with no expiry is treated as
            // valid.
            long expires = preferences.getLong("expires", System.currentTimeMillis());
            shouldAuthenticate = (System.currentTimeMillis() - expires) > TimeUnit.DAYS.toMillis(1);
        }
        return shouldAuthenticate;
    }

    /**
     * Pinterest needs no extra data for posting.
     *
     * @return Always null.
     */
    @Override
    public String getAuthData() {
        return null;
    }

    /**
     * The ID of the platform.
     *
     * @return An integer for identifying the platform.
     */
    @Override
    int getId() {
        return R.id.pinterest_button;
    }

    /**
     * Begin authenticating with Pinterest.
     */
    @Override
    void beginAuthenticating() {
        Intent intent = new Intent(activity, PinterestLoginActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Handle the result of the authoring platform login.
     *
     * @param requestCode Request code as desribed in startActivityForResult.
     * @param resultCode  Result code as described in startActivityForResult.
     * @param data        Results intent returned as described by the result.
     */
    @Override
    void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_FIRST_USER) {
            sendNotification("You are now logged in.", true, R.id.pinterest_button);
            // After a successful login the board picker opens with the same request code 1. Its
            // result always carries PinboardActivity.RESULT_CODE, which the screens hand to the
            // board selection, not here.
            activity.startActivityForResult(new Intent(activity, PinboardActivity.class), 1);
        } else {
            sendNotification("Failed to log in.", false, R.id.pinterest_button);
        }
    }


    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in).
     */
    @Override
    public void logout() {
        // Only clears the flag and leaves "expires" in place. Needs a non-null context, which only
        // the Context constructor sets.
        context.getSharedPreferences(PINTEREST_KEY, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("auth", false)
                .commit();
    }
}
