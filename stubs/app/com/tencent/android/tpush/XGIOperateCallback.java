// Stand-in for Tencent TPNS push (not served): XGIOperateCallback.
package com.tencent.android.tpush;

/** Stand-in for Tencent TPNS (not served): the result of a push registration. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
