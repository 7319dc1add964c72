/*
 * Shows the page named by the intent's "url" extra in a WebView that fills the activity and has
 * JavaScript turned on.
 */
package com.meldenix.threekingdoms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 游戏内打开的网页 (openSlideWebview): 加载 extra "url", 返回键回到游戏.
 */
public class InsideWebview extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
