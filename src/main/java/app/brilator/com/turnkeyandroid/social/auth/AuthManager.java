package app.brilator.com.turnkeyandroid.social.auth;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Authentication manager for all social platforms the app supports.
 */
public class AuthManager {

    public final static String SOCIAL_AUTH_NOTIFICATION = "social.auth.notification";

    private PlatformAuthority currentlyAuthenticating = null;
    /**
     * Keyed by each authority's getId(), which is a button view id. Because both Facebook classes
     * return different ids, both can be registered side by side.
     */
    Map<Integer, PlatformAuthority> platformAuthorities = new HashMap<>();


    /**
     * Register a PlatformAuthority with AuthManager.
     *
     * @param platformAuthority PlatformAuthority to register.
     */
    public void registerAuthority(PlatformAuthority platformAuthority) {
        // The first registration for an id wins and later ones are ignored. To swap an authority,
        // the old entry must be removed first.
        if (platformAuthorities.get(platformAuthority.getId()) == null) {
            platformAuthorities.put(platformAuthority.getId(), platformAuthority);
        }
    }


    /**
     * Test to see if we should attempt an authentication for any given platform. This enables
     * caching of access tokens, especially for platforms that do not release information such as
     * expiration dates.
     *
     * @param id Identifier for the platform (typically the view id of the button clicked).
     * @return True if the registered platform needs to authenticate / log in.
     */
    public boolean shouldAuthenticate(int id) {
        boolean shouldAuthenticate = false;
        if (platformAuthorities.get(id) != null) {
            shouldAuthenticate = platformAuthorities.get(id).shouldAuthenticate();
        }

        return shouldAuthenticate;
    }

    /**
     * Perform the login sequence if the identified platform has been registered.
     *
     * @param id Identifier for the social platform authority to authenticate.
     */
    public void beginAuthenticating(int id) {
        if (platformAuthorities.get(id) != null) {
            // Only the most recently started authority receives activity results. Starting a
            // second login before the first returns sends the first result to the wrong authority.
            currentlyAuthenticating = platformAuthorities.get(id);
            currentlyAuthenticating.beginAuthenticating();
        }
    }


    /**
     * Pass the activity result on to the platform authority currently authenticating.
     *
     * @param requestCode For on activity result.
     * @param resultCode  For on activity result.
     * @param data        For on activity result.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (currentlyAuthenticating != null) {
            currentlyAuthenticating.handleResult(requestCode, resultCode, data);
        }
    }


    /**
     * Release the activity and context references of all the registered authority platforms.
     */
    public void cleanUp() {

        // Authorities stay in the map after cleanUp with null activity and context. Calling any
        // method that touches them afterwards throws NullPointerException.
        for (int id : platformAuthorities.keySet()) {
            platformAuthorities.get(id).cleanUp();
        }
    }

}
