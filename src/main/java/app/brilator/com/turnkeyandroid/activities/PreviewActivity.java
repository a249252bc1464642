/*
 * Shows a web page in a WebView with JavaScript enabled, and a spinner dialog while each page
 * loads. The URL comes from the "item" extra's preview field, or else from a "url" string extra;
 * with neither, nothing is loaded. Only the item case sets the title.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;

import dmax.dialog.SpotsDialog;

public class PreviewActivity extends TKAppCompatActivity {
    private WebView previewWebView;
    private Item item;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        previewWebView = (WebView)findViewById(R.id.preview_web_view);
        item = getIntent().getParcelableExtra("item");
        dialog = new SpotsDialog(this, R.style.spots_dialog);

        previewWebView.getSettings().setJavaScriptEnabled(true);


        previewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, redirects included, and hidden when a page finishes.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.hide();
            }
        });

        if(item != null) {
            previewWebView.loadUrl(item.preview);
            setTitle("Preview");
        } else {
            String url = getIntent().getStringExtra("url");
            if(url != null) {
                previewWebView.loadUrl(url);
            }
        }

        changeMenuToBackButton();
    }

}
