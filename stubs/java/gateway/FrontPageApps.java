// Part of the payment gateway stand-in: the applications the FrontPage area sends.
package gateway;

public class FrontPageApps {
	public static void register(final Gateway g) {
	}
}
