/*
 * Wraps the face detector in GraphicUtil: init loads a cascade file either from a raw resource or
 * a given path, doFaceDetect runs detection on a bitmap, and release frees the detector, which
 * finalize also calls.
 */
package cn.org.bjca.anysign.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AnySignFaceDetector {
	
	public static boolean init(Context context, int cascadeId) {
		if (context == null) return false;
		
		try {
			InputStream is = context.getResources().openRawResource(cascadeId);
			File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
			File cascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");

			// Copy the cascade resource to a file only if it is not there yet
			if (!cascadeFile.exists()) {
				FileOutputStream os = new FileOutputStream(cascadeFile);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}

			// Reached both after a fresh copy and when the file already existed; a null context or
			// any exception gives false instead.
			boolean opened = GraphicUtil.openFaceDetector(cascadeFile.getAbsolutePath());
			
			return opened;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean init(String cascadePath) {
		return GraphicUtil.openFaceDetector(cascadePath);
	}
	
	public static int doFaceDetect(Bitmap bitmap) {
		// Passes room for five face rectangles and a 0.2 parameter; the rectangles are not read
		// back, only the int result is returned.
		Rect[] faceRects = new Rect[5];
		return GraphicUtil.doFaceDetect(bitmap, faceRects, 0.2F);
	}
	
	public static boolean release() {
		return GraphicUtil.releaseFaceDetector();
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
