/*
 * Decodes a camera shot's bytes into a bitmap, stores it on CameraActivity as previewBitmap, and
 * then clears takingPicture.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

final class PictureTakenCallback implements Camera.PictureCallback {
    private CameraActivity activity;

    PictureTakenCallback(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        BitmapFactory.Options option = new BitmapFactory.Options();		
		// inMutable exists only from Honeycomb on; on earlier versions the decoded bitmap stays
		// immutable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) option.inMutable = true;
        Bitmap bitmap =  BitmapFactory.decodeByteArray(data, 0, data.length,option);
        
        activity.previewBitmap = bitmap;
        
        // The preview is shown from here only when applyOrientation returns false.
        if(!activity.applyOrientation()){
            activity.showPreviewPage(bitmap);
        }
		activity.takingPicture = false;
        
    }
}
