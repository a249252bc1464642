package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for the API services: shared base URL and access to the queue.
 */
public abstract class TKService {

    public static final String URL = "https://www.app-backend.example/Api/Mobile/";
    public static final String SET_PLATFORM_TOKEN_ENDPOINT = "setplatformtoken";

    /**
     * All services append to the end of the shared queue, so requests go out in call order.
     */
    protected static void queueMessage(HttpMessage httpMessage) {
        MessageQueue.getQueue().enqueue(httpMessage);
    }

    /**
     * Sends an Instagram access token and ID for the given platform record.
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
