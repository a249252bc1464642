/*
 * Static wrappers over the inherited post for the media endpoints: each builds a parameter map,
 * either empty or keyed by media, platform or share id, and passes it with the user id and token,
 * the answer arriving through the caller's callback.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Library, posts, favourites, share data and calendar requests.
 */
public class MediaService extends TKService {

    private static final String LIBRARY_ENDPOINT = "getlibrary";
    private static final String POSTS_ENDPOINT = "getposts";
    private static final String FAVORITE_ENDPOINT = "favoritemedia";
    private static final String PLATFORM_SHARE_ENDPOINT = "getplatformshare";
    private static final String PLATFORM_POST_DATA_ENDPOINT = "getplatformpostdata";
    private static final String CALENDAR_STATS_ENDPOINT = "getcalendarstats";
    private static final String DELETE_POST_ENDPOINT = "deletepost";

    /**
     * Takes the token before the user id, as getPosts, getCalendarStats and getPlatformShare do,
     * and swaps the pair into the order post expects; favorItem, getPlatformPostData and
     * deletePost take the user id first.
     */
    public static void getLibrary(String token, String userId, HttpCallback httpCallback) {
        post(LIBRARY_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }

    public static void getPosts(String token, String userId, HttpCallback httpCallback) {
        post(POSTS_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }

    /**
     * likeValue is "1" to favour the item and "0" to take the favour back.
     */
    public static void favorItem(String userId, String token, String mediaId, String likeValue, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("media_id", mediaId);
        // The like value is put in unchanged, so whatever string the caller gives is what goes to
        // the endpoint.
        params.put("like", likeValue);
        post(FAVORITE_ENDPOINT, userId, token, params, httpCallback);
    }

    public static void getPlatformShare(String token, String userId, String itemId, String platformId, HttpCallback httpCallback) {
        post(PLATFORM_SHARE_ENDPOINT, userId, token, itemParams(itemId, platformId), httpCallback);
    }

    public static void getPlatformPostData(String userId, String token, String itemId, String platformId, HttpCallback httpCallback) {
        post(PLATFORM_POST_DATA_ENDPOINT, userId, token, itemParams(itemId, platformId), httpCallback);
    }

    public static void getCalendarStats(String token, String userId, HttpCallback httpCallback) {
        post(CALENDAR_STATS_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }

    public static void deletePost(String userId, String token, String shareId, HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        // A post is removed by its share id, not by the media id the other requests here use.
        params.put("share_id", shareId);
        post(DELETE_POST_ENDPOINT, userId, token, params, httpCallback);
    }

    /**
     * The item id goes under media_id, the same key favorItem uses, with the platform id beside
     * it; getPlatformShare and getPlatformPostData differ only in endpoint.
     */
    private static Map<String, String> itemParams(String itemId, String platformId) {
        Map<String, String> params = new HashMap<>();
        params.put("media_id", itemId);
        params.put("platform_id", platformId);
        return params;
    }
}
