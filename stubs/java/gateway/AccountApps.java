// Part of the payment gateway stand-in: the applications the Account area sends.
package gateway;

public class AccountApps {
	public static void register(final Gateway g) {
	}
}
