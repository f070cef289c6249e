// Stand-in for the Tencent WeWork (WeCom) SDK's com.tencent.wework.api.IWWAPI: the app's handle on WeCom.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaLink;

public interface IWWAPI {
	boolean registerApp(String schema);

	boolean sendMessage(WWMediaLink message);
}
