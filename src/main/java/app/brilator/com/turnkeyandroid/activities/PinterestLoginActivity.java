/*
 * Runs the server's Pinterest sign-in page in a JavaScript-enabled WebView and watches for
 * navigation to the callback URL. A callback carrying both "state" and "code" marks the user as
 * authorized in the "pinterest" preferences and sets RESULT_FIRST_USER. A callback missing either
 * sets RESULT_CANCELED and shows a toast. The activity finishes once the callback page has loaded.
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

public class PinterestLoginActivity extends AppCompatActivity {
    private static final String AUTHURL = TKService.URL + "pinterestwebview";
    private static final String CALLBACKURL = TKService.URL + "pinterestcallback";
    @SuppressWarnings("deprecation")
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
        loginWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith(CALLBACKURL)){
                    Uri uri = Uri.parse(url);

                    String id = uri.getQueryParameter("state");
                    String session = uri.getQueryParameter("code");

                    if(hasAValue(id) && hasAValue(session)){
                        SharedPreferences preferences = getSharedPreferences("pinterest", MODE_PRIVATE);
                        // commit writes synchronously, so the flag and the current time in
                        // milliseconds are stored before the activity finishes.
                        preferences.edit().putBoolean("auth", true).putLong("expires", System.currentTimeMillis()).commit();
                        setResult(RESULT_FIRST_USER);
                    }
                    else{
                        setResult(RESULT_CANCELED);
                        Toast.makeText(PinterestLoginActivity.this, getResources().getString(R.string.service_timeout), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the WebView load every URL, the callback included, which is
                // what lets onPageFinished see it and finish.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(url.startsWith(CALLBACKURL)) {
                    // The result was already set in shouldOverrideUrlLoading before this point.
                    finish();
                }
            }

            // True only for non-null, non-empty strings.
            boolean hasAValue(String s){
                return !(s == null || s.isEmpty());
            }
        });

        loginWebView.loadUrl(AUTH_URL_STRING);
    }
}
