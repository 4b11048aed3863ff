/*
 * Opens the contract link from the intent in a WebView with JavaScript on and keeps page
 * navigation inside the view. When the page turns into a download, the link goes to whatever app
 * handles ACTION_VIEW, and a toast appears if no app does.
 */
package com.welvalix.work.ui.cashDeposit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.utils.ToastUtil;

/**
 * Shows the cash-deposit contract template given by the "pdfUrl" extra. A PDF that the WebView
 * cannot render is handed to the phone's viewer.
 */
public class ContractTemplateActivity extends MPermissionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_template);
        setAppTitle("合同模板");
        String pdfUrl = getIntent().getStringExtra("pdfUrl");
        if (TextUtils.isEmpty(pdfUrl)) {
            finish();
            // finish() does not end onCreate, so this return keeps the WebView from being set up
            // with no address.
            return;
        }
        WebView webView = (WebView) findViewById(R.id.wv_contract);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links the page follows would open outside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast("没有可以打开合同的应用");
                }
            }
        });
        webView.loadUrl(pdfUrl);
    }
}
