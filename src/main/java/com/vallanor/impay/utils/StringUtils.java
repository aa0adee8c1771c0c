package com.vallanor.impay.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 校验中文姓名：2到20个汉字，少数民族姓名可用"·"分隔
	 */
	public static boolean checkChineseName(String name) {
		if (name == null || name.length() < 2 || name.length() > 20) {
			return false;
		}
		return name.matches("[\u4e00-\u9fa5]+(·[\u4e00-\u9fa5]+)*");
	}

	/**
	 * 银行卡号脱敏：保留前4位和后4位，例如 6222021234567890 显示为 6222 **** **** 7890
	 */
	public static String disposeBankAccount(String account) {
		if (account == null) {
			return "";
		}
		account = account.replace(" ", "");
		if (account.length() <= 8) {
			return account;
		}
		return account.substring(0, 4) + " **** **** " + account.substring(account.length() - 4);
	}
}
