/*
 * Queues the login request and the push-token registration. Each is a form POST to URL plus its
 * endpoint, and the result reaches the caller's callback on the main thread.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

public class LoginService extends TKService {

    private static final String LOGIN_ENDPOINT = "login";
    private static final String SET_GCM_TOKEN_ENDPOINT = "setpushnotificationvalues";

    public static void login(String userName, String password, String accountNumber, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        params.put("account_id", accountNumber);
        String endPoint = URL + LOGIN_ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }

    /**
     * Registers the device push token with the server. The os field is the literal "Android", and
     * version is whatever OS version string the caller passes.
     */
    public static void sendGcmToken(String userId, String token, String gcmToken, String osVersion, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("phone_token", gcmToken);
        params.put("version", osVersion);
        params.put("os", "Android");
        String endPoint = URL + SET_GCM_TOKEN_ENDPOINT;
        HttpMessage httpMessage = new HttpMessage(endPoint, params, httpCallback);
        queueMessage(httpMessage);
    }
}
