/*
 * Holds one code string with no setter, so it stays null unless filled in reflectively.
 */
package com.vallanor.impay.data;

/**
 * 用户微信绑定状态 (Gson): {"code":"0000"}
 */
public class UserWxStatus {

	private String code;

	public String getCode() {
		return code;
	}
}
