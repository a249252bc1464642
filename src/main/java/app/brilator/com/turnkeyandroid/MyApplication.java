package app.brilator.com.turnkeyandroid;

import android.app.Application;

import app.brilator.com.turnkeyandroid.network.SettingsService;

import com.facebook.FacebookSdk;

/**
 * The app's Application: a process-wide context for the singletons, and the set-up the first
 * request and the first logged-out start need.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    private static MyApplication mInstance;

    public static MyApplication getmInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getmInstance returns this instance to anything that runs during the rest
        // of onCreate.
        mInstance = this;
        // Requests carry a "locale" header, which must be set before the first one is sent.
        SettingsService.handleLanguageSetting(this);
        // AccessToken, which every log out clears, needs the SDK initialised.
        FacebookSdk.sdkInitialize(this);
    }
}
