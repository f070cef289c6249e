/*
 * Finishes a tap-to-focus: it colours the view's focus ring by the result and clears the
 * pending-focus bits so that another tap can start focusing.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

/**
 * 聚焦处理
 * 
 */
final class FocusResultHandler implements Camera.AutoFocusCallback {
    private FaceDetectView view;

    FocusResultHandler(FaceDetectView view) {
        this.view = view;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        view.focusRing.setResult(success);
        // 清除聚焦状态位, 允许再次点击聚焦
        view.state = view.state & ~0xff;
    }
}
