package com.vallanor.impay.utils;

import java.security.SecureRandom;

/**
 * 安全键盘数字乱序
 */
public class OrderEncoder {
	private SecureRandom random = new SecureRandom();

	/**
	 * 返回0-9打乱顺序后的10个数字
	 */
	public int[] reOrder() {
		int[] digits = new int[10];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}
		for (int i = digits.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = digits[i];
			digits[i] = digits[j];
			digits[j] = tmp;
		}
		return digits;
	}
}
