// Stand-in for Tencent TPNS push (not served): XGPushConfig.
package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for Tencent TPNS (not served): keeps the debug switch only. */
public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
