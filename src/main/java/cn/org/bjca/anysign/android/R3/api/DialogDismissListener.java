/*
 * Passes a dialog's dismiss event on to the SignatureDialog given at construction, whatever dialog
 * sent it.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

// dismiss 监听器，callback
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	private SignatureDialog dialog;
	DialogDismissListener(SignatureDialog dialog) {
		this.dialog = dialog;
	}
 
	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.dialog.dismiss();
	}
}
