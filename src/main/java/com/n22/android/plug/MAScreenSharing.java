/*
 * Keeps the latest callback and context in static fields, so every instance sees the values from
 * the most recent init call.
 */
package com.n22.android.plug;

import android.content.Context;

import org.apache.cordova.CallbackContext;

public class MAScreenSharing {

	static CallbackContext callbackContex;
	static Context context;
	
	public void init(CallbackContext callbackContext, Context activity, String data) {
		callbackContex = callbackContext;
		context = activity;
	}
	
}
