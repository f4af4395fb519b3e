/*
 * Holds one Gson instance that is created once and shared by every call, converting JSON text into
 * a given class and objects back into JSON.
 */
package com.zenrador.regulator.util;

import com.google.gson.Gson;

/**
 * 共用一个 Gson 的 JSON 转换
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}
