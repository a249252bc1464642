/*
 * Queues a user's message as a form POST to submitmessage, carrying its type, text and location,
 * with the result going to the caller's callback.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

public class MessageService extends TKService {
    private static final String MESSAGE_ENPOINT = "submitmessage";

    public static void sendMessage(String userId, String token, String messageType, String location, String message, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("message_type", messageType);
        params.put("message", message);
        params.put("location", location);
        String endPoint = URL + MESSAGE_ENPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }
}
