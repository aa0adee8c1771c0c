// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransationTime (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransationTime {

	private String time;

	public void setTime(String time) {
		this.time = time;
	}

	public String toString() {
		return time;
	}
}
