/*
 * Extends the recording listener so photo records with face detection enabled are judged by the
 * face detector instead of the parent.
 */
package cn.org.bjca.anysign.plugins;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;

public abstract class FdRecorderStatusListener extends RecordStatusListener {

	@Override
	public boolean onInterceptRecordedData(Object record, Object data, BioType bioType) {
		boolean intercept = false;
		if ((record instanceof PhotoObj) && ((PhotoObj) record).openFaceDetection) {
			// Assumes data is a Bitmap for such records; the result is true when detection returns
			// nonzero, or whenever forceRejectWhenNoFaces is off.
			Bitmap bitmap = (Bitmap) data;
			intercept = (AnySignFaceDetector.doFaceDetect(bitmap) != 0) || !((PhotoObj) record).forceRejectWhenNoFaces;
		} else {
			intercept = super.onInterceptRecordedData(record, data, bioType);
		}
		
		return intercept;
	}

}
