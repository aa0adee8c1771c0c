/*
 * Parses the user-info reply into a result code and a UserInfo. When userInfo is absent, the
 * UserInfo keeps null fields, so getUserInfo never returns null.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.vallanor.impay.data.UserInfo;

/**
 * 用户信息查询. JSON: {"resultCode":"0000","userInfo":{"authFlag":"2","remark":".."}}
 */
public class QueryUserInfoResponse {

	private String resultCode = "";
	private UserInfo userInfo = new UserInfo(null, null);

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		// Becomes null when the reply has no resultCode, replacing the "" default.
		resultCode = (String) obj.get("resultCode");
		JSONObject user = (JSONObject) obj.get("userInfo");
		if (user != null) {
			userInfo = new UserInfo((String) user.get("authFlag"), (String) user.get("remark"));
		}
	}

	public String getResultCode() {
		return resultCode;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
