/*
 * Passes dialog events to the signature API's two optional listeners, buffer and result, calling
 * the buffer listener first. On confirm it scales the captured signature and records the image
 * size and encoding on the current signature object. It then asks the API to save its buffer and
 * reports the bitmap and, when recorded, the stroke track. Successful confirm and dismiss both
 * reset singleDialog and inputActive.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;

final class SignatureConfirmListener implements OnConfirmListener {
	private SignatureAPI signatureApi;

	SignatureConfirmListener(SignatureAPI api) {
		this.signatureApi = api;
	}

	@Override
	public final void onCancel() {
		final int cid = signatureApi.signatureObj.Cid;
		if (signatureApi.bufferListener != null)
			signatureApi.bufferListener.onDialogCancel(cid);
		if (signatureApi.resultListener != null)
			signatureApi.resultListener.onDialogCancel(cid);
	}

	@Override
	public final void onConfirm() {
		// A confirm with no open dialog is ignored.
		if (signatureApi.singleDialog == null) {
			return;
		}
		SignatureObj currentSignature = signatureApi.signatureObj;
		float dpToPixalRatio = signatureApi.configManager.getDpToPixalRatio();
		try {
			final Bitmap listenerBitmap;

			// Below a ratio of 2.9, the stored signature is scaled by SIG_SCALE_RATIO and
			// listeners get a separate scale-1.0 bitmap. At 2.9 or more, both use scale 1.0 and
			// the listener bitmap is a mutable copy of the stored one.
			if (dpToPixalRatio < 2.9f) {
				currentSignature.signature = signatureApi.singleDialog
						.scaleSignature(AnySignBuild.SIG_SCALE_RATIO);
				listenerBitmap = signatureApi.singleDialog.scaleSignature(1.0f);
			} else {
				currentSignature.signature = signatureApi.singleDialog
						.scaleSignature(1.0f);
				listenerBitmap = currentSignature.signature.copy(
						Bitmap.Config.ARGB_8888, true);
			}

			// Both sizes come from the listener bitmap, so below the 2.9 ratio they describe the
			// scale-1.0 image, not the stored one.
			currentSignature.SignRule.applyImageSize(signatureApi.configManager,
					listenerBitmap.getWidth(), listenerBitmap.getHeight());

			currentSignature.ImageSize.set(signatureApi.configManager,
					listenerBitmap.getWidth(), listenerBitmap.getHeight());
			currentSignature.encodeSignatureImage();

			this.signatureApi.notifyBufferSave();

			if (signatureApi.bufferListener != null) {
				signatureApi.bufferListener.onSignatureResult(
						currentSignature.Cid, listenerBitmap);
				// The track is reported only when recording is enabled and every link down to the
				// script data is non-null.
				if ((currentSignature.enableSignatureRecording)
						&& (currentSignature.Points != null)
						&& (currentSignature.Points.CertOID != null)
						&& (currentSignature.Points.CertOID.BioFeature != null)
						&& (currentSignature.Points.CertOID.BioFeature.Script != null)
						&& (currentSignature.Points.CertOID.BioFeature.Script.Data != null)) {
					signatureApi.bufferListener.onSignTrack(
							currentSignature.Cid,
							currentSignature.pointStrackString);
				}
			}

			if (signatureApi.resultListener != null) {
				signatureApi.resultListener.onSignatureResult(
						currentSignature.Cid, listenerBitmap);
				if ((currentSignature.enableSignatureRecording)
						&& (currentSignature.Points != null)
						&& (currentSignature.Points.CertOID != null)
						&& (currentSignature.Points.CertOID.BioFeature != null)
						&& (currentSignature.Points.CertOID.BioFeature.Script != null)
						&& (currentSignature.Points.CertOID.BioFeature.Script.Data != null)) {
					signatureApi.resultListener.onSignTrack(
							currentSignature.Cid,
							currentSignature.pointStrackString);
				}
			}
			// Clearing the track string after reporting keeps a later confirm from sending it
			// again.
			currentSignature.pointStrackString = null;
			this.signatureApi.singleDialog = null;
			this.signatureApi.inputActive = false;
		} catch (Throwable t) {
			String message = t.getMessage();
			if (message != null)
				MatrixTransformHelper.logError(message);
			if (((t instanceof OutOfMemoryError))
					&& (signatureApi.bufferListener != null))
				signatureApi.bufferListener.onLowMemory();
			if (signatureApi.resultListener != null)
				signatureApi.resultListener.onLowMemory();
		}
	}

	@Override
	public final void onDismiss() {
		final int cid = signatureApi.signatureObj.Cid;
		signatureApi.singleDialog = null;
		signatureApi.inputActive = false;
		if (signatureApi.bufferListener != null)
			signatureApi.bufferListener.onDialogDismiss(cid);
		if (signatureApi.resultListener != null)
			signatureApi.resultListener.onDialogDismiss(cid);
	}
}
