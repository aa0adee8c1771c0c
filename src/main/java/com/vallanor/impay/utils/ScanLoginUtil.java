package com.vallanor.impay.utils;

/**
 * 扫码登录判断
 */
public class ScanLoginUtil {
	/** 扫码登录二维码的前缀，其后为登录令牌，例如 "scanlogin:3f2a9c" */
	private static final String PREFIX = "scanlogin:";

	/**
	 * 内容以"scanlogin:"开头（不区分大小写）且后面带有令牌时为扫码登录
	 */
	public static boolean isScanLogin(String text) {
		if (text == null) {
			return false;
		}
		text = text.trim();
		return text.length() > PREFIX.length()
				&& text.toLowerCase().startsWith(PREFIX);
	}

	/** 扫码登录内容中的登录令牌（前缀之后的部分） */
	public static String getCode(String text) {
		return text.trim().substring(PREFIX.length());
	}
}
