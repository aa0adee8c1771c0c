/*
 * Reads three string fields from the pool balance reply. Each starts as "" and becomes null after
 * parsing if the reply lacks it.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 信用池余额. JSON: {"resultCode":"0000","message":"..","isAvailableState":"1"}
 */
public class PoolBalanceResponse {

	private String resultCode = "";
	private String message = "";
	private String isAvailableState = "";

	public void parseResponse(String json) throws ParseException {
		if (json == null) {
			// A null reply is rejected as a ParseException, so callers handle it like malformed
			// JSON rather than a NullPointerException.
			throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN);
		}
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		// A non-string value, e.g. "resultCode":0, fails the String cast with ClassCastException.
		resultCode = (String) obj.get("resultCode");
		message = (String) obj.get("message");
		isAvailableState = (String) obj.get("isAvailableState");
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public String getIsAvailableState() {
		return isAvailableState;
	}

	public void setIsAvailableState(String isAvailableState) {
		this.isAvailableState = isAvailableState;
	}
}
