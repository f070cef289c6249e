package cn.org.bjca.anysign.android.R3.api;

/**
 * The Class CaptureRunnable.
 */
final class CaptureRunnable implements Runnable {

    /**
     * Instantiates a new capture runnable.
     */
    CaptureRunnable(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
    	// The capturing flag is set before the request; CapturedCallback clears it.
    	permissionCallback.owner.capturing = true;
		// This uses the owner's current nextPhotoIndex and passes no shutter callback.
		permissionCallback.owner.captureController.takePicture(permissionCallback.owner.nextPhotoIndex, null, new CapturedCallback(this));
    }
    
    PermissionCallback permissionCallback;
}
