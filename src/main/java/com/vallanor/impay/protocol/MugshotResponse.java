/*
 * Extracts the mugshot text from a JSON reply and returns it without decoding it.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 用户头像. JSON: {"mugshot":"<URL-encoded Base64 image>"}
 */
public class MugshotResponse {

	/** @return the mugshot text, or null when there is none */
	public String parseData(String json) {
		// Any parse or cast failure is printed and swallowed, so callers get null for bad JSON as
		// well as for an empty or missing field.
		try {
			Object data = ((JSONObject) new JSONParser().parse(json)).get("mugshot");
			if (data != null && data.toString().length() > 0) {
				return data.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
