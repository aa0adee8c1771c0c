package com.vallanor.impay.utils;

import android.content.Context;

/**
 * 校验工具类
 */
public class ValidateUtil {

	/**
	 * 已通过实名认证：缓存的authFlag为"3"、"8"（认证通过）或"D"（信用卡认证通过）
	 */
	public static boolean isAuthRealName(Context context) {
		String authFlag = context.getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE).getString("authFlag", "0");
		return "3".equals(authFlag) || "8".equals(authFlag) || "D".equals(authFlag);
	}
}
