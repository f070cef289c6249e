/*
 * Ends a handwriting capture by posting to the owner view's handler: message 4 when the input
 * field already holds wordCount characters, otherwise message 1 carrying the signature bitmap.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;

final class CaptureCompleteListener implements DoodleView.OnCaptureListener {
	private SignatureView owner;
	
	CaptureCompleteListener(SignatureView view) {
		owner = view;
	}
	@Override
	public final void onCaptureFinished() {
		// captureReady is cleared before any work, so each capture is reported at most once until
		// the board sets the flag again.
		if (!owner.handwritingBoard.captureReady) {
			return;
		}
		owner.handwritingBoard.captureReady = false;
		if (owner.inputField.getCharCount() >= owner.wordCount) {
			Message message = owner.handler.obtainMessage();
			message.what = 4;
			owner.handler.sendMessage(message);
			return;
		}
		final Bitmap bitmap = owner.getSignatureBitmap();
		Message message = owner.handler.obtainMessage();
		message.what = 1;
		message.obj = bitmap;
		owner.handler.sendMessage(message);
	}
}
