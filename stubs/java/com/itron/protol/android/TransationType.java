// Stand-in for the itron card-reader SDK class com.itron.protol.android.TransationType (one field of a TransactionInfo).
package com.itron.protol.android;

public class TransationType {

	public void setType(String type) {
	}
}
