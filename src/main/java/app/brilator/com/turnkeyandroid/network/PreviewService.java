/*
 * Asks the getpreviewhtml endpoint for a post's preview on a given platform, queued as a form POST
 * whose response text goes to the caller's callback.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

public class PreviewService extends TKService {

    private static final String PREVIEW_ENDPOINT = "getpreviewhtml";

    public static void getPreview(String userId, String token, String platformId, String postId, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("platform_id", platformId);
        params.put("post_id", postId);
        String endPoint = URL + PREVIEW_ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }

}
