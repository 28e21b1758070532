/*
 * Loads privacy_policy.html from the app's bundled assets into the layout's WebView as soon as the
 * screen is created; the screen does nothing else.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page shipped in assets.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
