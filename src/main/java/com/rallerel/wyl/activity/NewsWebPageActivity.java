/*
 * Shows the web page whose address comes in the "url" extra, with JavaScript on; without the extra
 * the view stays blank.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;

/**
 * 新闻原文、视频网页
 */
public class NewsWebPageActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
