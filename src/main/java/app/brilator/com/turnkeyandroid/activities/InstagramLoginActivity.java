/*
 * Signs the user in to Instagram through the backend's web flow, starting at AUTHURL with the app
 * user's token and id. Each navigation is checked against CALLBACKURL. The callback's access_token
 * and instagram_id query parameters are either rejected through fail or saved and sent to the
 * backend. The activity finishes only once the backend answers, so the caller's result reflects
 * whether the backend accepted the token.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.TKService;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.storage.UserData;

/**
 * Runs Instagram sign-in in a WebView; the callback's access token is stored in the "instagram"
 * preferences and handed to the backend, and the result is RESULT_FIRST_USER for success and
 * RESULT_CANCELED for failure.
 */
public class InstagramLoginActivity extends AppCompatActivity {
    private static final String AUTHURL = TKService.URL + "instagramwebview";
    private static final String CALLBACKURL = TKService.URL + "instagramcallback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_login);

        WebView loginWebView = (WebView) findViewById(R.id.login_webview);
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages other than the callback load in the WebView as usual. Returning true below
                // keeps the callback page itself from loading.
                if (!url.startsWith(CALLBACKURL)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String accessToken = uri.getQueryParameter("access_token");
                String instagramId = uri.getQueryParameter("instagram_id");
                // An empty instagram_id passes; only a null one fails.
                if (accessToken == null || accessToken.isEmpty() || instagramId == null) {
                    fail();
                    return true;
                }
                // expires is stamped with the current time at save. commit writes synchronously,
                // before the backend call starts.
                getSharedPreferences("instagram", MODE_PRIVATE).edit()
                        .putString("auth_data", accessToken)
                        .putLong("expires", System.currentTimeMillis())
                        .commit();
                UserData userData = UserData.getInstance();
                // The platform constant tells the backend which network the token belongs to.
                TKService.setInstagramToken(userData.getUserId(), userData.getToken(), SocialPlatformsUtil.INSTAGRAM,
                        accessToken, instagramId, new HttpCallback() {
                            @Override
                            public void success(String result) {
                                setResult(RESULT_FIRST_USER);
                                finish();
                            }

                            @Override
                            public void failure(String result) {
                                fail();
                            }
                        });
                return true;
            }
        });
        UserData userData = UserData.getInstance();
        // UserData must already hold the app's token and user id, because the backend's sign-in
        // page receives them in the query string.
        loginWebView.loadUrl(AUTHURL + "?token=" + userData.getToken() + "&user_id=" + userData.getUserId());
    }

    /**
     * Shared by the rejected-callback and backend-failure paths. Putting null removes the saved
     * token, so a failed attempt leaves no token behind.
     */
    private void fail() {
        getSharedPreferences("instagram", MODE_PRIVATE).edit().putString("auth_data", null).commit();
        setResult(RESULT_CANCELED);
        finish();
    }
}
