/*
 * Passes orientation changes to the activity only while it is previewing, rotating its views and
 * then storing the new orientation; changes at other times are dropped.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.OrientationDetector;

final class ZoomChangeListener implements OrientationDetector.OrientationListener
{
	private CameraActivity activity;

	
	ZoomChangeListener(CameraActivity activity)
	{
		this.activity = activity;
	}
	

	@Override
	public final void onOrientationChanged(int orientation)
	{
		if(activity.isPreviewing)
		{
			activity.rotateViews(orientation);
			activity.orientation = orientation;
		}
	}
}
