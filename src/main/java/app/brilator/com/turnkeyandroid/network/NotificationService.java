/*
 * Fetches the user's notification-center entries and caches them on a lazily created singleton.
 * loadNotificationData queues a form POST through MessageQueue. On success, the callback keeps the
 * response's "data" array in data and broadcasts an Intent with action ENDPOINT so receivers can
 * read it again.
 */
package app.brilator.com.turnkeyandroid.network;

import android.content.Intent;
import android.util.Log;

import app.brilator.com.turnkeyandroid.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends TKService {

    /**
     * Runs on the main thread. A missing or non-array "data" is only logged, as are failures, so
     * data keeps its previous value.
     */
    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void success(String result) {
            try{
                JSONArray ja = (new JSONObject(result)).getJSONArray("data");
                NotificationService.instance.data = ja;
                Log.d("Turnkey", "success jo = " + ja);
                Intent intent = new Intent();
                intent.setAction(ENDPOINT);
                MyApplication.getmInstance().sendBroadcast(intent);
            }catch(JSONException e){
                Log.d("Turnkey", "Exception = " + e);
            }

        }
        @Override
        public void failure(String result) {
            Log.d("Turnkey", "failure result = " + result);
        }
    };

    public static final String ENDPOINT = "notificationcenterretrieve";

    public static NotificationService instance = null;

    /**
     * Null until the first successful load; each success replaces it.
     */
    public JSONArray data = null;

    private NotificationService() {
        // Exists only to defeat instantiation.
    }

    public  static NotificationService instance() {
        if(instance == null) {
            instance = new NotificationService();
        }
        return instance;
    }

    public void loadNotificationData(String userId, String token){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("platform", "android");
        String endPoint = URL + ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }
}
