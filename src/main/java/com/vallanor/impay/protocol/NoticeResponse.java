/*
 * Parses notice replies into NoticeInfo tags and merges new notices into a per-phone cache in
 * SharedPreferences. parseResponse reads only each item's tag, defaulting to 0. savaPublicNotice
 * rewrites the cache with the new notices first, marked unread, then the previously cached ones,
 * and records noticeCode separately.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import android.content.SharedPreferences;

import com.vallanor.impay.data.NoticeInfo;

/**
 * 公共消息. JSON: {"noticeCode":"3","noticeList":[{"title":"..","content":"..","tag":1}]}
 * noticeCode is the notice version the client sends back next time; the reply lists only newer
 * notices. The per-phone cache ("notice"+phone) keeps the same shape, tag 1 = unread.
 */
public class NoticeResponse {

	private List<NoticeInfo> list = new ArrayList<NoticeInfo>();

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONArray notices = (JSONArray) obj.get("noticeList");
		if (notices != null) {
			for (Object o : notices) {
				Object tag = ((JSONObject) o).get("tag");
				// A tag of 1 or "1" parses either way through toString; a non-integer tag such as
				// 1.0 throws NumberFormatException out of parseResponse.
				list.add(new NoticeInfo(tag == null ? 0 : Integer.parseInt(tag.toString())));
			}
		}
	}

	public List<NoticeInfo> getList() {
		return list;
	}

	/**
	 * 新消息(标为未读)加到该手机号已缓存的消息前面, 并记下 noticeCode
	 */
	@SuppressWarnings("unchecked")
	public void savaPublicNotice(SharedPreferences prefs, String phone, String json) {
		try {
			JSONParser parser = new JSONParser();
			JSONObject reply = (JSONObject) parser.parse(json);
			JSONArray merged = new JSONArray();
			JSONArray fresh = (JSONArray) reply.get("noticeList");
			if (fresh != null) {
				for (Object o : fresh) {
					((JSONObject) o).put("tag", 1);
					merged.add(o);
				}
			}
			String cached = prefs.getString("notice" + phone, "");
			if (cached.length() > 0) {
				JSONArray old = (JSONArray) ((JSONObject) parser.parse(cached)).get("noticeList");
				if (old != null) {
					// Old entries keep their own tags. Nothing removes duplicates, so a notice
					// delivered twice appears twice.
					merged.addAll(old);
				}
			}
			JSONObject store = new JSONObject();
			store.put("noticeList", merged);
			SharedPreferences.Editor editor = prefs.edit().putString("notice" + phone, store.toJSONString());
			if (reply.get("noticeCode") != null) {
				editor.putString("notice_code" + phone, reply.get("noticeCode").toString());
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
