/*
 * Lets the user switch six social platforms on or off; each switch's state is stored through
 * SocialPlatformsUtil under the platform's server key and shown as the toggle's tint. Turning a
 * platform on may start a login through AuthManager, which gets one authority per platform. Login
 * results come back through onActivityResult and local broadcasts, and a failure broadcast turns
 * the stored status off again and repaints that toggle. Both receivers are registered in onCreate
 * and unregistered in onDestroy, where authManager is also cleaned up.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.social.auth.AuthManager;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookAuthority;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookBusinessAuthority;
import app.brilator.com.turnkeyandroid.social.auth.InstagramAuthority;
import app.brilator.com.turnkeyandroid.social.auth.LinkedInAuthority;
import app.brilator.com.turnkeyandroid.social.auth.PinterestAuthority;
import app.brilator.com.turnkeyandroid.social.auth.TwitterAuthority;

/**
 * this activity is used for the social auth stuff
 */
public class LinkedAccountsActivity extends TKAppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate and used by onClick, onActivityResult and onDestroy, so those all rely
     * on onCreate having run first.
     */
    private AuthManager authManager;

    // I want to handle failures to authenticate here
    BroadcastReceiver socialAuthNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("social.auth.notification")) {
                String message = intent.getStringExtra("message");
                boolean success = intent.getBooleanExtra("success", false);
                // Falls back to -1 when the broadcast carries no id.
                int id = intent.getIntExtra("id", -1);
                Toast.makeText(LinkedAccountsActivity.this, message, Toast.LENGTH_LONG).show();

                // Only failures change state; a success broadcast just shows its message.
                if(!success) {
                    String key = SocialPlatformsUtil.getServerPlatformKey(id);
                    SocialPlatformsUtil.setServerPlatformStatus(LinkedAccountsActivity.this, key, false);
                    configureActiveToggle(id);
                }
            }
        }
    };

    BroadcastReceiver businessPageSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("business.page.selected")) {
                String pageId = intent.getStringExtra("pageId");
                // Stores the page id chosen on another screen as the default Facebook business
                // page.
                SocialPlatformsUtil.setDefaultFacebookBusinessPageId(LinkedAccountsActivity.this, pageId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_accounts);
        setTitle(getResources().getString(R.string.linked_accounts));

        authManager = new AuthManager();
        authManager.registerAuthority(new FaceBookAuthority(this));
        authManager.registerAuthority(new FaceBookBusinessAuthority(this));
        authManager.registerAuthority(new TwitterAuthority(this));
        authManager.registerAuthority(new PinterestAuthority(this));
        authManager.registerAuthority(new InstagramAuthority(this));
        authManager.registerAuthority(new LinkedInAuthority(this));


        // brittle, but should work!
        configureActiveToggle(R.id.facebook_business_button);
        configureActiveToggle(R.id.facebook_button);
        configureActiveToggle(R.id.twitter_button);
        configureActiveToggle(R.id.linkedin_button);
        configureActiveToggle(R.id.pinterest_button);
        configureActiveToggle(R.id.instagram_button);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // these receivers.
        manager.registerReceiver(socialAuthNotificationReceiver,
                new IntentFilter("social.auth.notification"));
        manager.registerReceiver(businessPageSelectedReceiver,
                new IntentFilter("business.page.selected"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authManager.cleanUp();

        // clean up BroadcastReceivers
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(socialAuthNotificationReceiver);
        manager.unregisterReceiver(businessPageSelectedReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The board picker's result code is its answer, not a login result.
        if (resultCode != PinboardActivity.RESULT_CODE) {
            // Every other result goes to AuthManager along with its request code.
            authManager.handleResult(requestCode, resultCode, data);
        }
    }

    private void configureActiveToggle(int id) {
        ImageView toggle = (ImageView) findViewById(id);
        toggle.setOnClickListener(this);
        String key = SocialPlatformsUtil.getServerPlatformKey(id);
        boolean status = SocialPlatformsUtil.getServerPlatformStatus(this, key);
        // colorAccent marks a platform that is on, and enabled marks one that is off.
        toggle.setColorFilter(ContextCompat.getColor(this, (status) ? R.color.colorAccent : R.color.enabled));
    }

    private void configureLockedToggle(int id) {
        ImageView toggle = (ImageView) findViewById(id);
        toggle.setColorFilter(ContextCompat.getColor(this, R.color.disabled));
    }

    @Override
    public void onClick(View v) {
        ImageView toggle = (ImageView) v;
        boolean status = false;
        String key = SocialPlatformsUtil.getServerPlatformKey(v.getId());

        // The new status is the inverse of the stored one: off becomes on and on becomes off.
        if(!SocialPlatformsUtil.getServerPlatformStatus(this, key)) {
            status = true;
        } else {
            status = false;
        }

        // A login starts only when switching on and AuthManager says this platform needs one; the
        // status is still saved as on right away, and a failure broadcast later reverts it.
        if(status && authManager.shouldAuthenticate(v.getId())) {
            authManager.beginAuthenticating(v.getId());
        }

        SocialPlatformsUtil.setServerPlatformStatus(this, key, status);
        toggle.setColorFilter(ContextCompat.getColor(this, (status) ? R.color.colorAccent : R.color.enabled));
    }
}
