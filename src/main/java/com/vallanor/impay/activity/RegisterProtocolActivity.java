/*
 * Sets the title before super.onCreate so the header shows it; without the extra,
 * R.string.title_protocol is used.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.ui.kaidianbao.R;

/**
 * Titled by the string resource in the "title" extra.
 */
public class RegisterProtocolActivity extends SimpleTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(getIntent().getIntExtra("title", R.string.title_protocol));
		super.onCreate(savedInstanceState);
	}
}
