/*
 * Clears the owner view's handwriting board whenever the attached view is clicked.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.View;

final class ClearClickListener implements View.OnClickListener{
	private SignatureView owner;

	ClearClickListener(SignatureView owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.handwritingBoard.clear();
		
	}

}
