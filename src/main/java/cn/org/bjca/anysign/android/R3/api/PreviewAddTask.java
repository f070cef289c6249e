/*
 * Adds a face-detection overlay centered over the camera preview and links the two both ways. The
 * overlay gets the preview as its camera holder, and the preview reports faces to the overlay.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.camera.FaceDetectView;

final class PreviewAddTask implements Runnable
{
	private CameraActivity activity;

	private final Activity context;
	
	private final CameraPreview preview;

	private final RelativeLayout container;

	
	PreviewAddTask(CameraActivity activity, CameraPreview preview, Activity context, RelativeLayout container)
	{
		this.preview = preview;
		this.context = context;
		this.container = container;
	}
	
	
	@Override
	public final void run()
	{
		// The size is read from the preview's measured dimensions when this runs, so an unmeasured
		// preview gives the overlay a zero size.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(preview.getMeasuredWidth(), preview.getMeasuredHeight());
		// The overlay is centered over the preview.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		final FaceDetectView faceDetectView = new FaceDetectView(context);
		faceDetectView.setCameraHolder(preview);
		preview.setFaceListener(faceDetectView);
		container.addView(faceDetectView, params);
	}
}
