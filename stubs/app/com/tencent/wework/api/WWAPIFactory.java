// Stand-in for the Tencent WeWork (WeCom) SDK's com.tencent.wework.api.WWAPIFactory: no WeCom app is
// reached; the handle records what it was given (`last` = the handle made by the latest createWWAPI).
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWMediaLink;

public class WWAPIFactory {
	public static Api last;

	public static IWWAPI createWWAPI(Context context) {
		last = new Api(context);
		return last;
	}

	public static class Api implements IWWAPI {
		public final Context context;
		public String schema;
		public WWMediaLink sent;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String schema) {
			this.schema = schema;
			return true;
		}

		@Override
		public boolean sendMessage(WWMediaLink message) {
			sent = message;
			return schema != null;
		}
	}
}
