// Part of the payment gateway stand-in: the applications the login screen sends.
package gateway;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LoginApps {
	@SuppressWarnings("unchecked")
	public static void register(final Gateway g) {
		g.on("UserLogin", (req, rsp) -> {
			String phone = req.param("mobileNo");
			JSONObject account = req.account(phone);
			if (!g.decryptPassword(req.param("password"), phone).equals(account.get("password"))) {
				throw new Gateway.Refusal("0004", "登录密码错误");
			}
			for (String field : new String[] { "realName", "flag", "identity", "type", "email" }) {
				rsp.put(field, String.valueOf(account.get(field)));
			}
			rsp.put("token", g.issueToken(phone));
		});
		// An unknown number is answered inside the JSON, with its own resultCode, as the app reads it.
		g.on("UserInfoQuery", (req, rsp) -> {
			JSONObject data = new JSONObject();
			try {
				JSONObject account = req.account(req.param("mobileNo"));
				JSONObject userInfo = new JSONObject();
				userInfo.put("authFlag", account.get("flag"));
				userInfo.put("remark", account.get("remark"));
				data.put("resultCode", "0000");
				data.put("userInfo", userInfo);
			} catch (Gateway.Refusal unknown) {
				data.put("resultCode", unknown.code);
				data.put("message", unknown.getMessage());
			}
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("WXBundStatus", (req, rsp) -> {
			JSONObject wechat = (JSONObject) req.account().get("wechat");
			JSONObject data = new JSONObject();
			data.put("code", wechat.get("agentsCode"));
			data.put("result", wechat.get("qrcodeUrl"));
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("WXShowinfoWechatUser", (req, rsp) -> {
			JSONObject data = new JSONObject();
			data.put("code", ((JSONObject) req.account().get("wechat")).get("userCode"));
			rsp.put("JSONData", data.toJSONString());
		});
		g.on("GetUserInstruction2", (req, rsp) -> rsp.put("JSONData", g.table("instructions").toJSONString()));
		g.on("GetPublicNotice", (req, rsp) -> {
			// Only the notices newer than the code the app already holds.
			long known = Long.parseLong(req.param("noticeCode").isEmpty() ? "0" : req.param("noticeCode"));
			JSONArray newer = new JSONArray();
			long latest = known;
			for (Object o : g.list("notices")) {
				long code = Long.parseLong(String.valueOf(((JSONObject) o).get("code")));
				if (code > known) {
					newer.add(o);
					latest = Math.max(latest, code);
				}
			}
			JSONObject data = new JSONObject();
			data.put("noticeCode", String.valueOf(latest));
			data.put("noticeList", newer);
			rsp.put("JSONData", data.toJSONString());
		});
	}
}
