package cn.org.bjca.anysign.android.R3.api;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class FaceCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
	CameraActivity activity;
	
	private final CheckBox checkBox;

	private final CameraPreview preview;
	

	FaceCheckChangeListener(CameraActivity activity, CheckBox checkBox, CameraPreview preview)
	{
		this.activity = activity;
		this.checkBox = checkBox;
		this.preview = preview;
	}

	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The box is disabled during the reopen so repeated toggles cannot overlap.
		checkBox.setEnabled(false);
		if(preview.reopenCamera(isChecked))
		{
			if(activity.config != null && activity.config.isOpenFaceDetection())
			{
				// Posted to the preview so autofocus is set after the reopened camera is attached.
				preview.post(new FaceCheckTask(this, preview));
			}
		}
		else
		{
			// A failed reopen reverts the box, so its state keeps matching the camera that is
			// actually open; reopenCamera has already gone back to that camera, so the revert does
			// not call this listener again.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(!isChecked);
			checkBox.setOnCheckedChangeListener(this);
		}
		
		checkBox.setEnabled(true);
	}
}
