package com.vallanor.impay.base;

/**
 * 常量
 */
public class Constants {

	/**
	 * Address every request is posted to (JFRequest and HttpsUtils). The system property
	 * "impay.gateway" replaces it, e.g. -Dimpay.gateway=http://127.0.0.1:8080/unifiedAction.do.
	 */
	public static String GATEWAY_URL = System.getProperty("impay.gateway",
			"https://gateway.example:443/unifiedAction.do");

	/** 客服电话（拨号时前面加 "tel:"） */
	public static final String SERVICE_TEL = "4000000000";

	/** 联系电话，完整的拨号地址 */
	public static final String CONTACT_TEL = "tel:" + SERVICE_TEL;

	/** 义乌商户账号 */
	public static final String YIWU_ACCOUNT = "13000000000";

	/** 保存银行列表的设置项名 */
	public static final String bankHeadListString = "bankHeadList";
}
