package com.vallanor.impay.utils;

/**
 * 字节工具类
 */
public class ByteUtils {

	/**
	 * 字节数组转大写十六进制字符串，null返回""
	 */
	public static String byteArray2HexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
