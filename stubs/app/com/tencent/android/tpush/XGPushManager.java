// Stand-in for Tencent TPNS push (not served): XGPushManager.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent TPNS (not served): there is no push service here, so registration
 * answers a failure through the callback, as the real one does when it cannot reach its server.
 */
public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, -1, "push service not available");
        }
    }
}
