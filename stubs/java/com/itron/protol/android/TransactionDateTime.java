// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransactionDateTime (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransactionDateTime {

	public void setDateTime(String dateTime) {
	}
}
