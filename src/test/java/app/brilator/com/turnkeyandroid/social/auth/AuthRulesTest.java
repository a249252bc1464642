/*
 * Checks the sign-in rules of the social authorities. A stored sign-in, whether an expires time in
 * a platform's SharedPreferences file or a Facebook token's date, still counts at 23 hours past
 * and no longer at 25. Twitter's sign-in still counts with expires 0. The tests also check that a
 * Facebook page list answered after cleanUp is handled, and that AuthManager answers from the
 * first authority registered for a button id. The rest check how SocialPlatformsUtil maps button
 * ids, server keys, platform ids and stored statuses.
 */
package app.brilator.com.turnkeyandroid.social.auth;

import android.app.Activity;
import android.content.Context;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.network.FacebookService;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.storage.UserData;

import backend.BackendStandIn;

import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthRulesTest extends AppTestBase {
    /**
     * Its SharedPreferences are the files the authorities read, so the tests set sign-in state by
     * writing them directly.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();


    @Test
    public void storedSignInsLastADayPastTheirTime() {
        InstagramAuthority instagram = new InstagramAuthority(activity);
        LinkedInAuthority linkedIn = new LinkedInAuthority(activity);
        PinterestAuthority pinterest = new PinterestAuthority(activity);
        TwitterAuthority twitter = new TwitterAuthority(activity);
        // With nothing stored, every authority asks for a sign-in.
        assertTrue(instagram.shouldAuthenticate());
        assertTrue(linkedIn.shouldAuthenticate());
        assertTrue(pinterest.shouldAuthenticate());
        assertTrue(twitter.shouldAuthenticate());

        // Instagram and LinkedIn store auth_data, while Pinterest and Twitter store an auth flag;
        // each also gets an expires time some hours in the past.
        activity.getSharedPreferences("instagram", Context.MODE_PRIVATE).edit().putString("auth_data", "t")
                .putLong("expires", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23)).commit();
        activity.getSharedPreferences("linkedIn", Context.MODE_PRIVATE).edit().putString("auth_data", "t")
                .putLong("expires", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        activity.getSharedPreferences("pinterest", Context.MODE_PRIVATE).edit().putBoolean("auth", true)
                .putLong("expires", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23)).commit();
        activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit().putBoolean("auth", true)
                .putLong("expires", 0).commit();
        assertFalse(instagram.shouldAuthenticate());
        // Only LinkedIn, expired 25 hours ago, asks again; Instagram and Pinterest, at 23 hours,
        // do not.
        assertTrue(linkedIn.shouldAuthenticate());
        assertFalse(pinterest.shouldAuthenticate());
        // Twitter counts as signed in even with expires 0, so that value does not force a new
        // sign-in for it.
        assertFalse(twitter.shouldAuthenticate());
    }

    @Test
    public void aFacebookTokenIsReusedForADay() {
        FaceBookAuthority facebook = new FaceBookAuthority(activity);
        // Clearing the current token first makes the check start from no token at all.
        AccessToken.setCurrentAccessToken(null);
        assertTrue(facebook.shouldAuthenticate());
        // The date is the only one given, set 23 hours back, which is still accepted; 25 hours
        // back below is not.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u", null, null, null, null,
                new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23))));
        assertFalse(facebook.shouldAuthenticate());
        assertEquals("t", facebook.getAuthData());
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u", null, null, null, null,
                new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))));
        assertTrue(facebook.shouldAuthenticate());
    }

    @Test
    public void anEmptyPageListArrivingAfterTheScreenClosedIsDropped() throws Exception {
        logIn(false);
        // The backend's data is private, so reflection is used to replace its Facebook page list
        // with an empty array for this test.
        Field data = BackendStandIn.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(backend)).put("facebook_pages", new JSONArray());
        // The token is dated now, so the business authority needs no sign-in and can be cleaned up
        // directly.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u", null, null, null, null, new Date()));
        FaceBookBusinessAuthority business = new FaceBookBusinessAuthority(activity);
        assertFalse(business.shouldAuthenticate());
        // cleanUp is called before the page list answer arrives, which is how a closed screen
        // looks to the authority.
        business.cleanUp();
        // Answers come in order, so the pages have been handled once this one is.
        final boolean[] after = {false};
        FacebookService.getPages(UserData.getInstance().getUserId(), UserData.getInstance().getToken(), new HttpCallback() {
            @Override
            public void success(String result) {
                after[0] = true;
            }

            @Override
            public void failure(String result) {
            }
        });
        waitFor(() -> after[0]);
    }

    @Test
    public void theManagerAsksTheFirstAuthorityRegisteredForAPlatform() {
        AuthManager manager = new AuthManager();
        // No authority is registered yet, so the manager reports no sign-in needed.
        assertFalse(manager.shouldAuthenticate(R.id.twitter_button));
        activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit().putBoolean("auth", true).commit();
        manager.registerAuthority(new TwitterAuthority(activity));
        // This Pinterest authority claims the Twitter button, and Pinterest has no stored sign-in
        // here, so it alone would answer true. The false answer below therefore comes from the
        // Twitter authority registered first.
        manager.registerAuthority(new PinterestAuthority(activity) {
            @Override
            int getId() {
                return R.id.twitter_button;
            }
        });
        assertFalse(manager.shouldAuthenticate(R.id.twitter_button));
    }

    @Test
    public void platformIdsAndKeysFollowTheButtons() {
        Item item = new Item();
        // An item with no platforms map gives null rather than failing.
        assertNull(SocialPlatformsUtil.getServerPlatformId(item, R.id.facebook_button));
        item.platforms = new HashMap<>();
        item.platforms.put("facebook", "1");
        item.platforms.put("twitter", "2");
        // The Facebook business button reads the same facebook entry as the Facebook button.
        assertEquals("1", SocialPlatformsUtil.getServerPlatformId(item, R.id.facebook_business_button));
        assertEquals("2", SocialPlatformsUtil.getServerPlatformId(item, R.id.twitter_button));
        assertNull(SocialPlatformsUtil.getServerPlatformId(item, R.id.pinterest_button));
        assertEquals("facebook", SocialPlatformsUtil.getServerPlatformKey(R.id.facebook_business_button));
        assertEquals("linkedin", SocialPlatformsUtil.getServerPlatformKey(R.id.linkedin_button));
        // An id that is not a platform button gives no key.
        assertNull(SocialPlatformsUtil.getServerPlatformKey(R.id.title));
        assertEquals(R.id.linkedin_button, SocialPlatformsUtil.getViewId("LinkedIn"));
        // Names are matched case-sensitively, and an unknown name gives 0.
        assertEquals(0, SocialPlatformsUtil.getViewId("linkedin"));
        SocialPlatformsUtil.setServerPlatformStatus(activity, "twitter", true);
        assertTrue(SocialPlatformsUtil.getServerPlatformStatus(activity, "twitter"));
        // A platform whose status was never set reads as false.
        assertFalse(SocialPlatformsUtil.getServerPlatformStatus(activity, "instagram"));
    }
}
