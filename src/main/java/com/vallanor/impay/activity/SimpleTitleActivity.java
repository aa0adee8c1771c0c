/*
 * Builds its view in code: a vertical LinearLayout whose first child shows getTitle(). Subclasses
 * must therefore set their title before calling super.onCreate. Later views, such as a WebView or
 * the SMS code field, are appended below the title.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bare screen for the pages the app only opens: a vertical column headed by the screen's
 * title (its manifest label).
 */
public class SimpleTitleActivity extends Activity {

	/**
	 * Protected so that subclasses can append their own views under the title.
	 */
	protected LinearLayout mLayout;
	private EditText mCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getTitle());
		mLayout.addView(title);
		setContentView(mLayout);
	}

	/**
	 * Called by SMSBroadcastReceiver with the code read from the SMS: puts it into the screen's code
	 * field, adding the field on first use.
	 */
	public void onAuthCodeResult(String code) {
		if (mCodeView == null) {
			mCodeView = new EditText(this);
			mLayout.addView(mCodeView);
		}
		mCodeView.setText(code);
	}
}
