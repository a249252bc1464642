/*
 * Carries one queued request: the target URL, the form parameters and the callback that receives
 * the result. The params map is kept by reference, and MessageQueue writes the stored session
 * token into it when it builds the body.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

public class HttpMessage {

    private Map<String, String> params = new HashMap<>();

    private String endpoint;
    private HttpCallback httpCallback;
    /**
     * When true, MessageQueue runs the request on the thread that enqueues it instead of on its
     * worker.
     */
    private boolean synchronous = false;

    public HttpMessage(String endpoint, Map<String, String> params, HttpCallback httpCallback) {
        this.endpoint = endpoint;
        this.params = params;
        this.httpCallback = httpCallback;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public HttpCallback getHttpCallback() {
        return httpCallback;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }
}
