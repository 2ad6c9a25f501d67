/*
 * Shows a web page inside the app. The title extra becomes the screen title, and the URL extra is
 * loaded into a WebView with JavaScript turned on and a plain WebViewClient attached.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads EXTRAS_URL in a WebView under the title EXTRAS_TITLE. Links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRAS_URL = "url";
    public static final String EXTRAS_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra(EXTRAS_TITLE));

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRAS_URL));
    }
}
