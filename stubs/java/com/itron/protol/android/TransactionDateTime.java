// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransactionDateTime (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransactionDateTime {

	private String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String toString() {
		return dateTime;
	}
}
