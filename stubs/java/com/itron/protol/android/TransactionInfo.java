// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransactionInfo (date, time, currency, type of a sale).
package com.itron.protol.android;

public class TransactionInfo {

	private TransactionDateTime dateTime;

	private TransationCurrencyCode currencyCode;

	private TransationTime time;

	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setType(TransationType type) {
		this.type = type;
	}

	public String toString() {
		return "date=" + dateTime + " time=" + time + " currency=" + currencyCode + " type=" + type;
	}
}
