/*
 * Runs a focus-then-shoot sequence over a CameraPreview. takePicture marks a capture in progress
 * and focuses when the preview supports it. AutoFocusHandler then triggers the shot, and
 * PictureTakenHandler restarts the preview, passes the data to the stored user callback and clears
 * the flag.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

/**
 * 拍照控制, 包括自动聚焦等等
 * 
 */
public abstract class CaptureController implements ShutterTrigger {

    CameraPreview preview;
    // 防止连续处理, 拍照过程中不会重新聚焦
    boolean capturing = false;
    Camera.PictureCallback userCallback;
    // 内部的拍照事件回调, 聚焦结束后拍照时使用
    Camera.PictureCallback pictureTakenHandler = new PictureTakenHandler(this);
    private Camera.AutoFocusCallback autoFocusHandler = new AutoFocusHandler(
            this);
    private PhotoConfig photoConfig;
    private int requestId;

    public CaptureController(CameraPreview preview) {
        this.preview = preview;
    }

    /**
     * 拍照之前的设置工作. <br>
     * 例如设置相机参数等等
     */
    public abstract void prepareCapture();

    @Override
    public final void takePicture(int requestCode, PhotoConfig config,
            Camera.PictureCallback callback) {
        // 先设置参数
        this.requestId = requestCode;
        // A call made while a capture is in flight is dropped rather than queued, and its callback
        // is never invoked.
        if (preview != null && !capturing) {
            capturing = true;
            userCallback = callback;
            if (preview.autoFocusSupported) {
                preview.autoFocus(null, autoFocusHandler);
            } else {
                // Without autofocus the handler is called directly with a null camera, which it
                // ignores, so the shot follows at once.
                autoFocusHandler.onAutoFocus(true, null);
            }
        }
    }

}
