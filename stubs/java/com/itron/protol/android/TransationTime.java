// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransationTime (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransationTime {

	public void setTime(String time) {
	}
}
