/*
 * Shows the "title" extra in the title bar and loads the "url" extra into a WebView with
 * JavaScript and DOM storage on; a null url leaves the page blank. The plain WebViewClient keeps
 * link navigation inside the view. Back steps through the page history before closing the screen,
 * and onDestroy releases the WebView.
 */
package com.welvalix.work;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A web page; extras "title" and "url".
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends MPermissionsActivity {

    @ViewInject(R.id.base_web)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
