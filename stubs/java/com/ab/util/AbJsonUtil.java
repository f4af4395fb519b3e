/* Stand-in for AndBase's AbJsonUtil (not served by any registry), written from the app's calls: Gson both ways. */
package com.ab.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AbJsonUtil {

	private static final Gson GSON = new Gson();

	public static Object fromJson(String json, TypeToken<?> typeToken) {
		return GSON.fromJson(json, typeToken.getType());
	}

	public static String toJson(Object src) {
		return GSON.toJson(src);
	}
}
