package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.R3.api.canvas.PagedSignView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * The owner argument is never stored, so the owner field stays null; onReset does nothing.
 */
final class MassInputView extends PagedSignView {
	private SignatureView owner;
	
	MassInputView(SignatureView owner,MassInputType paramView,Context paramViewGroup,
    		ViewGroup.LayoutParams parmLayoutParams1, ConfigManager paramConfigManager, 
    		SignatureObj paramCaptureParams, SignController.CaptureParams parmLayoutParams){
		super(paramView, paramViewGroup,parmLayoutParams1,paramConfigManager,
				paramCaptureParams, parmLayoutParams);
	}
	
	@Override
	public final void refreshContent() {
		
	}
}
