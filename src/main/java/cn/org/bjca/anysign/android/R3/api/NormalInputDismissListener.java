/*
 * Relays a dialog dismissal to the owner's confirm listener, which is called without a null check
 * and so must be set.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

final class NormalInputDismissListener implements DialogInterface.OnDismissListener{
	
	private SignatureView owner;
	
	NormalInputDismissListener(SignatureView owner){
		this.owner = owner;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.confirmListener.onDismiss();
	}
}
