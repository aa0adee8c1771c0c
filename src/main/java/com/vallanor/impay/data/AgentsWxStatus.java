/*
 * Gson-filled reply holding a status code and a result string, exposed only through getters.
 */
package com.vallanor.impay.data;

/**
 * 代理商微信绑定状态 (Gson): {"code":"WO37","result":"<qrcode url>"}
 */
public class AgentsWxStatus {

	private String code;
	private String result;

	public String getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
