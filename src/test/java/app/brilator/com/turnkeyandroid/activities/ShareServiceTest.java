/*
 * Checks that ShareService.share sends endpoints and the scheduled time in the form the backend
 * stores them. The share helper makes the call and expects success by the time it returns. On
 * failure the backend's message ends up in the assertion.
 */
package app.brilator.com.turnkeyandroid.activities;

import app.brilator.com.turnkeyandroid.AppTestBase;
import app.brilator.com.turnkeyandroid.models.Post;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.ShareService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ShareServiceTest extends AppTestBase {

    private static void share(String endpoint, boolean scheduled, Calendar date) throws Exception {
        final StringBuilder outcome = new StringBuilder();
        UserData userData = UserData.getInstance();
        ShareService.share(userData.getToken(), userData.getUserId(), "202", "1", "Hello", scheduled ? "schedule" : "now",
                endpoint, scheduled, date, new HttpCallback() {
                    @Override
                    public void success(String result) {
                        outcome.append("shared");
                    }

                    @Override
                    public void failure(String result) {
                        // On failure the backend's text goes into outcome, so the assertion shows
                        // it.
                        outcome.append(result);
                    }
                });
        // This is checked as soon as share returns, so the callback must have run by then.
        assertEquals("shared", outcome.toString());
    }

    @Test
    public void endpointsAndTheScheduledTimeGoOutAsTheBackendReadsThem() throws Exception {
        logIn(false);
        int before = ShareTest.backendPosts().size();
        Calendar later = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // 08:15 in Tokyo, which is nine hours ahead of UTC.
        later.set(2027, Calendar.MARCH, 4, 8, 15);

        share("me", false, later);
        List<Post> posts = ShareTest.backendPosts();
        assertEquals(before + 1, posts.size());
        // A share sent now does not take the scheduled time.
        assertNotEquals("2027-03-03 23:15:00", posts.get(posts.size() - 1).date_time);

        share("p2", true, later);
        // The boards endpoint is a JSON array holding an existing id and a board to create.
        share("[\"b1\",{\"create\":\"New\"}]", true, later);
        posts = ShareTest.backendPosts();
        // Three shares added four posts, so the two scheduled ones together added three.
        assertEquals(before + 4, posts.size());
        // A scheduled time is sent in UTC, so 08:15 in Tokyo becomes 23:15 on the day before.
        assertEquals("2027-03-03 23:15:00", posts.get(posts.size() - 1).date_time);
        assertEquals("Twitter", posts.get(posts.size() - 1).platform_name);
    }
}
