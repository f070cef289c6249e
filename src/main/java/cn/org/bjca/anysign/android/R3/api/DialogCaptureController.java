/*
 * Adapts the camera CaptureController to the signature dialog. Its prepareCapture step is empty,
 * so capture relies on what the base class does.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.camera.CaptureController;

final class DialogCaptureController extends CaptureController {
	DialogCaptureController(SignatureDialog owner, CameraPreview preview_) {
		super(preview_);
	}

	@Override
	public final void prepareCapture() {
	}
	
	private SignatureDialog owner;
}
