/*
 * Turns each page call into a reflective call. The registered service name picks a class in
 * com.n22.android.plug and the action picks a method declared in it. A fresh instance then runs on
 * the UI thread with the callback, the activity and the first argument as text.
 */
package com.n22.android;

import android.app.Activity;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 页面调用原生功能的唯一 Cordova 插件：config.xml 中以 com.n22.android.plug 的各类名注册，
 * action 即该类中形如 (CallbackContext, Context, String) 的方法名，第一个参数以 JSON 文本传入。
 */
public class PlugDispatcher extends CordovaPlugin {
	@Override
	public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// An empty argument array yields "". A JSON object or array argument arrives as its JSON
		// text.
		final String data = args.length() == 0 ? "" : args.get(0).toString();
		final Activity activity = cordova.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Class<?> cls = Class.forName("com.n22.android.plug." + getServiceName());
					// getDeclaredMethod finds only methods declared in that class itself, not
					// inherited ones. setAccessible lets private ones be called too.
					Method method = cls.getDeclaredMethod(action, CallbackContext.class, Context.class, String.class);
					method.setAccessible(true);
					Object result = method.invoke(cls.getDeclaredConstructor().newInstance(), callbackContext, activity, data);
					// A String result is sent as success. Any other result leaves the reply to the
					// method itself, through callbackContext.
					if (result instanceof String) {
						callbackContext.success((String) result);
					}
				} catch (InvocationTargetException e) {
					// An exception thrown inside the method arrives wrapped, so its cause is what
					// the page sees.
					callbackContext.error(String.valueOf(e.getCause()));
				} catch (Exception e) {
					callbackContext.error(getServiceName() + "." + action + " 不可用：" + e);
				}
			}
		});
		// true tells Cordova the action was taken, even though the outcome arrives later from the
		// UI thread.
		return true;
	}
}
