/*
 * Reports the installed version and downloads and installs an app update. downloadApk reads apkUrl
 * from JSON and calls update. update shows a non-cancellable horizontal progress dialog and
 * registers a receiver for "SYS_UPDATE" broadcasts that move the dialog. It then downloads to
 * download/android.apk on a pool thread. On the "end" result installationApk launches the package
 * installer. Other results or exceptions send "Unable" to the callback, dismiss the dialog and
 * show a toast. The dialog lives in pBar, which update, the receiver and the worker all share.
 */
package com.n22.android.plug;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.thread.SafeThread;
import com.android.thread.ThreadPool;
import com.n22.android.util.ApkUtil;
import com.n22.android.util.FileDownLoader;
import com.n22.android.util.JsonUtil;
import com.n22.android.util.Path;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MAUpdate{
	static Context context;
	
	/**
	 * Replies with type "inApp", plat "android" and the versionName of this app's own installed
	 * package. A JSON failure sends "Unable" instead.
	 */
	public void getAppInfo(CallbackContext callbackContext, Context activity, String data) {
		System.out.println(data);
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "inApp");
			obj.put("plat", "android");
			obj.put("version", ApkUtil.getInstalledPackageInfo(activity, activity.getPackageName()).versionName);
			callbackContext.success(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error("Unable");
		}
	}

	public void downloadApk(CallbackContext callbackContext, Context activity, String dataJson) {
		context = activity;
		System.out.println(dataJson);
		Map<String,Object> jsonPar = (Map<String, Object>) JsonUtil.jsonToObject(dataJson,Map.class);
		String apkUrl = (String) jsonPar.get("apkUrl");
		System.out.println("=============== "+apkUrl);
		// The name must stay "android.apk", since installationApk opens that fixed path rather
		// than taking the file name.
		update(apkUrl, "android.apk", UPDATE_FULL_AMOUNT, activity, callbackContext);
	}
	int UPDATE_FULL_AMOUNT = 0;
	ProgressDialog pBar;
	public void update(String urlStr, String filename, int sum, Context activity,CallbackContext callbackContext) {
		pBar = new ProgressDialog(activity);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setIndeterminate(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgress(100);
		pBar.setCancelable(false);
		pBar.setCanceledOnTouchOutside(false);
		pBar.show();
		// The receiver is registered on every update call. The dialog's progress changes only
		// through these broadcasts, which carry an int "progress" extra; the worker never sets it.
		registerBoradcastReceiver(activity, "SYS_UPDATE");
		ThreadPool.excute(new SafeThread(urlStr){
			@Override
			public void deal() {
				FileDownLoader fdl = new FileDownLoader();
				fdl.setContext(activity);
				String result;
				try {
					result = fdl.downloadFile(urlStr, Path.getRootPath()+"download/", filename);
					if (result.equals("end")) {
						System.out.println("下载完成");
						// installationApk runs on the worker and sleeps 1.5 s before starting the
						// installer, so the dialog stays up until then.
						installationApk(activity);
						pBar.dismiss();
					} else {
						callbackContext.error("Unable");
						System.out.println("下载程序异常");
						pBar.dismiss();
						new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity,"下载程序异常",Toast.LENGTH_LONG).show());
					}
				} catch (Exception e) {
					callbackContext.error("Unable");
					System.out.println("更新程序异常");
					pBar.dismiss();
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity,"更新程序异常",Toast.LENGTH_LONG).show());
					e.printStackTrace();
				}
			}
		});
	}

	public void registerBoradcastReceiver(Context activity,String action) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		System.out.println("reg:");
		activity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Reads the "progress" extra and applies it to pBar, which update has already assigned before
	 * it registers this receiver.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("SYS_UPDATE")) {
				int progress = intent.getExtras().getInt("progress");
				pBar.setProgress(progress);
			}
		}
	};

	public void installationApk(Context activity) {
		try {
			Path.shareDownload(activity, Path.getRootPath() + "download/android.apk");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (new File(Path.getRootPath() + "download/android.apk").exists()) {
			System.out.println("存在文件");
		}
		
		// Pauses the calling thread for 1500 ms. When called from update this is the pool thread,
		// not the UI thread.
		try{Thread.currentThread().sleep(1500);}catch(InterruptedException ex){ex.printStackTrace();}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// 先授予其他权限
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match a provider declared in the manifest, or getUriForFile
			// throws IllegalArgumentException.
			Uri apkUri = FileProvider.getUriForFile(activity, "com.ixralix.msales.prod.provider",
					new File(Path.getRootPath() + "download/" + "android.apk"));
			// 文件读取权限
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 再设置类型
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
			activity.startActivity(i);
		} else {
			// Below API 24 a plain file Uri is accepted. FLAG_ACTIVITY_NEW_TASK lets the installer
			// start from a context that is not an activity.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(new File(Path.getRootPath() + "download/" + "android.apk")),
					"application/vnd.android.package-archive");
			// 在服务中开启activity必须设置flag
			activity.startActivity(i);
		}

	}
}
