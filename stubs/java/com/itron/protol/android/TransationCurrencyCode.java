// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransationCurrencyCode (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransationCurrencyCode {

	public void setCode(String code) {
	}
}
