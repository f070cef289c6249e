/*
 * Last step of a CaptureController shot: it restarts the preview, which the camera stops after
 * taking a picture, and hands the JPEG to the user's callback when one is set. It then clears
 * capturing so that takePicture accepts the next request.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

/**
 * 拍照完成后的操作, 重新开始预览并通知回调
 * 
 */
final class PictureTakenHandler implements Camera.PictureCallback {

    private CaptureController owner;

    PictureTakenHandler(CaptureController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        owner.preview.getCamera().startPreview();
        if (owner.userCallback != null) {
            owner.userCallback.onPictureTaken(data,
                    owner.preview.getCamera());
        }
        owner.capturing = false;
    }

}
