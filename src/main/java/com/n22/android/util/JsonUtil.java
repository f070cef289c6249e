/*
 * Thin Gson wrappers for parsing and writing JSON, building a new Gson on every call.
 */
package com.n22.android.util;

import com.google.gson.Gson;

/**
 * JSON 工具类（Gson）：数字解析为 Double，null 或空串得到 null
 */
public class JsonUtil {
	public static Object jsonToObject(String json, Class<?> cls) {
		return new Gson().fromJson(json, cls);
	}

	public static String objetcToJson(Object object) {
		return new Gson().toJson(object);
	}
}
