/*
 * Static helpers that read strings, colors, int and string arrays and raw streams by resource id,
 * and asset streams by file name. Each call goes through the application context, not the context
 * passed in. Asset read failures come back as null instead of an exception.
 */
package com.n22.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 *         [资源处理工具类]
 */
public class ResourceUtil {
	public static String getString(Context context, int id) {
		return context.getApplicationContext().getResources().getString(id);
	}

	/**
	 * The caller owns the returned stream and has to close it.
	 */
	public static InputStream getRaw(Context context, int id) {
		return context.getApplicationContext().getResources()
				.openRawResource(id);
	}

	public static int getColor(Context context, int id) {
		return context.getApplicationContext().getResources().getColor(id);
	}

	public static int[] getIntegerArray(Context context, int id) {
		return context.getApplicationContext().getResources().getIntArray(id);
	}

	public static String[] getStringArray(Context context, int id) {
		return context.getApplicationContext().getResources()
				.getStringArray(id);
	}

	public static InputStream getAssets(Context context, String fileName) {
		try {
			return context.getApplicationContext().getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening the asset threw IOException, so callers must check for null
		// before reading.
		return null;
	}
}
