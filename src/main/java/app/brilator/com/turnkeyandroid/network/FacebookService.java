/*
 * Wraps two backend calls with TKService.post, each signed with the user's id and app token. One
 * sends the Facebook access token under accessToken; the other asks for the user's pages with no
 * extra parameters.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the Facebook access token to the backend and lists the user's business pages.
 */
public class FacebookService extends TKService {

    private static final String SET_TOKEN_ENDPOINT = "setfacebooktoken";
    private static final String PAGES_ENDPOINT = "getfacebookpages";

    public static void setToken(String userId, String token, String fbToken, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", fbToken);
        post(SET_TOKEN_ENDPOINT, userId, token, params, httpCallback);
    }

    public static void getPages(String userId, String token, HttpCallback httpCallback) {
        // Sends an empty parameter map; the pages reach the callback as the raw response string.
        post(PAGES_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }
}
