/*
 * Queues a post-sharing request to receivepost as a synchronous message. The calling thread waits
 * for the queue to go idle and then performs the request, any retries and the callback itself.
 */
package app.brilator.com.turnkeyandroid.network;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareService extends TKService {

    private static final String SHARE_ENDPOINT = "receivepost";

    public static void share(String token, String userId, String platformId, String postId,
                             String caption, String optimized, String endpoint, boolean scheduled,
                             Calendar scheduleDate, HttpCallback httpCallback) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("platform_id", platformId);
        params.put("post_id", postId);
        params.put("caption", caption);
        params.put("optimize", optimized);
        params.put("timezone", "UTC");
        // A value starting with "[" is parsed as a JSON array of endpoints and serialized again,
        // throwing JSONException if it is malformed. Anything else becomes a one-element array,
        // for example abc becomes ["abc"].
        if (endpoint.startsWith("[")) {
            params.put("endpoints", new JSONArray(endpoint).toString());
        } else {
            JSONArray endpoints = new JSONArray();
            endpoints.put(endpoint);
            params.put("endpoints", endpoints.toString());
        }
        // scheduleDate must be non-null here. Its instant is sent as separate date (yyyy-MM-dd)
        // and time (HH:mm) fields, so seconds are dropped.
        if (scheduled) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC "));
            params.put("date", dateFormat.format(scheduleDate.getTime()));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC "));
            params.put("time", timeFormat.format(scheduleDate.getTime()));
        }

        String url = URL + SHARE_ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(url, params, httpCallback);
        httpMessage.setSynchronous(true);
        queueMessage(httpMessage);
    }
}
