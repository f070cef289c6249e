/*
 * Drives a signing dialog's OK and cancel image buttons by touch: a press shows the pressed
 * drawable from the config, and a release restores the normal drawable and then acts. Releasing OK
 * confirms only when the board holds a signature: it marks the owner finished, takes the
 * thumbnail, calls onConfirm and then dismisses. Releasing cancel dismisses first and then calls
 * onCancel.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class OkCancelTouchListener implements View.OnTouchListener {
	private SignatureView owner;
	
	private final ImageButton okButton;
	
	private final ConfigManager config;
	
	private final ImageButton cancelButton;
	
	OkCancelTouchListener(SignatureView view,ImageButton ok,
			ConfigManager configManager,ImageButton cancel) {
		this.owner = view;
		this.okButton = ok;
		this.config = configManager;
		this.cancelButton = cancel;
		
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (v.equals(this.okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(this.config.getOKP());
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(this.config.getOK());
				// With an unsigned board, releasing OK only restores the drawable and the dialog
				// stays open.
				if (owner.boardView.isSigned()) {
					owner.finished = true;
					owner.boardView.getThumbnail();
					if (owner.confirmListener != null) {
						owner.confirmListener.onConfirm();
					}

					owner.dismissAndRelease();
				}
				return false;
			}
			return true;
		} else if (v.equals(this.cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(this.config.getCancelP());
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(this.config.getCancel());
				owner.dismissAndRelease();
				if (owner.confirmListener != null) {
					// The thumbnail is taken before onCancel only when a bitmap buffer is
					// configured.
					if(this.config.getBitmapBuffer()!= null)
						owner.boardView.getThumbnail();
					owner.confirmListener.onCancel();
				}
			}
			return true;
		}

		// Touches on any other view are not consumed.
		return false;
	}
}
