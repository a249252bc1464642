/*
 * One static wrapper asks the inherited post for the user's pin boards, sending an empty parameter
 * map and answering through the caller's callback.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;

/**
 * The user's Pinterest boards and suggested board names.
 */
public class PinterestService extends TKService {

    private static final String PIN_BOARDS_ENDPOINT = "getpinboards";

    public static void getPinBoards(String userId, String token, HttpCallback httpCallback) {
        post(PIN_BOARDS_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }
}
