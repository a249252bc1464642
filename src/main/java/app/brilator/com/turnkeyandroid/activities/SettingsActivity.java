/*
 * Runs the app's settings screen. The activity places PrefsFragment in its layout, and the
 * fragment attaches an action to each preference from R.xml.preferences. The push-notification
 * checkbox, the feedback and problem-report fields and logout call SettingsService or
 * MessageService asynchronously through HttpCallback. Each callback checks getActivity() before
 * touching the UI, because the fragment may already be detached when the response arrives. Other
 * preferences open NotificationCenterActivity, TextActivity or HelpCenterActivity, and the profile
 * title is filled in later from server statistics.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MessageService;
import app.brilator.com.turnkeyandroid.network.SettingsService;
import app.brilator.com.turnkeyandroid.storage.UserData;
import app.brilator.com.turnkeyandroid.view.BusinessCenterPreference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_settings_holder must provide R.id.content for the fragment. It may also provide
        // R.id.title, which the overridden setTitle below looks for.
        setContentView(R.layout.activity_settings_holder);


        // replace removes any fragment already in R.id.content, such as one restored after
        // recreation, so only one PrefsFragment is shown.
        getFragmentManager().beginTransaction().replace(R.id.content, new PrefsFragment()).commit();
        // With readAgain false, the XML defaults are applied only the first time, so values the
        // user has already changed are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // This calls the override below, which writes to the layout's title view; it must come
        // after setContentView so that view can be found.
        setTitle(R.string.settings);
    }

    public static class PrefsFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            // Every key looked up below must exist in R.xml.preferences; findPreference returns
            // null for an unknown key, and the listener call on it then throws.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceManager().findPreference("checkboxPref");
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // For a checkbox, newValue is a Boolean; passing it through String.valueOf and
                    // parseBoolean gives false for null or for any text other than "true".
                    boolean ischecked = Boolean.parseBoolean(String.valueOf(newValue));

                    if (ischecked) {
                        Log.d("TAG", "Set push notification ON");
                        sendPushNotification(true);
                    } else {
                        Log.d("TAG", "Set push notification OFF");
                        sendPushNotification(false);
                    }
                    // Returning true stores the new state at once; if the server call fails,
                    // sendPushNotification's failure callback sets the checkbox back.
                    return true;
                }
            });

            Preference notificationPreference = findPreference(getResources().getString(R.string.manage_notifications));
            notificationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(PrefsFragment.this.getActivity(),NotificationCenterActivity.class);
                    startActivity(intent);
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the activity starts.
                    return false;
                }
            });

            EditTextPreference report_problem = (EditTextPreference) getPreferenceScreen().findPreference("report_problem");
            report_problem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Blank or whitespace-only text is rejected, but non-blank text is sent
                    // untrimmed; for example, "  slow  " is sent with its spaces.
                    if (!newValue.toString().trim().equals("")) {
                        submitmessage("error","location",newValue.toString());
                        // Returning true stores the submitted text as the preference's value.
                        return true;
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.add_value), Toast.LENGTH_LONG).show();
                        // Returning false keeps the old value, so empty text is never persisted.
                        return false;
                    }
                }
            });

            EditTextPreference give_feedback = (EditTextPreference) getPreferenceScreen().findPreference("give_feedback");
            give_feedback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if (!newValue.toString().trim().equals("")) {
                        // Same rule as the problem report, but the message type is "feedback".
                        submitmessage("feedback","location",newValue.toString());
                        return true;
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.add_value), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            Preference customPref = findPreference("logout_pref");
            customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    final UserData userData = UserData.getInstance();
                    // Notifications are switched off on the server first. Logout then follows
                    // whether that call succeeds or fails, so a network error never blocks leaving
                    // the account.
                    SettingsService.setNotificationOff(userData.getUserId(), userData.getToken(), new HttpCallback() {
                        @Override
                        public void success(String result) {
                            logout(userData);
                        }

                        @Override
                        public void failure(String result) {
                            logout(userData);
                        }
                    });
                    return true;
                }
            });

            // One listener serves both privacy and terms; the only thing that tells TextActivity
            // which one was tapped is the preference title passed as the "title" extra.
            Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(PrefsFragment.this.getActivity(), TextActivity.class);
                    intent.putExtra("title", preference.getTitle());
                    startActivity(intent);
                    return false;
                }
            };

            Preference privacy_pref = findPreference("privacy_pref");
            privacy_pref.setOnPreferenceClickListener(onPreferenceClickListener);

            Preference terms_pref = findPreference("terms_pref");
            terms_pref.setOnPreferenceClickListener(onPreferenceClickListener);

            Preference.OnPreferenceClickListener helpCenter = new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(PrefsFragment.this.getActivity(), HelpCenterActivity.class);
                    startActivity(intent);
                    return false;
                }
            };

            Preference help_center = findPreference("helpCenter");
            help_center.setOnPreferenceClickListener(helpCenter);

            // The profile title is filled asynchronously; until the response arrives, and
            // permanently if the request fails, the title from the XML stays.
            final UserData userData = UserData.getInstance();
            final Preference dynamicPref = findPreference("profile");
            SettingsService.getProfileStats(userData.getUserId(), userData.getToken(), new HttpCallback() {
                @Override
                public void success(String result) {
                    try
                    {
                        if(getActivity() != null)
                        {
                            // Expects an object whose "data" holds "favorites", "shares" and
                            // "scheduled". A missing key throws JSONException, which is only
                            // logged, so the title stays unchanged.
                            JSONObject data = new JSONObject(result).getJSONObject("data");

                            // The three counts fill profile_String's placeholders in the order
                            // favorites, shares, scheduled. getString hands them over as text, so
                            // a count of 3 arrives as "3".
                            String title = String.format(getResources().getString(R.string.profile_String),data.getString("favorites"),data.getString("shares"),data.getString("scheduled"));
                            dynamicPref.setTitle(title);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.d(SettingsActivity.class.getSimpleName(), e.getMessage(), e);
                    }
                }

                @Override
                public void failure(String result) {

                }
            });

            BusinessCenterPreference bc_button = (BusinessCenterPreference) findPreference("business_center");

            Preference preference = findPreference("version_pref");
            // The version line joins two string resources with fixed numbers written here, so it
            // changes only when this line does.
            preference.setTitle(getActivity().getString(R.string.version) + " 5.0.0 | "+ getActivity().getString(R.string.api_version)+" 3");
        }

        /**
         * Does nothing once the fragment is detached, so a late logout callback cannot start an
         * activity. Otherwise it clears UserData and opens SplashScreen. CLEAR_TOP removes any
         * activities above an existing SplashScreen in the task, and NEW_TASK lets the start
         * proceed from any context.
         */
        private void logout(UserData userData)
        {
            if (getActivity() != null)
            {
                userData.logOut();
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        /**
         * Sends the checkbox state the user just chose. A reply with "success": true confirms it
         * with a Snackbar. A reply with "success": false, unparseable JSON or a transport failure
         * all end in failure(), which sets the checkbox to !push. Example: the user unchecks
         * (push=false), the server answers {"success":false}, the checkbox becomes checked again
         * and service_timeout is shown.
         */
        private void sendPushNotification(final boolean push){
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void success(String result) {
                    if(getActivity() != null)
                    {
                        try
                        {
                            JSONObject resultObject = new JSONObject(result);
                            boolean server_response = resultObject.getBoolean("success");
                            if (server_response) {
                                if(push){
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.notifications_on), Snackbar.LENGTH_LONG).show();
                                } else{
                                    Snackbar.make(getActivity().findViewById(android.R.id.content),getResources().getString(R.string.notifications_off) , Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                // Calls this same callback's failure handler, so a refusal from
                                // the server is handled exactly like a network error.
                                failure(result);
                            }

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            failure(e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(String result) {
                    // The revert and Snackbar need an attached activity; after detachment, a
                    // failure changes nothing.
                    if(getActivity() != null)
                    {
                        // The server's setting is unchanged, so the checkbox shows it again.
                        ((CheckBoxPreference) findPreference("checkboxPref")).setChecked(!push);
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_LONG).show();
                    }

                }
            };
            UserData userData = UserData.getInstance();
            if(push){
                SettingsService.setNotificationOn(userData.getUserId(), userData.getToken(), httpCallback);
            } else{
                SettingsService.setNotificationOff(userData.getUserId(), userData.getToken(), httpCallback);
            }

        }

        /**
         * Sends a typed message through MessageService using the stored user id and token;
         * location is passed through unchanged. "success": true shows message_submitted; false, a
         * parse error or a transport failure shows service_timeout. Unlike sendPushNotification,
         * no preference is reset here, so the text stays stored.
         */
        private void submitmessage(final String message_type,String location,String message){
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void success(String result) {
                    if(getActivity() != null)
                    {
                        try
                        {
                            JSONObject resultObject = new JSONObject(result);
                            boolean server_response = resultObject.getBoolean("success");
                            if (server_response) {
                                if(message_type.equals("error")){
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.message_submitted), Snackbar.LENGTH_LONG).show();
                                } else{
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.message_submitted), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is routed to the same failure path as a transport
                            // error.
                            failure(e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(String result) {
                    if(getActivity() != null)
                    {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.service_timeout), Snackbar.LENGTH_LONG).show();
                    }

                }
            };
            UserData userData = UserData.getInstance();
            MessageService.sendMessage(userData.getUserId(), userData.getToken(), message_type, location, message, httpCallback);
        }

    }

    /**
     * Opens NavigationMenuActivity over this screen. overridePendingTransition must directly
     * follow startActivity to replace the default transition with slide_in_down for the new screen
     * and stay for this one.
     */
    public void showMenu(View view) {

            Intent intent = new Intent(SettingsActivity.this, NavigationMenuActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_down, R.anim.stay);

    }
    /**
     * Sets the title on the custom title view of the layout, if it is present.
     * Otherwise the title is left unchanged.
     *
     * @param titleId string resource of the title
     */
    @Override
    public void setTitle(int titleId) {
        // super is not called, so only the layout's title view changes and the window title stays
        // as it was.
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setText(titleId);
        }
    }

}
