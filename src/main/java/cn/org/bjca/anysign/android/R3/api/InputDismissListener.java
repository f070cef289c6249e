/*
 * Forwards a dialog dismissal to the owner view's confirm listener, which is called without a null
 * check, so it must be set before dismissal.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

final class InputDismissListener implements DialogInterface.OnDismissListener{
	private SignatureView owner;
	
	InputDismissListener(SignatureView owner){
		this.owner = owner;
	}
	@Override
	public final void onDismiss(DialogInterface paramDialogInterface) {
		owner.confirmListener.onDismiss();
	}
}
