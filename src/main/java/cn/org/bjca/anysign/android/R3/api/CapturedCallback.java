/*
 * Picture callback that clears the owning dialog's capturing flag, which it reaches through the
 * runnable's PermissionCallback, once the camera delivers a picture.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;

final class CapturedCallback implements Camera.PictureCallback {
	
	CapturedCallback(CaptureRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onPictureTaken(byte[] data, Camera camera) {
		runnable.permissionCallback.owner.capturing = false;
	}
	
	private CaptureRunnable runnable;
}
