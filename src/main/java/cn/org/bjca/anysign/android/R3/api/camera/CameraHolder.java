/*
 * Wraps the camera a preview owns so that overlays and capture code can focus on a rect, take a
 * picture, switch autofocus, register for face callbacks, and read the camera id and display
 * rotation.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Rect;
import android.hardware.Camera;

public interface CameraHolder {

    void startPreview();

    boolean autoFocus(Rect rect, Camera.AutoFocusCallback callback);

    void capture(Camera.ShutterCallback shutterCallback,
            Camera.PictureCallback rawCallback,
            Camera.PictureCallback jpegCallback);

    void setAutoFocus(boolean enable);

    void setFaceListener(FaceDetectionListener listener);

    Camera getCamera();

    int getDisplayRotation();

    int getCameraId();

}
