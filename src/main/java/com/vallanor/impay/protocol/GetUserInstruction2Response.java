/*
 * Caches the instruction reply in SharedPreferences. The raw JSON text goes under "intro" and,
 * when present, its instrVersion under "introduce_code"; both are written in one commit.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import android.content.SharedPreferences;

import com.vallanor.impay.xml.IpayXMLData;

/**
 * GetUserInstruction2 的应答: the JSON of IntroduceResponse,
 * {"instrVersion":"1.0.0.1","instrList":[{"title":"..","content":".."}]}; kept under "intro",
 * its version under "introduce_code".
 */
public class GetUserInstruction2Response {

	public void saveUserInstrotion(IpayXMLData xmlData, SharedPreferences prefs) throws ParseException {
		String json = xmlData.getJSONData();
		// A null or empty reply returns without touching the cache, so the earlier values stay.
		if (json == null || json.length() == 0) {
			return;
		}
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		SharedPreferences.Editor editor = prefs.edit().putString("intro", json);
		if (obj.get("instrVersion") != null) {
			// Without instrVersion the old introduce_code is left as it was, even though "intro"
			// is replaced.
			editor.putString("introduce_code", obj.get("instrVersion").toString());
		}
		editor.commit();
	}
}
