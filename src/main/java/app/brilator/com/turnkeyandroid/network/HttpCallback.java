package app.brilator.com.turnkeyandroid.network;

/**
 * Receives the outcome of one queued request; the queue marks it complete after its last try.
 */
public abstract class HttpCallback {
    /**
     * volatile, so a flag set by the queue is seen by whichever thread calls isComplete.
     */
    private volatile boolean complete = false;

    public abstract void success(String result);

    public abstract void failure(String result);

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
