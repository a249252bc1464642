/*
 * Mirrors a login reply: a success flag, plus data with a user id, a token, its expiration and two
 * keyword string lists.
 */
package app.brilator.com.turnkeyandroid.models;

import java.util.List;

public class LoginResponse {

    public boolean success;
    public Data data;

    public static class Data {
        public String user_id;
        public String token;
        public String token_expiration;
        public Keywords keywords;
    }

    public static class Keywords {
        public List<String> RESTRICTED_TURNKEY;
        public List<String> WARN;
    }
}
