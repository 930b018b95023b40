/*
 * Activity base for the sign-in pages. It builds the web view in code and makes it the whole
 * content view, and subclasses reach it through getWebView after calling super.onCreate.
 */
package com.elrivan.bcr.generalclasses;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * An activity whose whole screen is one web view, for the OAuth sign-in pages. It sets no
 * WebViewClient, so a page leading to a URL the web view can't open (the Twitter callback's own
 * scheme) hands it to the system, which reopens TwitterWebOAuthActivity with it.
 */
public abstract class AbstractWebViewActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in code rather than from a layout, so getWebView returns null until onCreate has
		// run.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
	}

	public WebView getWebView() {
		return webView;
	}
}
