/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript and zoom on,
 * keeping every followed link inside the view. The client replaces a progress dialog at each page
 * start and closes it when the page finishes. Back closes a showing dialog first and only
 * otherwise finishes the activity, and onDestroy dismisses whatever dialog remains.
 */
package com.rallerel.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;

public class WebActivity extends BaseActivity {
    private WebView webView;

    private String url = "";
    private String title;
    final Activity activity = this;

    private String TAG = WebActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        });
        webView.setWebViewClient(new WebViewClientEx());
        TLog.i(TAG, "===url:" + url);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: with a dialog showing, back only closes it; with
        // none showing, the activity finishes; before the first page start, while progressDialog
        // is null, back does nothing.
        closeLoading();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    // 加载框显示时先关闭加载框，否则关闭页面
    private void closeLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                finish();
            }
        }
    }

    public class WebViewClientEx extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            TLog.i(TAG, "====in onReceivedError==");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TLog.i(TAG, "====in onPageStarted==");
            // Each page start replaces the dialog, so the one a redirect leaves is dismissed first.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(WebActivity.this,
                    getString(R.string.common_remind),
                    getString(R.string.common_loading_wait), true, false);
            // Overrides the false cancelable flag just passed to show, so the back key can cancel
            // the dialog.
            progressDialog.setCancelable(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TLog.i(TAG, "====in shouldOverrideUrlLoading==");
            // Loading the link in this view and returning true keeps navigation in this WebView
            // rather than handing the URL to another app; each such load starts a new page and so
            // a new dialog.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TLog.i(TAG, "====in onPageFinished==");
            // Only the dialog closes; a dialog already dismissed with back leaves the page open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
