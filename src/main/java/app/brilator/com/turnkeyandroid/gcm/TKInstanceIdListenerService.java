/*
 * Handles instance ID token refresh callbacks by delegating straight to the base listener service.
 */
package app.brilator.com.turnkeyandroid.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TKInstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
