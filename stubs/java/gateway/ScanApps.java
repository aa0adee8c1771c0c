// Part of the payment gateway stand-in: the applications the Scan area sends.
package gateway;

public class ScanApps {
	public static void register(final Gateway g) {
	}
}
