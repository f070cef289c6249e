/*
 * Closes a stream that may be null, logging a failed close instead of throwing, so callers'
 * finally blocks stay short.
 */
package com.n22.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 通用工具类
 */
public class CommonUtil {
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
