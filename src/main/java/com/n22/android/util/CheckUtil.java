package com.n22.android.util;

/**
 * 校验工具类
 */
public class CheckUtil {
	/** null、空串及 "null"（调用方常以 get(..)+"" 传入）都视为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}
}
