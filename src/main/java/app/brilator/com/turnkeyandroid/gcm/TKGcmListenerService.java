/*
 * Receives downstream Google Cloud Messaging messages and passes each one unchanged to the base
 * listener.
 */
package app.brilator.com.turnkeyandroid.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class TKGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
    }
}
