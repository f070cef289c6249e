/*
 * Takes one photo per run while the owning dialog's captureCount stays positive. The dialog is
 * marked as capturing until RepeatCapturedCallback clears the flag, and each run reposts the
 * dialog's captureRunnable on the camera view after captureInterval seconds.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

/**
 * The Class RepeatCaptureRunnable.
 */
final class RepeatCaptureRunnable implements Runnable {

    /**
     * Instantiates a new repeat capture runnable.
     */
    RepeatCaptureRunnable(PermissionCallback permissionCallback, CameraPreview cameraView, SignatureObj.Parameters parameters_) {
        this.permissionCallback = permissionCallback;
        this.cameraView = cameraView;
        this.parameters = parameters_;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
    	// The post-decrement tests the old value. With a count of 3 there are three runs, and the
    	// fourth run leaves -1 and stops rescheduling.
    	if (permissionCallback.owner.captureCount-- > 0) {
	    	permissionCallback.owner.capturing = true;
			permissionCallback.owner.captureController.takePicture(permissionCallback.owner.nextPhotoIndex, null, new RepeatCapturedCallback(this));
			// captureInterval is given in seconds; 2 gives a 2000 ms delay.
			cameraView.postDelayed(permissionCallback.owner.captureRunnable, parameters.captureInterval*1000);
    	}
    }
    
    PermissionCallback permissionCallback;
    private final CameraPreview cameraView;
    private final SignatureObj.Parameters parameters;
}
