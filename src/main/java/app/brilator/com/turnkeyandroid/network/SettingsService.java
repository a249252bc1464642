/*
 * Queues settings requests: push notifications on and off, profile stats, privacy policy and terms
 * send only user_id and token through sendRequest. Tutorials add screen size and platform.
 * handleLanguageSetting is separate: it feeds the device language into MessageQueue's locale
 * header and records it in shared preferences.
 */
package app.brilator.com.turnkeyandroid.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsService extends TKService {

    private static final String NOTIFICATIONS_OFF_ENDPOINT = "setpushnotificationsoff";
    private static final String NOTIFICATIONS_ON_ENDPOINT = "setpushnotificationson";
    private static final String PROFILE_STATS_ENDPOINT = "getprofilestats";
    private static final String PRIVACY_POLICY_ENDPOINT = "getprivacypolicy";
    private static final String TERMS_AND_CONDITIONS_ENDPOINT = "gettermsandconditions";
    private static final String GET_TUTORIAL_ENDPOINT = "gettutorials";

    public static void setNotificationOn(String userId, String token, HttpCallback httpCallback) {
        String endPoint = URL + NOTIFICATIONS_ON_ENDPOINT;
        sendRequest(userId, token, endPoint, httpCallback);
    }

    public static void setNotificationOff(String userId, String token, HttpCallback httpCallback) {
        String endPoint = URL + NOTIFICATIONS_OFF_ENDPOINT;
        sendRequest(userId, token, endPoint, httpCallback);
    }

    public static void getPrivacyPolicy(String userId, String token, HttpCallback httpCallback) {
        String endPoint = URL + PRIVACY_POLICY_ENDPOINT;
        sendRequest(userId, token, endPoint, httpCallback);
    }

    public static void getTermsAnConditions(String userId, String token, HttpCallback httpCallback) {
        String endPoint = URL + TERMS_AND_CONDITIONS_ENDPOINT;
        sendRequest(userId, token, endPoint, httpCallback);
    }

    public static void getProfileStats(String userId, String token, HttpCallback httpCallback) {
        String endPoint = URL + PROFILE_STATS_ENDPOINT;
        sendRequest(userId, token, endPoint, httpCallback);
    }

    /**
     * Shared body for the five endpoints that need nothing beyond user_id and token. The token may
     * be replaced by the stored one when MessageQueue builds the form.
     */
    private static void sendRequest(String userId, String token, String endPoint, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }

    /**
     * width and height are sent as the strings given; platform is the literal android.
     */
    public static void getTutorials(String userId, String token, String width, String height, HttpCallback httpCallback) {
        String endPoint = URL + GET_TUTORIAL_ENDPOINT;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("width", width);
        params.put("height", height);
        params.put("platform", "android");
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }

    /**
     * Requests built before this runs carry whatever locale was set earlier. Only the language
     * code is used, for example "en" for any English locale regardless of country.
     */
    public static void handleLanguageSetting(Context context) {
        String language = Locale.getDefault().getLanguage();
        MessageQueue.getQueue().setLocale(language);
        SharedPreferences prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String preferenceLanguage = prefs.getString("language", "");
        // Writes to preferences only when the stored language differs from the current one.
        if (!preferenceLanguage.equals(language)) {
            prefs.edit().putString("language", language).apply();
        }
    }
}
