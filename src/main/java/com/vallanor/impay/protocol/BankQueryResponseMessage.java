/*
 * Parses the bound-card reply and keeps only the number of entries in bankList, ignoring each
 * card's fields.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 已绑定银行卡列表 (GetBankCardList2).
 * JSON: {"bankList":[{"cardIdx":"..","cardId":"..","cardAliasName":".."}]}
 */
public class BankQueryResponseMessage {

	private int bankCount = 0;

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONArray banks = (JSONArray) obj.get("bankList");
		// A missing bankList counts as 0; a top level that is not a JSON object fails the cast
		// above with ClassCastException.
		bankCount = banks == null ? 0 : banks.size();
	}

	public int getBankCount() {
		return bankCount;
	}
}
