package com.vallanor.impay.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
	private static final String TAG = "impay";

	public static void printInfo(String msg) {
		printInfo(TAG, msg);
	}

	public static void printInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void printError(String msg) {
		printError(TAG, msg);
	}

	public static void printError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
