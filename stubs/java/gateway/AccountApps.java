// Part of the payment gateway stand-in: the applications the Account area sends.
package gateway;

import java.net.URLEncoder;
import java.util.Base64;

import org.json.simple.JSONObject;

public class AccountApps {
	@SuppressWarnings("unchecked")
	public static void register(final Gateway g) {
		// The avatar upload: "img" is the Base64 JPEG, "imgSign" the MD5 of its bytes. It replaces the account's
		// "mugshot", kept URL-encoded as GetUserMugshot (FrontPageApps) answers it.
		g.on("UserIdentityPicUpload2", (req, rsp) -> {
			JSONObject account = req.account();
			if (!req.param("mobileNo").equals(req.head.get("phone"))) {
				throw new Gateway.Refusal("0006", "手机号与登录账户不符");
			}
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(req.param("img"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0 || !Gateway.md5(image).equals(req.param("imgSign"))) {
				throw new Gateway.Refusal("0007", "图片校验失败");
			}
			account.put("mugshot", URLEncoder.encode(req.param("img"), "UTF-8"));
		});
		// The account's customer-service chat login; an account without one is refused.
		g.on("GetHuanxinInfo", (req, rsp) -> {
			JSONObject chat = (JSONObject) req.account().get("chat");
			if (chat == null) {
				throw new Gateway.Refusal("0008", "未开通在线客服");
			}
			rsp.put("JSONData", chat.toJSONString());
		});
	}
}
