package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.FacebookService;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Requests, modifies and performs operations on Facebook tokens in behalf of user accounts.
 */
public class FaceBookAuthority extends PlatformAuthority {

    CallbackManager callbackManager;

    public FaceBookAuthority(Activity activity) {
        super(activity);
        this.callbackManager = CallbackManager.Factory.create();
    }

    public FaceBookAuthority(Context context) {
        super(context);
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Query the local preferences for the platform, and return true if it should log in; false if
     * log in would be unnecessary.
     *
     * @return True if there is no access token or it was last refreshed more than a day ago.
     */
    @Override
    public boolean shouldAuthenticate() {
        boolean shouldAuthenticate = true;

        // The token is read twice; if it is cleared between the calls, the second read gives null.
        if (AccessToken.getCurrentAccessToken() != null) {
            Date lastRefreshTime = AccessToken.getCurrentAccessToken().getLastRefresh();
            // Tokens last refreshed within the previous 24 hours are reused. For example, a
            // refresh 25 hours ago returns true and forces a new login.
            shouldAuthenticate = (System.currentTimeMillis() - lastRefreshTime.getTime())
                    > TimeUnit.DAYS.toMillis(1);
        }

        return shouldAuthenticate;
    }

    /**
     * If there is data required for posting to the social platform, return that data.
     *
     * @return The current Facebook access token, or null if there is none.
     */
    @Override
    public String getAuthData() {
        String authData = null;
        if (AccessToken.getCurrentAccessToken() != null) {
            authData = AccessToken.getCurrentAccessToken().getToken();
        }
        return authData;
    }


    /**
     * The ID of the platform
     *
     * @return An integer for identifying the platform.
     */
    @Override
    public int getId() {
        return R.id.facebook_button;
    }


    /**
     * Begin authenticating with Facebook.
     */
    @Override
    public void beginAuthenticating() {
        // A new callback is registered on every call, replacing the previous one on the same
        // callbackManager. The callback must be registered before logInWithPublishPermissions, or
        // the result would have no listener.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String authToken = loginResult.getAccessToken().getToken();
                        setFacebookAuthToken(authToken);
                    }

                    @Override
                    public void onCancel() {
                        sendNotification("Please log in to Facebook in order to post.", false,
                                R.id.facebook_button);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        sendNotification("Failed to log into facebook: " + exception.getMessage(),
                                false, R.id.facebook_button);
                    }
                });
        // Needs a non-null activity. An authority built with the Context constructor has a null
        // activity here.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(
                "manage_pages", "publish_actions", "publish_pages"));
    }

    /**
     * Handle the result of the login by forwarding it to the Facebook callback manager.
     *
     * @param requestCode Request code as desribed in startActivityForResult.
     * @param resultCode  Result code as described in startActivityForResult.
     * @param data        Results intent returned as described by the result.
     */
    @Override
    void handleResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results reach the callbacks only through this call, so the host activity
        // must route onActivityResult into AuthManager.handleResult.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Log out of the social networking platform (the user may or may not expect to be logged in
     * again.
     */
    @Override
    public void logout() {
        AccessToken.setCurrentAccessToken(null);
    }


    /**
     * Set the facebook auth token for social post.
     *
     * @param authToken AuthToken for logging in.
     */
    protected void setFacebookAuthToken(String authToken) {
        saveToken(new HttpCallback() {
            @Override
            public void success(String authResponse) {
                sendNotification("You are now logged in.", true, R.id.facebook_button);
            }

            @Override
            public void failure(String errorMessage) {
                sendNotification("Error logging in to Facebook.", false, R.id.facebook_button);
                // Clears the local token when the server rejects it, so the next
                // shouldAuthenticate returns true instead of reusing the token.
                AccessToken.setCurrentAccessToken(null);
            }
        }, authToken);
    }


    /**
     * Save the access token up to our servers.
     *
     * @param callback  Callback that receives the result of saving the token.
     * @param authToken Facebook authtoken.
     */
    protected void saveToken(HttpCallback callback, String authToken) {
        UserData userData = UserData.getInstance();
        FacebookService.setToken(userData.getUserId(), userData.getToken(), authToken, callback);
    }
}
