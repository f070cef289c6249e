/*
 * Hosts the Cordova web view. It picks the gray or the regular H5 directory from a saved flag,
 * loads that directory's index.html and ties ZHSSdk to the web view. It also sends activity
 * results for requests started by MABjCaPlugin back to that plugin, chosen by request code.
 */
package com.n22.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.activity.CaptureActivity;
import com.n22.android.plug.MABjCaPlugin;
import com.n22.android.util.Path;
import com.n22.android.util.ShareRefrenceUtil;

import org.apache.cordova.CordovaActivity;

import io.za.zhs.sdk.ZHSSdk;

/**
 * 主页面：Cordova 容器，加载已安装的离线 H5（灰度版本在 www/gray/web-app/ 下）
 */
public class MainActivity extends CordovaActivity {
	/**
	 * Static, so it keeps pointing at the live instance until onDestroy clears it.
	 */
	public static Activity mActivity;
	public String avoidId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		avoidId = getIntent().getStringExtra("avoidId");
		// The flag comes back null when it was never saved, and null + "" is "null". So only a
		// saved "1" selects the gray directory.
		String dir = "1".equals(ShareRefrenceUtil.get(this, "grayFlag") + "") ? "www/gray/web-app/" : "www/web-app/";
		loadUrl(Path.getH5rootPath() + dir + "index.html");
		// CordovaActivity creates appView inside loadUrl, so this call has to come after it.
		ZHSSdk.init(this, appView.getView());
	}

	@Override
	public void onDestroy() {
		mActivity = null;
		// Runs before super.onDestroy so the web view is still there to detach from.
		ZHSSdk.destroy(appView.getView());
		super.onDestroy();
	}

	/**
	 * 插件以 startActivityForResult 打开的相机、扫码页面的结果：按请求码交给 MABjCaPlugin 回调页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results stop here and reach none of the handlers below.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 318) {
			new MABjCaPlugin().saveNoCaPhopo();
		} else if (requestCode == MABjCaPlugin.photoCid) {
			new MABjCaPlugin().savePhopo();
		} else if (requestCode == 1107) {
			MABjCaPlugin.resultCallback.success(intent.getStringExtra(CaptureActivity.RESULT));
		}
	}
}
