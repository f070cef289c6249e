/*
 * Picture callback for repeated captures that only clears the owning dialog's capturing flag,
 * reached through the runnable's PermissionCallback.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;

final class RepeatCapturedCallback implements Camera.PictureCallback {
	
	RepeatCapturedCallback(RepeatCaptureRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onPictureTaken(byte[] data, Camera camera) {
		runnable.permissionCallback.owner.capturing = false;
	}
	
	private RepeatCaptureRunnable runnable;
}
