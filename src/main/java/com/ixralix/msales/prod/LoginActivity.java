/*
 * Runs the app's launch screen. It sets up the offline H5 content directory, asks the server first
 * for a full APK update and then for an incremental web-content update, and downloads whichever
 * applies. It then opens MainActivity or hands the APK to the system installer. A background
 * Runnable does the HTTP checks, a pool thread does the download, and a main-looper Handler
 * receives integer message codes and drives each UI change and next step. The fields
 * appVersionStr, appVersionStrShow and avoidId carry state between those threads and the handler,
 * while preferences keep the installed content version and the flags that decide whether the
 * incremental check runs.
 */
package com.ixralix.msales.prod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thread.SafeThread;
import com.android.thread.ThreadPool;
import com.lahm.library.EasyProtectorLib;
import com.n22.android.CheckPermissionsActivity;
import com.n22.android.MainActivity;
import com.n22.android.util.ApkUtil;
import com.n22.android.util.CheckUtil;
import com.n22.android.util.CommonUtil;
import com.n22.android.util.FileDownLoader;
import com.n22.android.util.FileUtil;
import com.n22.android.util.HttpUtil;
import com.n22.android.util.JsonUtil;
import com.n22.android.util.Path;
import com.n22.android.util.ResourceUtil;
import com.n22.android.util.ShareRefrenceUtil;
import com.n22.android.util.ZipUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends CheckPermissionsActivity {
	/**
	 * Push registration token. It stays empty until registration succeeds. Being static, it
	 * outlives this activity instance, so it is still there after finish().
	 */
	public static String XG_PUSH_TOKEN = "";
	Handler handler;
	TextView hint,tv_versions;
	ProgressDialog pBar;
	ProgressBar progressbar;
	/**
	 * Message codes used as Message.what. handleMessage tests them with separate ifs, so each
	 * value must stay distinct or one message would trigger two branches.
	 */
	int DOWNLOAD_END = 1;//增量更新完成
	int DOWNLOAD_FAIL = 2;
	int UPDATE = 3;
	int NOUPDATE = 4;
	int ROOT = 7;
	int RUNNING_IN_EMULATOR = 8;
	int UPDATEFULLDOSE = 5;//全量更新
	int DOWNLOAD_END_FULLDOSE = 6;//全量更新下载完成
	/**
	 * When this is 1, onCreate opens MainActivity at once and skips the version check. Any other
	 * value starts networkTask.
	 */
	int TYPE = 0;
	String DOWNLOADINCREMENT = "https://sales-server.example/bdfz_server/callServiceByMobile.do";
	String DOWNLOADFULLDOSE = "https://sales-server.example/bdfz_server/openVersion.do";
	String appVersionStr = "";
	String appVersionStrShow = "";
	/**
	 * Holds the avoidId query parameter of the deep-link URI that launched this screen, and is
	 * passed as an extra on every path that opens MainActivity. It stays empty when the intent has
	 * no data.
	 */
	String avoidId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//半透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.login);
		// Builds the handler before networkTask starts further down, so the background thread
		// always has a handler to post to.
		findallview();
		//屏蔽游客模式时，点击微信二维码会再次进入此页面，开启新的MainActivity，造成栈顶显示主页面、栈底是登录页面的问题
		if (MainActivity.mActivity != null){
			MainActivity.mActivity.finish();//结束掉游客模式的MainActivity
		}
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		intent.getDataString();
		Uri data = intent.getData();
		System.out.println("scheme:"+scheme);
		if (data!=null) {
			data.toString();
			data.getScheme();
			data.getHost();
			data.getPort();
			data.getPath();
			data.getEncodedPath();
			data.getQuery();
			avoidId = data.getQueryParameter("avoidId");
			System.out.println("testId:"+avoidId);
		}
		//初始化真实数据仓地址
		Path.setRootPath(getFilesDir() + "/bdfz/");
		//设置离线H5文件路径
		Path.setH5rootPath("file:" + getFilesDir() + "/bdfz/");
		initTpns();
		MultiDex.install(this);
		moveResource();
		newApk();
		if (TYPE == 1) {
			Intent intent1 = new Intent();
			intent1.putExtra("avoidId",avoidId);
			intent1.setClass(this, MainActivity.class);
			startActivity(intent1);
			finish();
		} else {
			hint.setText("检测版本中，请稍后.....");
			// The HTTP checks run off the main thread; each outcome comes back to the UI as a
			// message to handler.
			new Thread(networkTask).start();
		}

	}

	/**
	 * 初始化信鸽
	 */
	private void initTpns(){
		//关闭调试日志输出
		XGPushConfig.enableDebug(this, false);
		//注册信鸽
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "注册成功，设备token为：" + data);
				// Registration success stores the token; until then, and after a failure, the
				// field keeps its previous value.
				XG_PUSH_TOKEN = data.toString();
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
	}

	/**
	 * Checks for a full APK update first and tries the incremental web-content check only when no
	 * APK URL comes back. Each path ends by posting a message to handler. Any exception, including
	 * a response without resultStatus, falls to the outer catch and is reported as DOWNLOAD_FAIL.
	 */
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			try {
				HashMap<String, Object> apkParams = new HashMap<String, Object>();//全量
				String version = ApkUtil.getInstalledPackageInfo(LoginActivity.this, getPackageName()).versionName;
				apkParams.put("version", version);
				System.out.println("当前版本号="+ ApkUtil.getInstalledPackageInfo(LoginActivity.this, getPackageName()).versionName);
				apkParams.put("deviceType", 3);
				String apkResult = HttpUtil.doPost(LoginActivity.this, DOWNLOADFULLDOSE, apkParams);
				// The response is read as a bare JSON string; a non-empty value is the APK
				// download URL.
				String apkUrl = (String) JsonUtil.jsonToObject(apkResult, String.class);
				if(!CheckUtil.isEmpty(apkUrl)){
					System.out.println("全量更新地址="+apkUrl);
					// Cleared so that the progress text written by mBroadcastReceiver during the
					// APK download shows no content version.
					appVersionStrShow = "";
					try {
						  Message msg = Message.obtain();
						  msg.what = UPDATEFULLDOSE;
						  msg.obj = apkUrl;
						  handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = DOWNLOAD_FAIL;
						handler.sendMessage(msg);
						e.printStackTrace();
						}
				} else {
					// moveResource sets this flag to "true" when it extracts the bundled content,
					// and it is cleared after a finished update or a no-update result. The
					// incremental check below therefore runs only while the flag is non-empty.
					String h5Version = ShareRefrenceUtil.get(LoginActivity.this,"h5UpdateFlag") + "";
					if (CheckUtil.isEmpty(h5Version)) {
						Message msg = Message.obtain();
						msg.what = NOUPDATE;
						handler.sendMessage(msg);
						return;
					}
					/******检测版本号*************************/
					HashMap<String, Object> params = new HashMap<String, Object>();
					//压缩包
					HashMap<String, Object> inParam = new HashMap<String, Object>();
					// Falls back to "V1.0" when no content version has been saved, so the server
					// always receives a version string.
					if (CheckUtil.isEmpty(ShareRefrenceUtil.get(LoginActivity.this,"appVersionStr") + "")) {
						appVersionStr = "V1.0";
					} else {
						appVersionStr = ShareRefrenceUtil.get(LoginActivity.this,"appVersionStr") + "";
					}
					inParam.put("appVersionStr",appVersionStr);
					String grayFlag = ShareRefrenceUtil.get(LoginActivity.this,"grayFlag") + "";
					if (!CheckUtil.isEmpty(grayFlag)) {
						inParam.put("isGray",grayFlag);
					} else {
						inParam.put("isGray", "0");
					}
					// The request parameters are sent as a JSON string under opt, together with
					// the fixed serviceId, devId and userId fields.
					params.put("opt", JsonUtil.objetcToJson(inParam));
					//固定参数
					params.put("serviceId", "61000023");
					params.put("devId", "1234");
					params.put("userId", "");
					String result = HttpUtil.doPost(LoginActivity.this, DOWNLOADINCREMENT, params);
					Map map = (Map) JsonUtil.jsonToObject(result,Map.class);
					System.out.println("返回="+map);
					if(map != null){
						// resultStatus "1" means a newer package exists, and its appPath goes out
						// with UPDATE. "0" means none, and any other value fails. A null map, from
						// an empty or unparsable reply, also fails.
						if(map.get("resultStatus").equals("1")) {
						Map dataObj = (Map) map.get("dataObj");
							 // Only held in memory here; it is saved to preferences in the
							 // DOWNLOAD_END branch, after the package has been unzipped and
							 // copied.
							 appVersionStr = ((Map) dataObj.get("appVersion")).get("appVersion") + "";
							 appVersionStrShow = getappVersionShow(appVersionStr);
						Map appVersionInfo = (Map) dataObj.get("appVersion");
						Message msg = Message.obtain();
						msg.what = UPDATE;
						msg.obj = appVersionInfo.get("appPath") + "";
						handler.sendMessage(msg);
						} else if(map.get("resultStatus").equals("0")){
						Message msg = Message.obtain();
						msg.what = NOUPDATE;
						handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(DOWNLOAD_FAIL);
						}
					} else {
						System.out.println("网络异常");
						handler.sendEmptyMessage(DOWNLOAD_FAIL);
					}
				}
			} catch (Exception e) {
				System.out.println("程序异常" + e);
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the user cannot leave this screen while the check or a
		// download is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    public String getappVersionShow(String appVersionStr) {
		String[] parts = appVersionStr.split("[.]");
        String shown = appVersionStr;
        if(parts.length > 3){
        	   shown = parts[0] + "." + parts[1] + "." + parts[2];
        }
	 return shown;
    }

	private void findallview() {
		hint = findViewById(R.id.hint);
		tv_versions = findViewById(R.id.tv_versions);
		progressbar = findViewById(R.id.progress_horizontal_color);
		// Shows the stored content version, or "V1.0" when none has been saved yet.
		if (!CheckUtil.isEmpty(ShareRefrenceUtil.get(LoginActivity.this,"appVersionStr") + "")) {
		appVersionStrShow =  getappVersionShow(ShareRefrenceUtil.get(LoginActivity.this,"appVersionStr") + "");
		tv_versions.setText("当前版本：" + appVersionStrShow);
		} else {
		tv_versions.setText("当前版本：V1.0");
		}
		// The handler is bound to the main looper, so messages posted from networkTask and the
		// download thread are handled on the UI thread, where views may be changed.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATE) {
					hint.setText("正在更新"+appVersionStrShow+"版本：" + "0%");
					progressbar.setVisibility(View.VISIBLE);
					// The incremental package is saved as BDFZ.zip; a finished download posts
					// DOWNLOAD_END back here.
					update(msg.obj + "", "BDFZ.zip", DOWNLOAD_END);
				}
				if (msg.what == UPDATEFULLDOSE) {
					hint.setText("正在更新"+appVersionStr+"版本：" + "0%");
					progressbar.setVisibility(View.VISIBLE);
					update(msg.obj + "", "android.apk", DOWNLOAD_END_FULLDOSE);
				}
				if (msg.what == DOWNLOAD_END) {//增量更新
					// The version is saved and the flag cleared only when the unzip and copy
					// succeed. On failure a toast is shown, the old version stays recorded, and
					// the user stays on this screen.
					if(systemUpdate()){
						ShareRefrenceUtil.save(LoginActivity.this,"appVersionStr",appVersionStr);
						hint.setText("更新完成");
						tv_versions.setText("当前版本：" + appVersionStrShow);
						ShareRefrenceUtil.save(LoginActivity.this,"h5UpdateFlag","");
						Intent intent = new Intent();
						intent.putExtra("avoidId",avoidId);
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(LoginActivity.this,"解压缩失败，请稍候重试或联系管理员",Toast.LENGTH_LONG).show();
					}
				}
				if (msg.what == DOWNLOAD_END_FULLDOSE) { //全量更新完成
					try {
						Path.shareDownload(LoginActivity.this, Path.getRootPath() + "download/android.apk");
					} catch (IOException e) {
						e.printStackTrace();
					}
					File file = new File(Path.getRootPath() + "download/android.apk");
					if (file.exists()){
						System.out.println("存在文件");
					}
					try{
						Thread.currentThread().sleep(1500);
					}catch (InterruptedException e){
						e.printStackTrace();
					}
					// installProcess checks the install permission first and may stop at a
					// settings dialog instead of installing.
					installProcess();

				}
				if (msg.what == DOWNLOAD_FAIL) {
					// There is no retry: the screen stays on the failure hint with the bar
					// visible.
					progressbar.setVisibility(View.VISIBLE);
					hint.setText("下载失败");
					Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_LONG).show();
				}
				if (msg.what == NOUPDATE) {
					hint.setText("已是最新版本，无需升级");
					// Clearing the flag means later launches skip the incremental check until
					// moveResource finds its marker file missing again.
					ShareRefrenceUtil.save(LoginActivity.this,"h5UpdateFlag","");
					Intent intent = new Intent();
					intent.putExtra("avoidId",avoidId);
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				if (msg.what == ROOT) {
					Toast.makeText(LoginActivity.this, "当前设备已ROOT存在安全隐患", Toast.LENGTH_LONG).show();
				}
				if (msg.what == RUNNING_IN_EMULATOR) {
					Toast.makeText(LoginActivity.this, "当前程序在模拟器运行，存在安全隐患", Toast.LENGTH_LONG).show();
				}
			}

		};
		// Root and emulator findings only produce toasts; the version check continues either way.
		if (EasyProtectorLib.checkIsRoot()) {
			Message msg = Message.obtain();
			msg.what = ROOT;
			handler.sendMessage(msg);
		}
		if (EasyProtectorLib.checkIsRunningInEmulator(this,null)) {
			Message msg = Message.obtain();
			msg.what = RUNNING_IN_EMULATOR;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Registers mBroadcastReceiver for the given action; update calls this once for each download
	 * it starts.
	 */
	public void registerBoradcastReceiver(String action) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(action);
		System.out.println("reg:");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Downloads path into the download folder under the root as filename, on a pool thread. A
	 * result of "end" posts doneMessage. Any other result, or an exception (including a null
	 * result failing on equals), posts DOWNLOAD_FAIL.
	 */
	void update(final String path, final String filename, final int doneMessage) {
		// Switched to determinate mode so that setProgress calls from the receiver fill the bar by
		// the reported amount.
		progressbar.setIndeterminate(false);
		registerBoradcastReceiver("SYS_UPDATE");
		ThreadPool.excute(new SafeThread(path) {
			@Override
			public void deal() {
				FileDownLoader download = new FileDownLoader();
				download.setContext(LoginActivity.this);
				String result = null;
				try {
					result = download.downloadFile(path, Path.getRootPath() + "download/", filename);
					if (result.equals("end")) {
						System.out.println("下载完成");
						Message msg = Message.obtain();
						msg.what = doneMessage;
						handler.sendMessage(msg);
					} else {
						System.out.println("下载程序异常1");
						Message msg = Message.obtain();
						msg.what = DOWNLOAD_FAIL;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					System.out.println("下载程序异常");
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_FAIL;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles SYS_UPDATE broadcasts that carry an int extra named progress, and copies that number
	 * into the hint text and the horizontal bar.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SYS_UPDATE")) {
				Bundle b = intent.getExtras();
				int progress = b.getInt("progress");
				hint.setText("正在更新"+appVersionStrShow+"版本：" + progress + "%");
				progressbar.setProgress(progress);
			}
		}

	};

	/**
	 * Unzips BDFZ.zip inside the download folder, then copies download/www/bdfz over the live
	 * web-app folder. When grayFlag is "1", it copies into www/gray/web-app instead. Any exception
	 * returns false, so the caller keeps the old saved version.
	 */
	private boolean systemUpdate() {
		try {
			// 解压下载机包
			ZipUtil.commonUnZip(Path.getRootPath() + "download/", Path.getRootPath() + "download/" + "BDFZ.zip", this);
			String grayFlag = ShareRefrenceUtil.get(this,"grayFlag") + "";
			if (!CheckUtil.isEmpty(grayFlag) && grayFlag.equals("1")) {
				// If the gray tree lacks the marker file, the whole www tree is copied into
				// www/gray first, so the update lands on top of the current content.
				if (!new File(Path.getRootPath() + "www/gray/web-app/34.txt").exists()) {

					FileUtil.copy(Path.getRootPath()+"/www", Path.getRootPath() + "/www/gray");
					}
				// 复制文件
				FileUtil.copy(Path.getRootPath()+"download/www/bdfz",Path.getRootPath()+"/www/gray/web-app");
			} else {
				FileUtil.copy(Path.getRootPath()+"download/www/bdfz",Path.getRootPath()+"/www/web-app");
			}

			return true;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}

	/**
	 * Returns the telephony device ID, or ANDROID_ID when that is null. Any exception, such as a
	 * SecurityException when phone-state permission is missing, yields an empty string.
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			if (tmDevice == null) {
				tmDevice = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
			return tmDevice;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void moveResource() {
		if (!new File(Path.getRootPath() + "www/web-app/34.txt").exists()) {
			// Saved before extracting. If extraction throws, the version stays "V1.0" and the flag
			// stays "true", so networkTask will still run the incremental check.
			ShareRefrenceUtil.save(LoginActivity.this, "h5UpdateFlag", "true");
			ShareRefrenceUtil.save(LoginActivity.this, "appVersionStr", "V1.0");
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = ResourceUtil.getAssets(LoginActivity.this, "www.zip");
				String dir = Path.getRootPath() + "www.zip";
				fos = new FileOutputStream(dir);
				byte[] buff = new byte[1024];
				int len;
				// Copies the asset in chunks of up to 1024 bytes; the loop stops when read returns
				// -1.
				while ((len = is.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}
				ZipUtil.commonUnZip(Path.getRootPath(), dir, LoginActivity.this);
				// Reached only when the unzip completes without an exception; it records the
				// version of the bundled content.
				ShareRefrenceUtil.save(LoginActivity.this, "appVersionStr", "V6.08.35.00");
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				// Both streams are closed in finally, whether or not the copy succeeded.
				CommonUtil.close(fos);
				CommonUtil.close(is);
			}
		}
	}
	/**
	 * Creates an empty download/android.apk when none exists and passes its path to
	 * Path.shareDownload. IOExceptions here are only printed, and startup goes on.
	 */
	private void newApk() {
		File file = new File(Path.getRootPath() + "download/android.apk");
		if (!file.exists()){
			try {
				file.createNewFile();
				try {
					Path.shareDownload(LoginActivity.this, file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			System.out.println("已存在");
		}
	}

	protected void requestPermission(int requestCode,//权限返回码
									 String permission,//权限名称
									 Runnable allowableRunnable,//ok
									 Runnable deniableRunnable//no
	) {
		// A null allowableRunnable is rejected with IllegalArgumentException; deniableRunnable is
		// optional and is stored under requestCode only when non-null.
		if (allowableRunnable == null) {
			throw new IllegalArgumentException("allowableRunnable == null");
		}

		Map<Integer, Runnable> allowRunnables = null;
		Map<Integer, Runnable> denyRunnables = null;

		allowRunnables = new HashMap<Integer, Runnable>();
		denyRunnables = new HashMap<Integer, Runnable>();

		allowRunnables.put(requestCode, allowableRunnable);
		if (deniableRunnable != null) {
			denyRunnables.put(requestCode, deniableRunnable);
		}
	}
    /**
     * From Android 8.0 the app needs the unknown-sources install permission. Without it, a dialog
     * that cannot be dismissed offers Settings or closes the activity. A return from Settings
     * comes back through onActivityResult, which calls this method again.
     */
    private void installProcess() {
        boolean haveInstallPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setNegativeButton("取消", (dialog, which) -> finish());
                builder.setPositiveButton("设置", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startInstallPermissionSettingActivity();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                return;
            }
        }
        installApk();
    }

	/**
	 * From Android 7.0, file URIs cannot be handed to other apps, so the APK is exposed through
	 * FileProvider with a read grant. The authority string must match the provider declared for
	 * this app. Older versions use a plain file URI.
	 */
	private void installApk() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			/**安卓7.0以上手机用这种模式安装*/
			final Intent intents = new Intent(Intent.ACTION_VIEW);
			intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(this,
					"com.ixralix.msales.prod.provider",
					new File(Path.getRootPath() + "download/android.apk"));
			intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intents.setDataAndType(contentUri, "application/vnd.android.package-archive");
			startActivity(intents);
		} else {
			/**安卓7.0以下手机用这种模式安装*/
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(Path.getRootPath() + "download/android.apk")), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // This request code is the one onActivityResult matches on.
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10086:
                // Only RESULT_OK triggers another permission check; any other result leaves the
                // screen as it is.
                if (resultCode == RESULT_OK) installProcess();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Portrait mode and the translucent status bar are applied again on each resume, as in
        // onCreate.
        super.onResume();
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //半透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
