/*
 * Unit checks for the model and utility rules the app relies on: how an Item is read from JSON and
 * sized, how posts are linked back to library items, how the compliance pattern is built from
 * keyword lists, how a broken tutorial download is cleaned up, and how a Post survives a Parcel
 * round trip. The tests share the MediaItems library and the setup from AppTestBase. The download
 * test runs a one-shot local socket server on its own thread and waits for the error callback
 * before it checks file storage.
 */
package app.brilator.com.turnkeyandroid;

import app.brilator.com.turnkeyandroid.models.Item;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.models.TutorialManager;
import app.brilator.com.turnkeyandroid.util.RegexUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModelRulesTest extends AppTestBase {

    @Test
    public void itemFromJsonTakesExposedFieldsAndTheLooseOnes() throws Exception {
        // lastShared and trendingOrder are read along with id, name and platforms, and an explicit
        // JSON null for nextScheduled must come out as Java null rather than as the text null.
        Item item = Item.fromJson(new JSONObject("{\"id\": 5, \"name\": \"A\", \"platforms\": {\"twitter\": \"9\"},"
                + " \"trendingOrder\": 3, \"lastShared\": \"2026-01-01\", \"nextScheduled\": null}"));
        assertEquals(5, item.id);
        assertEquals("9", item.platforms.get("twitter"));
        assertEquals(3, item.trendingOrder);
        assertEquals("2026-01-01", item.lastShared);
        assertNull(item.nextScheduled);
        // A trendingOrder that is not a number falls back to 0 instead of throwing.
        assertEquals(0, Item.fromJson(new JSONObject("{\"trendingOrder\": \"x\"}")).trendingOrder);
    }

    @Test
    public void heightRatioIsTheShortSideOverTheLongSide() {
        // The short side goes over the long side in either order, so 16:9 and 9:16 both give 9/16
        // = 0.5625, and a square gives 1.
        assertEquals(0.5625f, Item.getHeightRatio("16:9"), 1e-6);
        assertEquals(0.5625f, Item.getHeightRatio("9:16"), 1e-6);
        assertEquals(1f, Item.getHeightRatio("1:1"), 1e-6);
    }

    @Test
    public void setPostsLinksPostsToItemsAndKeepsEachItemsNewestDate() {
        Item item = new Item();
        item.id = 1;
        // The item goes into the shared library list so that setPosts can find it by post_id.
        MediaItems.getItems().add(item);
        Posts posts = new Gson().fromJson("{\"data\": ["
                + "{\"post_id\": 1, \"date_time\": \"2026-05-02 10:00:00\"},"
                + "{\"post_id\": 1, \"date_time\": \"2026-05-01 10:00:00\"},"
                + "{\"post_id\": 1, \"date_time\": \"not a date\"},"
                + "{\"post_id\": 2, \"date_time\": \"2026-06-01 10:00:00\"}]}", Posts.class);
        // setPosts matches each post_id to a library item id: three posts point at item 1 and one
        // points at id 2, which is not in the library.
        MediaItems.setPosts(posts);
        // The post with an unparseable date_time is still linked; only its date is skipped.
        for (int i = 0; i < 3; i++) {
            assertSame(item, posts.data.get(i).item);
        }
        // No library item has id 2, so that post stays unlinked.
        assertNull(posts.data.get(3).item);
        // The newest parseable time wins, not the last post in the list: 1777716000000 ms is the
        // later of the two valid item-1 times read as UTC.
        assertEquals(1777716000000L, item.mostRecentPostDate.getTime());
    }

    @Test
    public void complianceRegexJoinsBothListsAsWholeWordsIgnoringCase() {
        LoginResponse.Keywords keywords = new LoginResponse.Keywords();
        // A Keywords object whose lists were never set yields no pattern at all.
        assertNull(RegexUtil.compileComplianceRegex(keywords));
        keywords.RESTRICTED_TURNKEY = Collections.emptyList();
        keywords.WARN = Collections.emptyList();
        // Empty lists also give null, so callers must handle a missing pattern.
        assertNull(RegexUtil.compileComplianceRegex(keywords));
        keywords.RESTRICTED_TURNKEY = Arrays.asList("a", "b");
        keywords.WARN = Collections.singletonList("c");
        // Restricted words come first and warn words after them, joined by | inside word
        // boundaries, with case ignored.
        assertEquals("(?i)\\b(a|b|c)\\b", RegexUtil.compileComplianceRegex(keywords).pattern());
        keywords.RESTRICTED_TURNKEY = Collections.emptyList();
        assertEquals("(?i)\\b(c)\\b", RegexUtil.compileComplianceRegex(keywords).pattern());
        // Only c is in the pattern now, and the (?i) flag lets it match the capital C in the text.
        assertTrue(RegexUtil.compileComplianceRegex(keywords).matcher("a C here").find());
    }

    @Test
    public void aTutorialImageCutOffMidwayLeavesNoFileBehind() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single download.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves the start of an image, then drops the connection.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Reads past the request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                        continue;
                    }
                    // The chunk header announces more bytes than are sent, so closing the socket
                    // cuts the body short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\npartial".getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            final String[] error = {null};
            // The download step is private, so it is reached by reflection and given a JSON reply
            // that names one file on this server.
            Method download = TutorialManager.class.getDeclaredMethod("handleGetInfoSuccess", String.class, TutorialManager.TutorialImageReceiver.class);
            download.setAccessible(true);
            download.invoke(new TutorialManager(RuntimeEnvironment.getApplication()), "{\"data\": [{\"file\": \"http://127.0.0.1:"
                    + server.getLocalPort() + "/files/cut.png\"}]}", new TutorialManager.TutorialImageReceiver() {
                        @Override
                        public void receivedImages(String[] names) {
                        }

                        @Override
                        public void error(String val) {
                            error[0] = val;
                        }
                    });
            // The receiver's error callback is the sign that the download gave up.
            waitFor(() -> error[0] != null);
            // The partly written cut.png must have been removed from the app's file storage.
            assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("cut.png").exists());
        }
    }

    @Test
    public void aPostKeepsItsShareDataThroughAParcel() throws Exception {
        Post post = new Gson().fromJson("{\"post_id\": 1, \"share_id\": 4, \"caption\": \"Hi\","
                + " \"preview_data\": {\"title\": \"T\", \"aspectRatio\": \"1:1\"}}", Post.class);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0);
        Post copy = Post.CREATOR.createFromParcel(parcel);
        assertEquals(4, copy.share_id);
        // preview_data converts back to JSON under a data key, so the nested title shows that the
        // preview survived.
        assertEquals("T", copy.preview_data.toJsonObject().getJSONObject("data").getString("title"));
    }
}
