package cn.org.bjca.anysign.android.R3.api;

import android.content.DialogInterface;

/**
 * Throws NullPointerException if confirmListener is null.
 */
final class DialogDismissListener2 implements DialogInterface.OnDismissListener{
	
	private SignatureView owner;
	
	DialogDismissListener2(SignatureView owner){
		this.owner = owner;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.confirmListener.onDismiss();
	}
}
