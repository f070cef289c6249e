/*
 * Re-applies auto-focus on the preview with the face-detection matrix setting read from the
 * listener's activity config, so that config must be non-null when this runs.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class FaceCheckTask implements Runnable
{
	private cn.org.bjca.anysign.android.R3.api.FaceCheckChangeListener listener;

	private final CameraPreview preview;

	
	FaceCheckTask(cn.org.bjca.anysign.android.R3.api.FaceCheckChangeListener listener, CameraPreview preview)
	{
		this.listener = listener;
		this.preview = preview;
	}
	
	
	@Override
	public final void run()
	{
		preview.setAutoFocus(listener.activity.config.isFaceDetectionMatrix());
	}
}
