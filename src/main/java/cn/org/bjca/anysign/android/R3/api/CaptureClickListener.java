/*
 * Handles the confirm and retake buttons on CameraActivity's photo preview, reading that
 * activity's config, face count and processing flag. Confirm saves the captured photo and finishes
 * unless the photo must be refused. Retake resets the camera and clears takingPicture so another
 * shot can start.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;

final class CaptureClickListener implements View.OnClickListener {
    private CameraActivity activity;
	private final Button confirmButton;
	private final Bitmap photo;
	private final Button retakeButton;

    CaptureClickListener(CameraActivity activity, Button confirmButton, Bitmap photo, Button reCaptureBtn) {
        this.activity = activity;
        this.confirmButton = confirmButton;
        this.photo = photo;
        this.retakeButton = reCaptureBtn;
    }
    
    @Override
    public final void onClick(View v) {
		// 确定
    	if(v.equals(confirmButton)) {
    	    try {
    	        PhotoConfig config = activity.config;
    	        // 开启人脸检测、人脸数为0且设置强制拒绝时，或正在处理时，不让确认
    	        if((config.isOpenFaceDetection() && activity.faceCount == 0 && config.isForceRejectWhenNoFaces()) 
                    || activity.isProcessing) {
                    TextView message = (TextView) new AlertDialog.Builder(activity).setMessage(activity.config.getRejectInform()).setPositiveButton(UiTexts.confirmText, null)
                        .show().findViewById(android.R.id.message);
                    message.setGravity(Gravity.CENTER);
                    return;
                }

                activity.saveAndFinish(photo);
    	    } catch (Exception e) {
    	        e.printStackTrace();
				MatrixTransformHelper.logThrowable(e, true);
    	        // Any exception while saving ends the activity with a fixed error result code and
    	        // a failed callback.
    	        activity.setResult(301000104);
    	        activity.notifyCallback(false);
    	        activity.finish();
    	    }
    	}
		// 重新拍摄
    	else if(v.equals(retakeButton)) {
    		activity.resetCamera();
			activity.takingPicture = false;
    	}
    }
}
