package com.vallanor.impay.utils;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;

/**
 * Gson解析
 */
public class JsonAdapter {
	private static Gson gson = new Gson();

	public static <T> List<T> getListBean(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static <T> T getBaseBean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
