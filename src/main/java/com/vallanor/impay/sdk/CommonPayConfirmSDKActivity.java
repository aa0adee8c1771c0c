package com.vallanor.impay.sdk;

import com.vallanor.impay.activity.SimpleTitleActivity;

public class CommonPayConfirmSDKActivity extends SimpleTitleActivity {

	/** Called by SMSBroadcastReceiver with the code read from the SMS. */
	public void onAuthCodeResult(String code) {
		showAuthCode(code);
	}
}
