package com.vallanor.impay.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null、空串或只含空白字符时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
