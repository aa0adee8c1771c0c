package com.vallanor.impay.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转换。以分为单位的纯数字为"分"，带"￥"或小数点的为"元"，例如 "1234" 与 "￥12.34" 相同。
 */
public class MoneyEncoder {

	/**
	 * 转为分，无法识别时返回-1
	 */
	private static long toFen(String amount) {
		if (amount == null) {
			return -1;
		}
		String s = amount.trim();
		boolean yuan = s.startsWith("￥") || s.indexOf('.') >= 0;
		s = s.replace("￥", "").replace(",", "").trim();
		try {
			if (yuan) {
				return new BigDecimal(s).movePointRight(2)
						.setScale(0, RoundingMode.HALF_UP).longValue();
			}
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 分转显示格式，例如 "1234" 转为 "￥12.34"，无法识别时为 "￥0.00"
	 */
	public static String decodeFormat(String fen) {
		long value = toFen(fen);
		if (value < 0) {
			value = 0;
		}
		return "￥" + new BigDecimal(value).movePointLeft(2).setScale(2).toPlainString();
	}

	/**
	 * 上送金额：以分为单位的数字串，例如 "￥12.34" 转为 "1234"，无法识别时为 "0"
	 */
	public static String encodeToPost(String amount) {
		long value = toFen(amount);
		return value < 0 ? "0" : Long.toString(value);
	}

	/**
	 * 刷卡器金额：12位补零的分，例如 "1234" 转为 "000000001234"
	 */
	public static String encodeForSwiper(String amount) {
		long value = toFen(amount);
		return String.format("%012d", value < 0 ? 0 : value);
	}

	/**
	 * IC卡金额：以分为单位的数字串，无法识别时返回""
	 */
	public static String encodeToIcc(String amount) {
		long value = toFen(amount);
		return value < 0 ? "" : Long.toString(value);
	}
}
