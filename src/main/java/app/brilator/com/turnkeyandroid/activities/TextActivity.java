/*
 * Loads a text page from the server, either the privacy policy or the terms and conditions, and
 * shows it in a WebView. The "title" intent extra picks which page is loaded and also becomes the
 * screen title. onCreate sets up the WebView and its loading dialog, then builds one HttpCallback
 * that turns the JSON reply into HTML, then picks the SettingsService call that feeds it. The
 * dialog is shown while a page loads, hidden when loading finishes and dismissed in onDestroy.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.SettingsService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import dmax.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TextActivity extends TKAppCompatActivity {

    private WebView previewWebView;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        previewWebView = (WebView) findViewById(R.id.preview_web_view);
        dialog = new SpotsDialog(this,R.style.spots_dialog);
        previewWebView.getSettings().setJavaScriptEnabled(true);
        previewWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog follows the WebView's page load of the built HTML, so it does not
                // cover the network request that comes before it.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.hide();
            }
        });

        String title = getIntent().getStringExtra("title");
        setTitle(title);
        changeMenuToBackButton();

        HttpCallback callback = new HttpCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must have the shape {"data":{"text":...}}. Bad JSON or a missing
                    // key throws JSONException, which is sent on to failure.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String text = dataObject.getString("text");
                    // Line breaks become <br/> so the plain text keeps its lines: "a\nb" turns
                    // into "<body>a<br/>b</body>".
                    String html = "<body>" + text.replace("\n", "<br/>") + "</body>";
                    // Unlike loadData, this takes the text as it is, "%" and "#" included.
                    previewWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    Log.d(TextActivity.class.getSimpleName(), e.getMessage(), e);
                    failure(e.getMessage());
                }
            }

            @Override
            public void failure(String result) {
                // A service error and a parse error both end here with the same service_timeout
                // toast, and the WebView stays empty.
                Toast.makeText(TextActivity.this, getResources().getString(R.string.service_timeout),
                        Toast.LENGTH_LONG)
                .show();
            }
        };

        UserData userData = UserData.getInstance();
        // A null title loads nothing, and any title other than the privacy_policy string falls
        // through to the terms and conditions.
        if(title == null) {
            Log.d(TextActivity.class.getSimpleName(), "title is null");
        }else if(title.equals(getResources().getString(R.string.privacy_policy))) {
            SettingsService.getPrivacyPolicy(userData.getUserId(), userData.getToken(), callback);
        }else {
            SettingsService.getTermsAnConditions(userData.getUserId(), userData.getToken(), callback);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity.
        dialog.dismiss();
        super.onDestroy();
    }
}
