package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Platform authority used as superclass for implementing overrides.
 * <p/>
 * Provides a notification callback for interfaces interested in the performance of the
 * authentication.
 */
public abstract class PlatformAuthority {
    /**
     * Notification type of the broadcast receiver callback (for UI managers).
     */
    public final static String SOCIAL_AUTH_NOTIFICATION = "social.auth.notification";

    /**
     * Only one of context and activity is set, depending on the constructor used. Subclasses that
     * dereference the other one fail with NullPointerException.
     */
    protected Context context;
    protected Activity activity;

    /**
     * Create a platform authority bound to an activity.
     *
     * @param activity Activity which will have authentication.
     */
    public PlatformAuthority(Activity activity) {
        this.activity = activity;
    }


    /**
     * Create a platform authority bound to a context.
     *
     * @param context Context which will have authentication.
     */
    public PlatformAuthority(Context context) {
        this.context = context;
    }

    /**
     * Send notification with a message, success status and the platform identifier.
     *
     * @param message Message to send (not html).
     * @param success True if the operation was a success.
     * @param id      ID of the platform authority.
     */
    protected void sendNotification(String message, boolean success, int id) {
        // Instances without an activity, including those after cleanUp, send no notification at
        // all.
        if (activity != null) {
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance(activity);
            // AuthManager declares the same action string. The two constants must stay equal for
            // receivers to match.
            Intent intent = new Intent(PlatformAuthority.SOCIAL_AUTH_NOTIFICATION);
            intent.putExtra("message", message);
            intent.putExtra("success", success);
            intent.putExtra("id", id);

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Test to see if we should attempt an authentication for any given platform. This enables
     * caching of access tokens, especially for platforms that do not release information such as
     * expiration dates.
     *
     * @return True if the registered platform needs to authenticate / log in.
     */
    abstract boolean shouldAuthenticate();


    /**
     * If there is data required for posting to the social platform, return that data.
     *
     * @return The String used for persisting authentication data for the user on platform.
     */
    abstract String getAuthData();


    /**
     * The ID of the platform
     *
     * @return An integer for identifying the platform.
     */
    abstract int getId();


    /**
     * Begin authenticating with the social network.
     */
    abstract void beginAuthenticating();

    /**
     * Handle the result of one of the authoring platforms.
     *
     * @param requestCode Request code as desribed in startActivityForResult.
     * @param resultCode  Result code as described in startActivityForResult.
     * @param data        Results intent returned as described by the result.
     */
    abstract void handleResult(int requestCode, int resultCode, Intent data);

    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in
     * again.
     */
    public abstract void logout();


    /**
     * Clean up the activity reference. This provides garbage collection as a safeguard.
     */
    void cleanUp() {
        // Both references are released, so after cleanUp any call that needs activity or context
        // throws NullPointerException.
        this.activity = null;
        this.context = null;
    }
}
