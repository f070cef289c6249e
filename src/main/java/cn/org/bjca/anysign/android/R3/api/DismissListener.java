package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

/**
 * Forwards the dismissal of a dialog to the owner's confirm listener.
 */
final class DismissListener implements DialogInterface.OnDismissListener {
	
	DismissListener(SignatureView signatureView) {
		this.owner = signatureView;
	}

	/**
	 * There is no null check here, so a confirm listener must be set before the dialog can be
	 * dismissed.
	 */
	public final void onDismiss(DialogInterface dialog) {
		owner.confirmListener.onDismiss();
	}
	
	private SignatureView owner;
}
