/*
 * Starts a picture on click unless one is already under way; the takingPicture flag guards against
 * repeated taps.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class FocusClickListener implements View.OnClickListener
{
	private CameraActivity activity;
	
	private final Camera.AutoFocusCallback autoFocusCallback;

	private final CameraPreview cameraPreview;
	
	
	FocusClickListener(CameraActivity activity, CameraPreview cameraPreview, Camera.AutoFocusCallback autoFocusCallback)
	{
		this.activity = activity;
		this.cameraPreview = cameraPreview;
		this.autoFocusCallback = autoFocusCallback;
	}


	@Override
	public final void onClick(View paramView)
	{
		if(!activity.takingPicture)
		{
			activity.takingPicture = true;
			if(cameraPreview.autoFocusSupported)
			{
				// takingPicture takes the boolean that autoFocus returns, so a false return clears
				// the guard and lets the next tap try again.
				activity.takingPicture = cameraPreview.autoFocus(null, autoFocusCallback);
			}
			else
			{
				autoFocusCallback.onAutoFocus(true, null);
			}
		}
	}
}
