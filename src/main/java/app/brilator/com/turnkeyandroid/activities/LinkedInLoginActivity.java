/*
 * Runs the server's LinkedIn sign-in page in a WebView, passing the current user's token and id,
 * and watches for navigation to the callback URL. There it reads the "state" and "code" query
 * parameters: if both are non-empty it saves the code as "auth_data" in the "linkedIn"
 * preferences, with the current time under "expires", and sets RESULT_FIRST_USER; otherwise it
 * sets RESULT_CANCELED and shows a toast. Once the callback page finishes loading, the activity
 * closes and the caller receives whichever result was set.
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

public class LinkedInLoginActivity extends AppCompatActivity {
    /**
     * Both URLs are built on TKService.URL, and the callback is matched with startsWith, so a
     * callback URL carrying any query string still matches.
     */
    private final static String AUTHURL = TKService.URL + "linkedinwebview";
    private final static String CALLBACKURL = TKService.URL + "linkedincallback";
    /**
     * Built when the screen opens, so it carries the current user's token and user id.
     */
    private final String AUTH_URL_STRING = AUTHURL + "?api=3&token=" + UserData.getInstance().getToken() + "&user_id=" + UserData.getInstance().getUserId();

    private WebView loginWebView;
    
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
                if (url.startsWith(CALLBACKURL)) {
                    // we have an authorization URL callback
                    Uri uri = Uri.parse(url);
                    String oauth_token = uri.getQueryParameter("state");
                    String token = uri.getQueryParameter("code");

                    if(hasAValue(oauth_token) && hasAValue(token)) {
                        SharedPreferences preferences =
                                getSharedPreferences("linkedIn", MODE_PRIVATE);
                        preferences.edit()
                                .putString("auth_data", token)
                                .putLong("expires",
                                System.currentTimeMillis())
                                .commit();
                        setResult(RESULT_FIRST_USER);
                    } else {
                        setResult(RESULT_CANCELED);
                        Toast.makeText(LinkedInLoginActivity.this,
                                getResources().getString(R.string.service_timeout),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the WebView load the callback itself, so onPageFinished
                // below sees it and closes the activity.
                return false;
            }

            boolean hasAValue(String s) {
                // A null or an empty parameter both count as missing.
                return s != null && !s.isEmpty();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.startsWith(CALLBACKURL)) {
                    finish();
                }
            }
        });
        loginWebView.loadUrl(AUTH_URL_STRING);
    }

    private void fail() {
        SharedPreferences prefs =
                getSharedPreferences("instagram", MODE_PRIVATE);
        prefs.edit().putString("auth_data", null).commit();
        setResult(RESULT_CANCELED);
        finish();
    }
}
