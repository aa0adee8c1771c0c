// Part of the payment gateway stand-in: the applications the Scan area sends.
package gateway;

import org.json.simple.JSONObject;

public class ScanApps {
	/** The reply fields of an order, named as IpayXMLData names them. */
	private static final String[] ORDER_FIELDS = { "partnerId", "merchantName", "productName", "payMethods", "amount",
			"phone", "scence", "notifyUrl", "notifyServer", "sdksign", "subPartnerId", "params", "productid" };

	@SuppressWarnings("unchecked")
	public static void register(final Gateway g) {
		// A scanned payment code: the order it names, from the orders the stand-in holds.
		g.on("OpenOrderInfo", (req, rsp) -> {
			req.account();
			String orderId = req.param("orderId");
			JSONObject order = (JSONObject) g.table("orders").get(orderId);
			if (order == null) {
				throw new Gateway.Refusal("0201", "订单不存在:" + orderId);
			}
			rsp.put("orderId", orderId);
			for (String field : ORDER_FIELDS) {
				Object value = order.get(field);
				rsp.put(field, value == null ? "" : String.valueOf(value));
			}
		});
		// A scanned sign-in code: authorized for the account whose token sends it, once (code -> phone).
		g.on("ScanLoginAuthorize", (req, rsp) -> {
			req.account();
			JSONObject scanLogins = g.table("scanLogins");
			if (scanLogins.containsKey(req.param("scanCode"))) {
				throw new Gateway.Refusal("0203", "该二维码已授权");
			}
			scanLogins.put(req.param("scanCode"), req.head.get("phone"));
		});
	}
}
