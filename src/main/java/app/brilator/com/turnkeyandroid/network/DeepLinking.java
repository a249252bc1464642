/*
 * Fetches deep-link data for a user and caches it on a lazily created singleton. loadDeepLinkData
 * queues a form POST through the shared MessageQueue. On success, the callback stores the
 * response's "data" array in the data field. It then broadcasts an Intent whose action is
 * ENDPOINT, so receivers know to read data again.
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

public class DeepLinking extends TKService {

    /**
     * Runs on the main thread, because these messages are asynchronous. A body without a "data"
     * array is only logged, and so are failures, so data and the listeners are left untouched.
     */
    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void success(String result) {
            try{
                JSONArray ja = (new JSONObject(result)).getJSONArray("data");
                DeepLinking.instance.data = ja;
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

    public static final String ENDPOINT = "getdeeplinkdata";

    private static DeepLinking instance = null;

    /**
     * Null until the first successful load; each success replaces it.
     */
    public JSONArray data = null;

    private DeepLinking() {
        // Exists only to defeat instantiation.
    }

    public  static DeepLinking instance() {
        if(instance == null) {
            instance = new DeepLinking();
        }
        return instance;
    }

    public void loadDeepLinkData(String userId, String token){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("platform", "android");
        String endPoint = URL + ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }
}
