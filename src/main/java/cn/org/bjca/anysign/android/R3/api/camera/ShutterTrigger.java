package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

/**
 * 快门控制触发器
 * 
 */
public interface ShutterTrigger {

    /**
     * 拍照请求
     */
    void takePicture(int requestCode, PhotoConfig config, Camera.PictureCallback callback);
}
