/*
 * Acts on the focus result of a capture. A focused result moves on to configuring the picture
 * size; any other result ends the activity with a fixed result code and a false callback.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;

final class CaptureResultHandler implements FocusStateListener
{
	private CameraActivity activity;

	
	CaptureResultHandler(CameraActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void onFocusStateChanged(boolean focused)
	{
	}

	
	/**
	 * 图像是否符合特定要求，目前用于判断是否有人脸
	 */
	@Override
	public final boolean accepts(Object bitmap)
	{
		return true;
	}
	
	
	@Override
	public final void onFocusResult(boolean isFocused)
	{
		if(isFocused)
		{
			activity.configurePictureSize();
		}
		else
		{
			activity.setResult(301000103);
			activity.notifyCallback(false);
			activity.finish();
		}
	}
}
