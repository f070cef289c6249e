/*
 * Looks up an installed package by name and turns the not-found exception into null.
 */
package com.n22.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 安装包工具类
 */
public class ApkUtil {
	/** 已安装应用的包信息，未安装时返回 null */
	public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
		try {
			// Flags 0 asks for the basic package fields only.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
