/*
 * Receives face detections from the camera, and the holder they come from.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

public interface FaceDetectionListener {

    void onFacesDetected(Camera.Face[] faces);

    void setCameraHolder(CameraHolder cameraHolder);
}
