// Part of the payment gateway stand-in: the applications the FrontPage area sends.
package gateway;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FrontPageApps {
	@SuppressWarnings("unchecked")
	public static void register(final Gateway g) {
		g.on("JFPalAcctEnquiry", (req, rsp) -> {
			JSONObject account = req.account();
			rsp.put("balanceValue", (String) account.get("balance"));
			rsp.put("balanceB", (String) account.get("availableBalance"));
		});
		g.on("GetBankCardList2", (req, rsp) -> {
			JSONObject data = new JSONObject();
			data.put("bankList", cards(req.account(), req.param("bindType")));
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("UserBindCardInfo", (req, rsp) -> {
			// 0 verified with a card, 1 not verified, 2 verified without a card.
			JSONObject account = req.account();
			boolean verified = "3".equals(account.get("flag")) || "8".equals(account.get("flag")) || "D".equals(account.get("flag"));
			JSONObject data = new JSONObject();
			boolean noCard = cards(account, "01").isEmpty(); // the debit cards GetBankCardList2 lists for withdrawal
			data.put("resultCode", !verified ? "1" : noCard ? "2" : "0");
			data.put("message", !verified ? "未实名" : noCard ? "未绑卡" : "已实名绑卡");
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("GetKDPalPoolBalance", (req, rsp) -> {
			JSONObject pool = (JSONObject) req.account().get("pool");
			JSONObject data = new JSONObject();
			data.put("resultCode", pool == null ? "NT02" : "0000");
			data.put("message", pool == null ? "未开通" : "成功");
			data.put("isAvailableState", pool == null ? "" : pool.get("isAvailableState"));
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("FaceCollectionValidation", (req, rsp) -> {
			JSONObject face = (JSONObject) req.account().get("facePay");
			rsp.put("userStatus", face == null ? "0" : "1");
			if (face != null) {
				for (Object field : face.keySet()) {
					rsp.put((String) field, (String) face.get(field));
				}
			}
		});
		g.on("GetUserMugshot", (req, rsp) -> {
			JSONObject data = new JSONObject();
			data.put("mugshot", req.account().get("mugshot"));
			rsp.put("JSONData", data.toJSONString());
		});
	}

	/** The account's bound cards of the bind type ("01" debit). */
	@SuppressWarnings("unchecked")
	private static JSONArray cards(JSONObject account, String bindType) {
		JSONArray cards = new JSONArray();
		if (account.get("bankCards") != null) {
			for (Object card : (JSONArray) account.get("bankCards")) {
				if (bindType.equals(((JSONObject) card).get("bindType"))) {
					cards.add(card);
				}
			}
		}
		return cards;
	}
}
