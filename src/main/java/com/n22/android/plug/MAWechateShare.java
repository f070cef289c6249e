/*
 * Shares a web link through the work-messaging SDK. shareLink reads thumbUrl, webpageUrl, title
 * and description from JSON and registers the app with SCHEMA. It then sends a WWMediaLink
 * carrying this app's package name, label, APPID and AGENTID. The callback and context are stored
 * in fields, but nothing here reports a result back.
 */
package com.n22.android.plug;

import android.content.Context;

import com.n22.android.util.JsonUtil;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaLink;

import java.util.Map;

import org.apache.cordova.CallbackContext;

public class MAWechateShare {

	private static final String APPID = "YOUR_CORP_ID"; // 企业微信ID
	private static final String SCHEMA = "YOUR_WWAUTH_SCHEMA";
	private static final String AGENTID = "YOUR_AGENT_ID"; // 企业微信应用ID
	public CallbackContext callbackContex;
	Context context;

	private void shareLink(CallbackContext callbackContext, Context activity, String dataJson) {
		Map<String, Object> jsonPar = (Map<String, Object>) JsonUtil.jsonToObject(dataJson, Map.class);
		callbackContex = callbackContext;
		context = activity;
		IWWAPI api = WWAPIFactory.createWWAPI(activity);
		api.registerApp(SCHEMA);
		
		WWMediaLink mediaLink = new WWMediaLink();
        mediaLink.thumbUrl = (String) jsonPar.get("thumbUrl"); 
        mediaLink.webpageUrl = (String) jsonPar.get("webpageUrl"); 
        mediaLink.title = (String) jsonPar.get("title"); 
        mediaLink.description = (String) jsonPar.get("description");
		mediaLink.appPkg = activity.getPackageName();// 应用包名
		mediaLink.appName = getAppName(activity);// 应用名
		mediaLink.appId = APPID;// 应用id
		mediaLink.agentId = AGENTID;// 应用agentid
		api.sendMessage(mediaLink);
		
		
	}
	
	/**
	 * Resolves the application's label resource id to a string. Any failure, such as a missing
	 * package or resource, is logged and null is returned. The lock is on the class.
	 */
	public static synchronized String getAppName(Context context) {
		try {
			int resid = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
			return context.getResources().getString(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
