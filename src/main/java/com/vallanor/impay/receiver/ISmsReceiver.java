package com.vallanor.impay.receiver;

/**
 * 接收短信验证码的界面
 */
public interface ISmsReceiver {

	/**
	 * 收到短信中的验证码
	 */
	void onAuthCodeResult(String code);
}
