package com.vallanor.impay.activity;

public class CreditCardCertActivity extends SimpleTitleActivity {

	/** Called by SMSBroadcastReceiver with the code read from the SMS. */
	public void onAuthCodeResult(String code) {
		showAuthCode(code);
	}
}
