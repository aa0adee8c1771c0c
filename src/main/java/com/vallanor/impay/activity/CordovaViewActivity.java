/*
 * Appends a WebView below the inherited title column once super.onCreate has created mLayout.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the "url" extra; an optional "title" extra replaces the label.
 */
public class CordovaViewActivity extends SimpleTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate, which copies getTitle() into the header text
		// only once.
		if (getIntent().getStringExtra("title") != null) {
			setTitle(getIntent().getStringExtra("title"));
		}
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		mLayout.addView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
