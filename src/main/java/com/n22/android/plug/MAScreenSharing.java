package com.n22.android.plug;

import android.content.Context;

import org.apache.cordova.CallbackContext;

public class MAScreenSharing {

	static CallbackContext callbackContex;
	static Context cactivity;
	
	public void init(CallbackContext callbackContext, Context activity, String dbname) {
		callbackContex = callbackContext;
		cactivity = activity;
	}
	
}
