// Stand-in for the dspread card-reader SDK class com.dspread.xpos.QPOSService (only the transaction types the app uses).
package com.dspread.xpos;

public class QPOSService {

	public static enum TransactionType {
		GOODS, INQUIRY
	}
}
