// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransactionInfo (date, time, currency, type of a sale).
package com.itron.protol.android;

public class TransactionInfo {

	public void setDateTime(TransactionDateTime dateTime) {
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
	}

	public void setTime(TransationTime time) {
	}

	public void setType(TransationType type) {
	}
}
