package com.vallanor.impay.utils;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/**
 * Base64编解码
 */
public class Base64Utils {

	/**
	 * 编码为不换行的Base64字符串，null返回""
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解码Base64字符串（可含换行）
	 */
	public static byte[] decode(String str) throws UnsupportedEncodingException {
		return Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
	}
}
