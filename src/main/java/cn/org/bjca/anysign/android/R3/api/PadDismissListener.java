package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

/**
 * Throws NullPointerException if confirmListener is null.
 */
final class PadDismissListener implements DialogInterface.OnDismissListener{
	private SignatureView owner;

	PadDismissListener(SignatureView owner){
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface paramDialogInterface) {
		owner.confirmListener.onDismiss();
	}
}
