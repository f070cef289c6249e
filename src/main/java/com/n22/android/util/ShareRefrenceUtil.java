/*
 * Reads and writes string values in one private preferences file named by NAME.
 */
package com.n22.android.util;

import android.content.Context;

/**
 * SharedPreferences 存取，未保存的键返回 null
 */
public class ShareRefrenceUtil {
	private static final String NAME = "bdfz";

	public static Object get(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void save(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when save returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
