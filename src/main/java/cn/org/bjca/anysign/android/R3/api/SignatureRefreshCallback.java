/*
 * Lets the input field report text changes to its owner view, which then recomputes its current
 * character.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.canvas.InputEditText;

final class SignatureRefreshCallback implements
InputEditText.ChangeListener {
	private SignatureView owner;
	
	SignatureRefreshCallback(SignatureView owner){
		this.owner = owner;
	}

	@Override
	public final void onChanged() {
		owner.updateCurrentChar();
	}
}
