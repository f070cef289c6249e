/*
 * Starts a picture capture once an auto-focus pass ends, whether or not focus succeeded, and hands
 * the activity's picture callback to the preview.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class AutoFocusHandler implements Camera.AutoFocusCallback
{
	private CameraActivity activity;

	private final CameraPreview cameraPreview;


	AutoFocusHandler(CameraActivity activity, CameraPreview cameraPreview)
	{
		this.activity = activity;
		this.cameraPreview = cameraPreview;
	}

	
	@Override
	public final void onAutoFocus(boolean focused, Camera camera)
	{
		cameraPreview.capture(null, null, activity.pictureCallback);
	}
}
