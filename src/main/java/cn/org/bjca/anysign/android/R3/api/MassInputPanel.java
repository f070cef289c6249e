/*
 * A paged signing view that passes every constructor argument except the owner straight to
 * PagedSignView. refreshContent is overridden with an empty body, so a refresh request does
 * nothing for this panel.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.R3.api.canvas.PagedSignView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class MassInputPanel extends PagedSignView {

	private SignatureView owner;
	MassInputPanel(SignatureView owner, MassInputType type, Context context,
    		ViewGroup.LayoutParams layoutParams, ConfigManager config, 
    		SignatureObj signatureObj, SignController.CaptureParams captureParams){
		super(type, context,layoutParams,config,
				signatureObj, captureParams);
	}
	
	@Override
	public final void refreshContent() {
		
	}

}
