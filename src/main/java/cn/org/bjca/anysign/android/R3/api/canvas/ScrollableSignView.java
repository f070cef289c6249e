/*
 * Scrollable renderer that passes its sizing and signature arguments on to BaseSignView, keeps a
 * reference to its owning view, and does nothing on refreshContent.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ScrollableSignView extends BaseSignView {

	private PagedSignView view;

	ScrollableSignView(PagedSignView view, Context context, ViewGroup.LayoutParams layoutParams, ConfigManager config, int margin, SignatureObj signatureObj) {
		super(context, layoutParams, config, margin, signatureObj);
		this.view = view;
	}

	@Override
	public final void refreshContent() {

	}
}
