/*
 * Writes a bitmap as a JPEG at quality 100 to the activity's output path. It then clears the
 * activity's takingPicture flag and reports success or failure through the shared focus-state
 * listener.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.camera.CallbackHolder;
import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;

import java.io.File;
import java.io.FileOutputStream;

final class BitmapSaveTask implements Runnable
{
	private CameraActivity activity;

	private final Bitmap bitmap;
	

	BitmapSaveTask(CameraActivity activity, Bitmap bitmap)
	{
		this.activity = activity;
		this.bitmap = bitmap;
	}

	
	@Override
	public final void run()
	{
		try
		{  
			FileOutputStream fos = null;
			final File file = new File(activity.outputPath);
			// createNewFile leaves an existing file in place, and the FileOutputStream then
			// truncates it, so a previous picture at the same path is overwritten.
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			activity.takingPicture = false;
			final FocusStateListener listener = CallbackHolder.getInstance().getListener();
			if(listener != null)
			{
				listener.onFocusStateChanged(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			final FocusStateListener listener = CallbackHolder.getInstance().getListener();
			if(listener != null)
			{
				listener.onFocusStateChanged(false);
			}
		}
	}
}
