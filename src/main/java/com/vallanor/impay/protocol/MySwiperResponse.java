/*
 * Turns each swiperList object into a string map holding all of its fields. The maps collect in a
 * list that repeated parseResponse calls keep appending to.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 已绑定的刷卡器/卡. JSON: {"swiperList":[{"terminalNo":"..","cardNo":".."}]};
 * each entry becomes a map of its fields.
 */
public class MySwiperResponse {

	private ArrayList<HashMap<String, String>> mySwiperList = new ArrayList<HashMap<String, String>>();

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		// A missing swiperList leaves the list unchanged; an item that is not an object throws
		// ClassCastException.
		JSONArray items = (JSONArray) obj.get("swiperList");
		if (items != null) {
			for (Object o : items) {
				HashMap<String, String> swiper = new HashMap<String, String>();
				for (Object e : ((JSONObject) o).entrySet()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
					// String.valueOf turns numbers into text and a JSON null into the text "null":
					// {"cardNo":null} stores "null", not a null value.
					swiper.put(entry.getKey().toString(), String.valueOf(entry.getValue()));
				}
				mySwiperList.add(swiper);
			}
		}
	}

	public ArrayList<HashMap<String, String>> getMySwiperList() {
		return mySwiperList;
	}
}
