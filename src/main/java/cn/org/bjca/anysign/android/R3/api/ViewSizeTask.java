/*
 * Re-applies auto-focus on the preview with the activity config's face-detection matrix setting,
 * so that config must be set before this runs.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class ViewSizeTask implements Runnable
{
	private CameraActivity activity;
	
	private final CameraPreview cameraPreview;

	
	ViewSizeTask(CameraActivity activity, CameraPreview cameraPreview)
	{
		this.activity = activity;
		this.cameraPreview = cameraPreview;
	}

	
	@Override
	public final void run()
	{
		cameraPreview.setAutoFocus(activity.config.isFaceDetectionMatrix());
	}
}
