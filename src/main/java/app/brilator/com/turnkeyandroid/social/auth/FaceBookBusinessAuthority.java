package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.dialogs.BusinessPickerDialog;
import app.brilator.com.turnkeyandroid.network.FacebookService;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits from FaceBookAuthority, but offers a dialog for selecting an organization if user
 * or business platform has one or more.
 * <p/>
 * Workflow displays the user with a popup that asks them which business page to post to.
 */
public class FaceBookBusinessAuthority extends FaceBookAuthority {


    public FaceBookBusinessAuthority(Activity activity) {
        super(activity);
    }

    public FaceBookBusinessAuthority(Context context) {
        super(context);
    }


    /**
     * Query the local preferences for the platform, and return true if it should log in; false if
     * log in would be unnecessary. When no log in is needed, the business page picker is shown.
     *
     * @return True if the user must log in.
     */
    @Override
    public boolean shouldAuthenticate() {
        // As a side effect, a still-valid token starts the network request for pages and then
        // shows the picker. Callers must not call this just to query state.
        boolean shouldAuthenticate = super.shouldAuthenticate();
        if (!shouldAuthenticate) {
            showSelectBusinessDialog();
        }
        return shouldAuthenticate;
    }


    /**
     * Select which page we should post to.
     */
    private void showSelectBusinessDialog() {
        UserData userData = UserData.getInstance();
        String userId = userData.getUserId();
        String token = userData.getToken();

        FacebookService.getPages(userId, token, new HttpCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray accounts = json.optJSONArray("data");

                    // An empty or missing "data" array counts as having no business pages and is
                    // reported rather than showing an empty picker.
                    if (accounts != null && accounts.length() > 0) {
                        List<JSONObject> pages = new ArrayList<>();
                        for (int i = 0; i < accounts.length(); i++) {
                            // optJSONObject gives null for entries that are not objects, so the
                            // list passed to the dialog can contain nulls.
                            pages.add(accounts.optJSONObject(i));
                        }
                        // The response may arrive after cleanUp has nulled activity, so the dialog
                        // is skipped in that case.
                        if (activity != null && activity.getFragmentManager() != null) {
                            BusinessPickerDialog.newInstance(pages)
                                    .show(activity.getFragmentManager(), "businessPicker");
                        }
                    } else if (activity != null) {
                        // this is kind of an error. Without an activity no notification is sent.
                        sendNotification(activity.getString(R.string.fb_business_error), true,
                                R.id.facebook_business_button);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the user gets no notification.
                    Log.d(FaceBookBusinessAuthority.class.getSimpleName(), e.getMessage(), e);
                }
            }

            @Override
            public void failure(String errorMessage) {
                sendNotification(errorMessage, false, R.id.facebook_business_button);
            }
        });
    }


    /**
     * The ID of the platform
     *
     * @return An integer for identifying the platform.
     */
    @Override
    public int getId() {
        return R.id.facebook_business_button;
    }


    /**
     * Set the facebook auth token for social post.
     *
     * @param authToken AuthToken for logging in.
     */
    @Override
    protected void setFacebookAuthToken(String authToken) {
        saveToken(new HttpCallback() {
            @Override
            public void success(String result) {
                sendNotification("You are now logged in.", true,
                        R.id.facebook_business_button);
                // After a fresh login the flow goes straight on to picking a page, matching the
                // shouldAuthenticate path for an existing token.
                showSelectBusinessDialog();
            }

            @Override
            public void failure(String errorMessage) {
                sendNotification("Error logging in to Facebook.", false, R.id.facebook_business_button);
                AccessToken.setCurrentAccessToken(null);
            }
        }, authToken);
    }
}
