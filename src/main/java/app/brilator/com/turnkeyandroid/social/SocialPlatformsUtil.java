package app.brilator.com.turnkeyandroid.social;

import android.content.Context;
import android.content.SharedPreferences;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;

/**
 * Helpers for determining data for social platforms.
 * <p/>
 */
public class SocialPlatformsUtil {

    public final static String FACEBOOK = "facebook";
    public final static String TWITTER = "twitter";
    public final static String LINKEDIN = "linkedin";
    public final static String PINTEREST = "pinterest";
    public final static String INSTAGRAM = "instagram";


    /**
     * Get the id of the social platform as referenced by server's social platforms.
     *
     * @param item Item the social platform is taken from.
     * @param viewId ID of the view that triggered the button.
     * @return The id as referenced by the server.
     */
    public static String getServerPlatformId(Item item, int viewId) {
        String platformId = null;
        if (item == null || item.platforms == null) {
            return null;
        }
        // Both Facebook buttons read the same "facebook" entry, so a personal and a business post
        // share one server platform id. Any other view id leaves platformId null.
        switch (viewId) {
            case R.id.facebook_business_button:
            case R.id.facebook_button:
                platformId = item.platforms.get(FACEBOOK);
                break;
            case R.id.twitter_button:
                platformId = item.platforms.get(TWITTER);
                break;
            case R.id.linkedin_button:
                platformId = item.platforms.get(LINKEDIN);
                break;
            case R.id.pinterest_button:
                platformId = item.platforms.get(PINTEREST);
                break;
            case R.id.instagram_button:
                platformId = item.platforms.get(INSTAGRAM);
                break;
        }
        return platformId;
    }


    /**
     * Get the key of the social platform as it is referenced by the server's properties.
     *
     * @param viewId ID of the view that triggered the button.
     * @return The key as referenced by the server.
     */
    public static String getServerPlatformKey(int viewId) {
        String platformKey = null;
        // Keys returned here are the ones setServerPlatformStatus expects, so both Facebook
        // buttons share a single stored status. An unknown view id returns null.
        switch (viewId) {
            case R.id.facebook_business_button:
            case R.id.facebook_button:
                platformKey = FACEBOOK;
                break;
            case R.id.twitter_button:
                platformKey = TWITTER;
                break;
            case R.id.linkedin_button:
                platformKey = LINKEDIN;
                break;
            case R.id.pinterest_button:
                platformKey = PINTEREST;
                break;
            case R.id.instagram_button:
                platformKey = INSTAGRAM;
                break;
        }
        return platformKey;
    }

    /**
     * Maps a display name to the button id used elsewhere in this class. Matching is exact and
     * case-sensitive, so "facebook" or "Linkedin" fall through and give 0. A null platform throws
     * NullPointerException in the string switch. There is no business-page case, so this never
     * returns R.id.facebook_business_button.
     */
    public static int getViewId(String platform) {
        int viewId = 0;
        switch (platform) {
            case "Facebook":
                viewId = R.id.facebook_button;
                break;
            case "Instagram":
                viewId = R.id.instagram_button;
                break;
            case "LinkedIn":
                viewId = R.id.linkedin_button;
                break;
            case "Twitter":
                viewId = R.id.twitter_button;
                break;
            case "Pinterest":
                viewId = R.id.pinterest_button;
                break;
        }
        return viewId;
    }

    /**
     * Return true if the social platform is active for the current user; return false otherwise.
     *
     * @param context Android context.
     * @param key     ServerPlatformKey defined for the platform.
     * @return The status.
     */
    public static boolean getServerPlatformStatus(Context context, String key) {
        // All status flags and the default page id live in the one "socialplatforms" file, and a
        // key never written reads as false.
        SharedPreferences preferences =
                context.getSharedPreferences("socialplatforms", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }


    /**
     * Set the social platform status locally. Key MUST match the key defined for
     * the server defined properties. Use the static key lookups.
     *
     * @param context  Android context.
     * @param key      ServerPlatformKey defined for the platform..
     * @param isActive True if the platform is active / connected; false otherwise.
     */
    public static void setServerPlatformStatus(Context context, String key, boolean isActive) {
        SharedPreferences.Editor preferences =
                context.getSharedPreferences("socialplatforms", Context.MODE_PRIVATE).edit();
        // commit() writes synchronously, so a read straight after sees the new value. It blocks
        // the calling thread until the disk write finishes.
        preferences.putBoolean(key, isActive).commit();
    }


    /**
     * Make a note of the id of the default facebook business page
     *
     * @param context Android context.
     * @param pageId  ID of the business page
     */
    public static void setDefaultFacebookBusinessPageId(Context context, String pageId) {
        SharedPreferences.Editor preferences =
                context.getSharedPreferences("socialplatforms", Context.MODE_PRIVATE).edit();
        // Passing null for pageId removes the stored value, so the getter then returns null.
        preferences.putString("default_fb_page", pageId).commit();
    }


    /**
     * Return the default facebook business page id. For social platforms with business pages, this
     * will specify the ID of the business page the user has specified.
     *
     * @param context Android context.
     * @return String of the page id.
     */
    public static String getDefaultFacebookBusinessPageId(Context context) {
        return context.getSharedPreferences("socialplatforms", Context.MODE_PRIVATE).
                getString("default_fb_page", null);
    }

}
