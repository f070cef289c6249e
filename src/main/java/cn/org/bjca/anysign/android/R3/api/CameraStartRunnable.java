package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

/**
 * The Class CameraStartRunnable.
 */
final class CameraStartRunnable implements Runnable {

    /**
     * Instantiates a new camera start runnable.
     */
    CameraStartRunnable(SignatureDialog signatureDialog, CameraPreview cameraPreview) {
        // The dialog argument is not kept.
        this.cameraView = cameraPreview;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
    	// Runs on the preview's message queue after it is attached.
    	cameraView.setAutoFocus(true);
    }
    
	private final CameraPreview cameraView;
    private SignatureDialog owner;
}
