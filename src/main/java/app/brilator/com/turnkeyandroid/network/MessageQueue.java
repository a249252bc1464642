/*
 * Sends queued HttpMessages one at a time as form POSTs and hands each result to its callback. One
 * app-wide queue keeps a list guarded by a static lock and a running flag: enqueue appends and
 * budge inserts at the front. Whenever nothing is running, the head of the list is taken and run.
 * Asynchronous messages go to a one-thread executor and have their callbacks posted to the main
 * thread; synchronous ones run directly on the caller's thread. Each finished run clears running,
 * starts the next message and wakes threads waiting in enqueue. Before every request, an expired
 * session token is refreshed first.
 */
package app.brilator.com.turnkeyandroid.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.brilator.com.turnkeyandroid.storage.UserData;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueue {

    /**
     * One worker thread, so asynchronous requests never overlap and run in list order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static final MessageQueue queue = new MessageQueue();
    private ArrayList<HttpMessage> messages = new ArrayList<HttpMessage>();
    private static final Object lock = new Object();
    /**
     * True from the moment a message is taken off the list until its run ends; read and written
     * only under lock.
     */
    private boolean running = false;
    /**
     * Sent as the locale header on every request; it holds whatever setLocale last stored.
     */
    private String locale;

    private MessageQueue() {
    }

    public static synchronized MessageQueue getQueue() {
        return queue;
    }

    /**
     * Puts the message ahead of everything waiting, so it is the next one taken; a request already
     * in flight is not interrupted.
     */
    public void budge(final HttpMessage message) {
        synchronized (lock) {
            messages.add(0, message);
            if (!running) {
                queueNextMessage();
            }
        }
    }

    public void enqueue(final HttpMessage message) {
        synchronized (lock) {
            try {
                // A synchronous message waits until the worker is idle, so that it runs, callback
                // included, on this thread.
                while (message.isSynchronous() && running) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Log.d(MessageQueue.class.getSimpleName(), e.getMessage(), e);
            }
            messages.add(message);
            if (!running) {
                queueNextMessage();
            }
        }
    }

    /**
     * Caller must hold lock; each finished run calls this again to chain the next message. The
     * queue counts as running from the moment a message is handed on until its run ends, so
     * enqueue does not start a second chain meanwhile.
     */
    private void queueNextMessage() {
        if (messages.size() > 0) {
            running = true;
            final HttpMessage message = messages.get(0);
            messages.remove(0);
            MessageRunnable messageRunnable = new MessageRunnable(message);
            if (!message.isSynchronous()) {
                executorService.submit(messageRunnable);
            } else {
                messageRunnable.run();
            }
        }
    }

    /**
     * Logs each request's URL, connection and headers to Crashlytics, then the response headers
     * with the elapsed time in milliseconds. For example, t2 - t1 of 153,400,000 ns prints
     * 153.4ms.
     */
    class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Performs one message: refreshes the token if needed, builds the request, makes up to
     * MAX_RETRIES attempts, delivers the result and then releases the queue.
     */
    private class MessageRunnable implements Runnable {

        private static final int MAX_RETRIES = 5;

        private final HttpMessage message;
        private OkHttpClient okHttpClient = new OkHttpClient();

        public MessageRunnable(final HttpMessage httpMessage) {
            // Each message gets a fresh client with a 30-second connect timeout and the logging
            // interceptor.
            okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            okHttpClient.interceptors().add(new LoggingInterceptor());

            this.message = httpMessage;
        }

        @Override
        public void run() {
            // Runs before getRequest, because getBody reads the token from UserData, so the
            // request below carries the refreshed token.
            handleTokenRefresh();

            Request request = getRequest(message);

            // Seconds to wait before the next attempt, doubled after each wait. Failed attempts
            // therefore sleep 2, 4, 8 and 16 seconds, and the fifth failure goes to the callback
            // instead of sleeping.
            int backOff = 2;
            for (int retry = 0; retry < MAX_RETRIES; retry++) {
                try {
                    final Response response = okHttpClient.newCall(request).execute();
                    // The body is read once here and passed along as a string, because the
                    // callback may run later on the main thread.
                    final String stringResponse = response.body().string();
                    String log = response + " | " + stringResponse;
                    Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), log);
                    if (message.getHttpCallback() != null) {
                        // Synchronous messages get their callback on the current thread; all
                        // others are posted to the main looper.
                        if (message.isSynchronous()) {
                            handleResponse(response, stringResponse);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleResponse(response, stringResponse);
                                }
                            });
                        }
                    }
                    // Any HTTP response, including an error code, ends the retry loop; only
                    // IOExceptions lead to another attempt.
                    break; //get out of retry loop
                } catch (IOException e) {
                    backOff = handleException(backOff, retry, e);
                }
            }
            // Marks the callback complete once all attempts are over, success or failure. For
            // asynchronous messages this can happen before the posted callback has run.
            if (message.getHttpCallback() != null) {
                message.getHttpCallback().setComplete(true);
            }
            // Releases the queue and chains the next message from this thread. notifyAll wakes
            // synchronous enqueuers that are waiting for the queue to go idle.
            synchronized (lock) {
                running = false;
                queueNextMessage();
                lock.notifyAll();
            }
        }

        /**
         * Sends the refresh request on this thread before the message's own request. On a network
         * failure it only logs, and the message goes ahead with the stored token.
         */
        private void handleTokenRefresh() {
            UserData userData = UserData.getInstance();
            if (userData.isLoggedIn() && userData.isTokenExpired()) {
                Request request = getRequest(userData.getRefreshTokenMessage());
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    String responseString = response.body().string();
                    String log = response + " | " + responseString;
                    Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), log);
                    userData.saveRefreshToken(responseString);
                } catch (IOException e) {
                    Log.d(MessageQueue.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        /**
         * Every request is a POST with an api header of 5 and the current locale header.
         */
        private Request getRequest(HttpMessage message) {
            RequestBody requestBody = getBody(message);
            return new Request.Builder()
                    .url(message.getEndpoint())
                    .addHeader("api", "5")
                    .addHeader("locale", locale)
                    .post(requestBody)
                    .build();
        }

        /**
         * Returns the backoff for the next attempt. Before the last attempt it sleeps backOff
         * seconds and doubles the value. On the last attempt it posts failure with the exception
         * message to the main looper, whether or not the message is synchronous.
         */
        private int handleException(int backOff, int retry, final IOException e) {
            Log.d(MessageQueue.class.getSimpleName(), e.getMessage(), e);
            Crashlytics.logException(e);
            try {
                if (retry < MAX_RETRIES - 1) {
                    Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), message.getEndpoint() + " retrying after " + backOff);
                    Thread.sleep(TimeUnit.SECONDS.toMillis(backOff));
                    backOff *= 2;
                } else if (message.getHttpCallback() != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            message.getHttpCallback().failure(e.getMessage());
                        }
                    });
                }
            } catch (InterruptedException e1) {
                Log.d(MessageQueue.class.getSimpleName(), e1.getMessage(), e1);
            }
            return backOff;
        }

        /**
         * Treats codes 200 to 299 as success. A JSON-object body with an "error" key becomes
         * failure with error.description. If that object lacks a description, the JSONException
         * gives "Error parsing json.". Bodies that are not JSON objects go to success as they are,
         * and a 404 gives failure("bad code 404").
         */
        private void handleResponse(final Response response, final String stringResponse) {
            if (response.code() > 199 && response.code() < 300) {
                try {
                    if (stringResponse.startsWith("{")) {
                        JSONObject jsonObject = new JSONObject(stringResponse);
                        if (jsonObject.has("error")) {
                            message.getHttpCallback().failure(jsonObject.getJSONObject("error").getString("description"));
                        } else {
                            message.getHttpCallback().success(stringResponse);
                        }
                    } else {
                        message.getHttpCallback().success(stringResponse);
                    }
                } catch (JSONException e) {
                    Log.d(MessageQueue.class.getSimpleName(), e.getMessage(), e);
                    Crashlytics.logException(e);
                    message.getHttpCallback().failure("Error parsing json.");
                }
            } else {
                message.getHttpCallback().failure("bad code " + response.code());
                Crashlytics.log(Log.DEBUG, MessageQueue.class.getSimpleName(), "bad code " + response.code());
            }
        }

        /**
         * Builds the form from params. When UserData holds a token, it overwrites any token the
         * caller put in the map. A null message or null params gives an empty form.
         */
        private RequestBody getBody(HttpMessage message) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            if (message != null) {
                Map<String, String> params = message.getParams();
                String token = UserData.getInstance().getToken();
                if (params != null) {
                    if (token != null) {
                        params.put("token", token);
                    }
                    for (String key : params.keySet()) {
                        formEncodingBuilder.add(key, params.get(key));
                    }
                }
            }
            return formEncodingBuilder.build();
        }

    }
}
