/*
 * On a click, builds two keyword-anchored signing rules that use the same keyword and alignment
 * but different numeric parameters. It puts them in one list, wraps that list in a batch signature
 * object and registers the object with the activity's signature API. Errors from construction or
 * registration are only printed, so a failed click adds no batch and shows the user nothing.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.View;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

import java.util.ArrayList;

final class AddBatchSignatureClickListener implements View.OnClickListener {
	private SampleActivity activity;
	AddBatchSignatureClickListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		SignRule signRule1 = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		signRule1.setKWRule(new SignRule.KWRule("客户确认",SignRule.KWRule.SigAlignMethod.to_right_of_keyword,10, 1, 1));
		SignRule signRule2 = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		signRule2.setKWRule(new SignRule.KWRule("客户确认",SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 15, 6, 6));
		ArrayList<SignRule> signRules = new ArrayList<SignRule>();
		signRules.add(signRule1);
		signRules.add(signRule2);
		
		BatchSignatureObj batchSignatureObj;
		// signatureApi is set by CreateSignatureClickListener, so that button must be pressed
		// first; a null API raises a NullPointerException, which the RuntimeException branch below
		// catches.
		try {
			batchSignatureObj = new BatchSignatureObj(25, signRules, "批签签名框", 
					20, 20);
			activity.signatureApi.addBatchSignatureObj(batchSignatureObj);
		} catch (BadFormatException e) {
			e.printStackTrace();
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
