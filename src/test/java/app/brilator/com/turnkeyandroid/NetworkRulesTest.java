/*
 * Exercises the network layer against the backend run by AppTestBase: how replies are routed to
 * success or failure, how an expired token is refreshed before a request is sent, and how a
 * synchronous message behaves when the queue is busy. Answer records each callback so that a test
 * can wait for it. logInThroughTheService logs in through LoginService and saves the response in
 * UserData, where later calls read their token and user id.
 */
package app.brilator.com.turnkeyandroid;

import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.HttpMessage;
import app.brilator.com.turnkeyandroid.network.LoginService;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.network.MessageQueue;
import app.brilator.com.turnkeyandroid.network.TKService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class NetworkRulesTest extends AppTestBase {

    /**
     * Records which of the callback's two methods ran, and with what.
     */
    static class Answer extends HttpCallback {
        /**
         * Volatile because the callbacks run on the queue's thread while the test thread polls
         * these fields.
         */
        volatile String success, failure;
        /**
         * The thread that ran success, used to tell a synchronous call from a queued one.
         */
        volatile Thread thread;

        @Override
        public void success(String result) {
            thread = Thread.currentThread();
            success = result;
        }

        @Override
        public void failure(String result) {
            failure = result;
        }

        /**
         * Blocks until either callback has fired, then returns itself so a field can be read in
         * the same expression.
         */
        Answer await() throws Exception {
            waitFor(() -> success != null || failure != null);
            return this;
        }
    }

    private static LoginResponse logInThroughTheService() throws Exception {
        Answer answer = new Answer();
        LoginService.login("staff", "secret", "27100", answer);
        LoginResponse response = new Gson().fromJson(answer.await().success, LoginResponse.class);
        // Saving makes this login the session that later requests and token refreshes use.
        UserData.getInstance().save(response);
        return response;
    }

    @Test
    public void answersGoToSuccessAnErrorObjectAndABadCodeToFailure() throws Exception {
        LoginResponse response = logInThroughTheService();
        assertTrue(response.success);
        assertEquals("7", response.data.user_id);

        // Once logged out the queue sends the token it is given.
        UserData.getInstance().logOut();
        // With no session, the request still carries the token it is given, so the backend rejects
        // stale and the reply goes to failure.
        Answer stale = new Answer();
        MediaService.getLibrary("stale", "7", stale);
        assertEquals("Invalid token", stale.await().failure);
        // isComplete is expected to be true once the failure callback has run.
        assertTrue(stale.isComplete());

        Answer missing = new Answer();
        // A path under /files/ that the backend does not have gives a 404, which is reported as a
        // failure carrying the status code.
        MessageQueue.getQueue().enqueue(new HttpMessage(TKService.URL.replace("/Api/Mobile/", "/files/none.png"),
                new HashMap<String, String>(), missing));
        assertEquals("bad code 404", missing.await().failure);
    }

    @Test
    public void anExpiredTokenIsRefreshedWithItsOwnCredentialsBeforeTheRequest() throws Exception {
        LoginResponse response = logInThroughTheService();
        String oldToken = response.data.token;
        // A past expiration makes the saved session count as expired.
        response.data.token_expiration = "2000-01-01 00:00:00";
        UserData.getInstance().save(response);
        assertTrue(UserData.getInstance().isTokenExpired());

        Answer library = new Answer();
        MediaService.getLibrary(oldToken, "7", library);
        // The library request succeeds because the session was refreshed before the request was
        // sent.
        assertTrue(library.await().success.startsWith("{\"data\""));
        assertNotEquals(oldToken, UserData.getInstance().getToken());
        assertFalse(UserData.getInstance().isTokenExpired());
        assertEquals("7", UserData.getInstance().getUserId());
        // The refreshed login also put the blocked word list back into UserData.
        assertEquals("[guaranteed]", UserData.getInstance().getBlockedWords().RESTRICTED_TURNKEY.toString());

        // A refused refresh keeps the login, and the request goes on with the old token.
        UserData.getInstance().save(response);
        // Saving the expired response again forces another refresh. After backend.load() the test
        // expects that refresh to be refused, so the request fails with the old token while the
        // user id and word list stay as they were.
        backend.load();
        Answer refused = new Answer();
        MediaService.getLibrary(oldToken, "7", refused);
        assertEquals("Invalid token", refused.await().failure);
        assertEquals("7", UserData.getInstance().getUserId());
        assertEquals("[guaranteed]", UserData.getInstance().getBlockedWords().RESTRICTED_TURNKEY.toString());
    }

    @Test
    public void aSynchronousMessageWaitsForTheBusyQueueAndRunsOnItsCaller() throws Exception {
        logInThroughTheService();
        final Answer answer = new Answer();
        final HttpMessage message = new HttpMessage(TKService.URL + "getlibrary", new HashMap<String, String>(), answer);
        message.getParams().put("user_id", "7");
        // A synchronous message is expected to run on the thread that calls enqueue, not on the
        // queue's worker.
        message.setSynchronous(true);
        final boolean[] answeredOnReturn = {false};
        Thread caller = new Thread(() -> {
            MessageQueue.getQueue().enqueue(message);
            answeredOnReturn[0] = answer.success != null;
        });
        // The queue's private running flag shows when the first request has started.
        Field running = MessageQueue.class.getDeclaredField("running");
        running.setAccessible(true);
        // The backend holds the first request until the second is enqueued.
        synchronized (backend) {
            MediaService.getLibrary(UserData.getInstance().getToken(), "7", new Answer());
            waitFor(() -> running.getBoolean(MessageQueue.getQueue()));
            caller.start();
            // With the lock still held, this waits until the caller has either blocked behind the
            // busy queue or finished, before the first request is let go.
            waitFor(() -> caller.getState() == Thread.State.WAITING || caller.getState() == Thread.State.TERMINATED);
        }
        caller.join(15000);
        // The answer must already be set when enqueue returns, and success must have run on the
        // caller's thread.
        assertTrue(answeredOnReturn[0]);
        assertEquals(caller, answer.thread);
    }
}
