package com.vallanor.impay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的字符串缓存，保存在私有SharedPreferences "ACache" 中
 */
public class ACache {
	private SharedPreferences prefs;

	private ACache(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("ACache",
				Context.MODE_PRIVATE);
	}

	public static ACache get(Context context) {
		return new ACache(context);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * 没有缓存时返回null
	 */
	public String getAsString(String key) {
		return prefs.getString(key, null);
	}

	public boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}
}
