/*
 * Parses the instruction JSON into one NoticeInfo per instrList item, all tagged 0; titles and
 * contents are not kept.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.vallanor.impay.data.NoticeInfo;

/**
 * 交易说明 (cached as "intro" by GetUserInstruction2Response).
 * JSON: {"instrVersion":"1.0.0.1","instrList":[{"title":"..","content":".."}]}
 */
public class IntroduceResponse {

	/**
	 * Never cleared, so calling parseResponse twice on one instance appends the second reply's
	 * entries after the first.
	 */
	private ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONArray items = (JSONArray) obj.get("instrList");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				list.add(new NoticeInfo(0));
			}
		}
	}

	public ArrayList<NoticeInfo> getList() {
		return list;
	}
}
