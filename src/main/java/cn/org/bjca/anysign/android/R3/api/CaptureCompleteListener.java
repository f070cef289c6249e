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
		// Reading and clearing captureReady makes one capture produce at most one message.
		if (!owner.handwritingBoard.captureReady) {
			return;
		}
		owner.handwritingBoard.captureReady = false;
		// Once enough faces exist, further captures only send the completion prompt.
		if (owner.inputField.getCharCount() >= owner.wordCount) {
			Message localMessage2 = owner.handler.obtainMessage();
			localMessage2.what = 4;
			owner.handler.sendMessage(localMessage2);
			return;
		}
		final Bitmap localBmp = owner.getSignatureBitmap();
		Message localMessage1 = owner.handler.obtainMessage();
		localMessage1.what = 1;
		localMessage1.obj = localBmp;
		owner.handler.sendMessage(localMessage1);
	}
}
