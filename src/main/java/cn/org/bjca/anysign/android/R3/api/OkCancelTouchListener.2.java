package cn.org.bjca.anysign.android.R3.api;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * The Class OkCancelTouchListener.
 */
final class OkCancelTouchListener implements View.OnTouchListener {
	private SignatureView owner;
	
	/**
	 * The listener is built with the same view, buttons and config it uses for every touch, so one
	 * instance can serve both buttons.
	 */
	OkCancelTouchListener(SignatureView signatureView, ImageButton okBtn, ConfigManager configMgr, ImageButton cancelBtn) {
		this.owner = signatureView;
		this.okButton = okBtn;
		this.config = configMgr;
		this.cancelButton = cancelBtn;
	}
	
	public final boolean onTouch(View v, MotionEvent event) {

		// Down shows the pressed image, up restores the normal one and acts. Other actions on
		// either button are consumed; touches on any other view are not.
		if (v.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getOKP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(config.getOK());
				
				// The signature is taken, the preview is reset and the listener notified only when
				// leavePreview() returns true.
				if (owner.previewHandler.leavePreview()) {
					owner.take(true);
					owner.previewHandler.reset();
					
					if (owner.confirmListener != null) {
						owner.confirmListener.onConfirm();
					}
					
					owner.vaildate();
				}
				// Returning false after up leaves the event to the view's own handling.
				return false;
			} else {
				return true;
			}
		} else if (v.equals(cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getCancelP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(config.getCancel());
				owner.vaildate();
				if (owner.confirmListener != null) {
					// The preview is reset only when a bitmap buffer exists. onCancel and
					// onDismiss fire only when a confirm listener is set.
					if (config.getBitmapBuffer() != null) {
						owner.previewHandler.reset();
					}
					
					owner.confirmListener.onCancel();
					owner.confirmListener.onDismiss();
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
		return true;
	}
	
	private final ImageButton okButton;
	private final ImageButton cancelButton;
	private final ConfigManager config;
	
}
