/*
 * Shows the landing page of a clicked ad body in a WebView, and keeps the ad id so that a download
 * started from the page can be tied to that ad.
 */
package com.selrafen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告落地页，页面中的下载交给BrowseDownloadListener。
 */
public class AdBrowseActivity extends Activity {
	/** 落地页地址 */
	String uri;
	/** 被点击广告的id */
	int adId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.uri = getIntent().getStringExtra("uri");
		// Becomes -1 when the intent has no adid extra; DownloadTask copies this field into its
		// install record.
		this.adId = getIntent().getIntExtra("adid", -1);
		WebView webView = new WebView(this);
		// 链接留在本页面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new BrowseDownloadListener(this));
		setContentView(webView);
		// With no uri extra the WebView loads nothing.
		if (this.uri != null)
			webView.loadUrl(this.uri);
	}
}
