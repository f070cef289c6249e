package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;

/**
 * Camera callback of the signature dialog; cancels the dialog when the camera reports a failure.
 */
final class PermissionCallback implements FocusStateListener {
	
    /** The owning dialog. */
    final SignatureDialog owner;
    private final SignatureObj.Parameters parameters;
    private final SignatureObj signatureObj;

    /**
     * Instantiates a new permission callback.
     *
     * @param dialog
     *            the owning dialog
     */
    PermissionCallback(SignatureDialog dialog, SignatureObj.Parameters parameters, SignatureObj signatureObj) {
        this.owner = dialog;
		this.parameters = parameters;
		this.signatureObj = signatureObj;
    }
    
	/**
	 * This callback never matches another object.
	 */
	public boolean accepts(Object other) {
		return false;
	}

	/**
	 * A failed focus result reports permission denied for this signature's Cid, then cancels the
	 * dialog. cancel() notifies onCancel.
	 */
	public void onFocusResult(boolean focused) {
		if (!focused) {
			if (owner.recordStatusListener != null) {
				owner.recordStatusListener.onPermissionDenied(signatureObj.Cid);
			}
    		owner.cancel();
		}
	}

	public void onFocusStateChanged(boolean focused) {}

}
