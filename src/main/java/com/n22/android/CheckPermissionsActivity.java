/*
 * On start, collects each entry of needPermissions that is not yet granted and asks for all of
 * them in one system request. Subclasses can replace the array to change what is checked.
 */
package com.n22.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时检查应用所需的危险权限，未授予的一次性申请
 */
public class CheckPermissionsActivity extends Activity {
	protected String[] needPermissions = {
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private static final int PERMISSON_REQUESTCODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runtime grants exist only from Android 6.0 (API 23). Below that the permissions are
		// granted at install, so nothing is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> missing = new ArrayList<String>();
			for (String permission : needPermissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			// When everything is already granted, no dialog is shown.
			if (!missing.isEmpty()) {
				requestPermissions(missing.toArray(new String[0]), PERMISSON_REQUESTCODE);
			}
		}
	}
}
