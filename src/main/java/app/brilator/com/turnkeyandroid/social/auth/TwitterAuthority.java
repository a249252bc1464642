package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.activities.TwitterLoginActivity;

/**
 * Authority that stores a boolean (auth). If true, the platform is logged in; if false, it
 * is not.
 * <p/>
 * Used to spawn a log in dialog for Twitter Authentication.
 */
public class TwitterAuthority extends PlatformAuthority {


    public TwitterAuthority(Activity activity) {
        super(activity);
    }

    public TwitterAuthority(Context context) {
        super(context);
    }

    /**
     * Query the local preferences for the platform, and return true if it should log in; false if
     * log in would be unnecessary.
     *
     * @return True if the preferences do not mark the platform as logged in.
     */
    @Override
    boolean shouldAuthenticate() {
        // There is no expiry check, so the "auth" flag alone decides whether a login is needed.
        return !activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).
                getBoolean("auth", false);
    }


    /**
     * Twitter needs no extra data for posting.
     *
     * @return Always null.
     */
    @Override
    public String getAuthData() {
        return null;
    }


    /**
     * ID of this
     *
     * @return The ID of this platform authority.
     */
    @Override
    int getId() {
        return R.id.twitter_button;
    }


    /**
     * Begin authenticating with Twitter.
     */
    @Override
    void beginAuthenticating() {
        Intent intent = new Intent(activity, TwitterLoginActivity.class);
        activity.startActivityForResult(intent, 1);
    }


    /**
     * Response to the Twitter Login Activity.
     *
     * @param requestCode Request code as desribed in startActivityForResult.
     * @param resultCode  Result code as described in startActivityForResult.
     * @param data        Results intent returned as described by the result.
     */
    @Override
    void handleResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_FIRST_USER counts as success. Setting the "auth" flag is left to the login
        // activity.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            sendNotification("You are now logged in.", true, R.id.twitter_button);
        } else {
            sendNotification("Failed to log in.", false, R.id.twitter_button);
        }
    }


    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in
     * again.
     */
    @Override
    public void logout() {
        // Writes through context while shouldAuthenticate reads through activity. Both refer to
        // the same "twitter" preferences file.
        context.getSharedPreferences("twitter", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("auth", false)
                .commit();
    }
}
