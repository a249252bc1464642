/*
 * Base for the request classes. It holds the backend base URL and queueMessage, the route by which
 * the request classes here hand HttpMessages to the shared MessageQueue. It also offers a generic
 * post helper and the Instagram platform-token call.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

public abstract class TKService {

    /**
     * The backend's base URL; the "tk.backend.url" system property points it elsewhere.
     */
    public static final String URL = System.getProperty("tk.backend.url", "https://www.app-backend.example/Api/Mobile/");
    public static final String SET_PLATFORM_TOKEN_ENDPOINT = "setplatformtoken";

    protected static void queueMessage(HttpMessage httpMessage) {
        MessageQueue.getQueue().enqueue(httpMessage);
    }

    /**
     * Posts user_id and token with the given params to URL + endpoint.
     */
    protected static void post(String endpoint, String userId, String token, Map<String, String> params, HttpCallback httpCallback) {
        // params must be non-null and mutable, because user_id and token are written into the
        // caller's own map.
        params.put("user_id", userId);
        params.put("token", token);
        queueMessage(new HttpMessage(URL + endpoint, params, httpCallback));
    }

    /**
     * Sends an Instagram access token and Instagram id for the platform id to setplatformtoken.
     */
    public static void setInstagramToken(String userId, String token, String id, String instagramToken, String instagramId, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("platform_id", id);
        params.put("accessToken", instagramToken);
        params.put("instagramId", instagramId);
        String endPoint = URL + SET_PLATFORM_TOKEN_ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }
}
