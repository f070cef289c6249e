/*
 * Ends the focus step of a capture: whether or not focusing succeeded, it has the owner's preview
 * take a picture and sends the JPEG to the owner's picture handler.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private CaptureController owner;

    AutoFocusHandler(CaptureController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        owner.preview.capture(null, null, owner.pictureTakenHandler);
    }

}
