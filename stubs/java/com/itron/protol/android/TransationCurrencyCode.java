// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransationCurrencyCode (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransationCurrencyCode {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}

	public String toString() {
		return code;
	}
}
