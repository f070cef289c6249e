/*
 * Checks a captured bitmap as a background task. It records whether the shared focus-state
 * listener rejects the image, then optionally counts faces with the platform face detector.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import cn.org.bjca.anysign.android.R3.api.canvas.BackgroundTask;
import cn.org.bjca.anysign.android.R3.api.camera.CallbackHolder;
import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;

final class FaceDetectTask extends BackgroundTask
{
	private CameraActivity cameraActivity;
	private final Bitmap bitmap;

	
	FaceDetectTask(CameraActivity cameraActivity, Context context, String message, Bitmap bitmap)
	{
		super(context, message);
		this.cameraActivity = cameraActivity;
		this.bitmap = bitmap;
	}


	private String detectFaces()
	{
		final FocusStateListener listener = CallbackHolder.getInstance().getListener();
		if(listener != null)
		{
			// isProcessing becomes true when the listener does not accept the bitmap; with no
			// listener it keeps its previous value.
			cameraActivity.isProcessing = !listener.accepts(bitmap);
		}
		
		if(cameraActivity.config.isOpenFaceDetection() && AnySignBuild.useSysBuiltInFaceDetecion)
		{
			// The platform FaceDetector accepts only RGB_565 bitmaps, so it searches a converted
			// copy instead of the original.
			final Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, true);
			// faceCount is used as the maximum face count here, and is then overwritten with the
			// number of faces found.
			final FaceDetector.Face[] faces = new FaceDetector.Face[cameraActivity.faceCount];
			final FaceDetector faceDetector = new FaceDetector(copy.getWidth(), copy.getHeight(), cameraActivity.faceCount);
			cameraActivity.faceCount = faceDetector.findFaces(copy, faces);
		}
		
		return null;
	}


	@Override
	protected final Object doInBackground(Object... params)
	{
		return detectFaces();
	}
}
