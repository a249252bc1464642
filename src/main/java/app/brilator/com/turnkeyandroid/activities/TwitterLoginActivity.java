/*
 * Runs a Twitter sign-in inside a WebView. It opens the server's twitterwebview page with the
 * current user's token and id, then watches each navigation for the server's twitterresponse
 * address. When that address comes up, it saves the outcome, sets the activity result for the
 * caller and finishes. Every other address loads in the WebView as usual.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.TKService;
import app.brilator.com.turnkeyandroid.storage.UserData;

public class TwitterLoginActivity extends AppCompatActivity {

    private WebView loginWebView;
    private static final String AUTHURL =  TKService.URL + "twitterwebview";
    /**
     * Built when the screen opens, from the UserData values present at that moment.
     */
    private final String AUTH_URL_STRING = AUTHURL + "?token="
            + UserData.getInstance().getToken() + "&user_id=" + UserData.getInstance().getUserId();

    private static final String CALLBACKURL = TKService.URL + "twitterresponse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_login);

        loginWebView = (WebView) findViewById(R.id.login_webview);
        loginWebView.getSettings().setJavaScriptEnabled(true);

        loginWebView.setVerticalScrollBarEnabled(false);
        loginWebView.setHorizontalScrollBarEnabled(false);
        loginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is by prefix, so the callback address still counts when a query string
                // follows it. Returning true stops the WebView from loading that page.
                if (url.startsWith(CALLBACKURL)) {
                    System.out.println(url);
                    Uri uri = Uri.parse(url);
                    String expires = uri.getQueryParameter("expiration");
                    // The presence of "expiration" is taken as success; its value is not read.
                    // Success is stored under the "twitter" preferences and reported as
                    // RESULT_FIRST_USER.
                    if(expires != null) {
                        SharedPreferences preferences = getSharedPreferences("twitter", MODE_PRIVATE);
                        // commit writes the value synchronously, so the "auth" flag is stored
                        // before finish runs.
                        preferences.edit().putBoolean("auth", true).commit();
                        setResult(RESULT_FIRST_USER);
                    }else {
                        // A callback without an expiration parameter reports RESULT_CANCELED to
                        // the caller and shows a service_timeout toast.
                        setResult(RESULT_CANCELED);
                        Toast.makeText(TwitterLoginActivity.this, getResources().getString(R.string.service_timeout),
                                Toast.LENGTH_SHORT)
                        .show();
                    }
                    finish();
                    return true;
                }
                // Returning false lets the WebView load any non-callback address itself.
                return false;
            }
        });

        loginWebView.loadUrl(AUTH_URL_STRING);
    }
}
