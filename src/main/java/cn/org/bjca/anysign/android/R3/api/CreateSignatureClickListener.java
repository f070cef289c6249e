/*
 * Creates the signature API on click and stores it in the activity field that the other sample
 * buttons use; failures are only printed.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.View;

final class CreateSignatureClickListener implements View.OnClickListener {
	private SampleActivity activity;
	CreateSignatureClickListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		try {
			activity.signatureApi = new SignatureAPI(activity, null, "999999");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
