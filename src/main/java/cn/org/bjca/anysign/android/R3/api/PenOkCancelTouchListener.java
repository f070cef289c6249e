/*
 * Handles OK and cancel the same way as the two-button listener, and adds a third button that
 * toggles between pen and eraser. Each release of that button flips owner.penSelected and swaps
 * its icon to show the other tool. It calls undo when leaving pen mode and redo when returning to
 * it, so the toggle works on the board's history.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class PenOkCancelTouchListener implements View.OnTouchListener{
	private SignatureView owner;
	
	private final ImageButton okButton;
	
	private final ConfigManager config;
	
	private final ImageButton penButton;
	
	private final ImageButton cancelButton;
	
	PenOkCancelTouchListener(SignatureView owner, ImageButton ok, 
			ConfigManager configManager, ImageButton penBtn, ImageButton cancel){
		this.owner = owner;
		this.okButton = ok;
		this.config = configManager;
		this.penButton = penBtn;
		this.cancelButton = cancel;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (v.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getOKP());
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(config.getOK());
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
		} else if (v.equals(this.penButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The pressed image follows the current mode: the pressed pen while the pen is
				// selected, otherwise the pressed eraser.
				v.setBackgroundDrawable(owner.penSelected ? owner.configManager.getPenP() : owner.configManager.getEraserP());
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Example: starting with penSelected true, one release shows the eraser icon,
				// calls undo and sets the flag false; the next release shows the pen icon, calls
				// redo and sets it true.
				if (owner.penSelected) {
					v.setBackgroundDrawable(owner.configManager.getEraser());
					owner.boardView.undo();
					owner.penSelected = false;
				} else {
					v.setBackgroundDrawable(owner.configManager.getPen());
					owner.boardView.redo();
					owner.penSelected = true;
				}
				return false;
			}
			return true;
		} else if (v.equals(this.cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(this.config.getCancelP());
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(this.config.getCancel());
				owner.dismissAndRelease();
				// The confirm listener is optional, and the thumbnail is fetched before onCancel
				// only when a bitmap buffer exists.
				if (owner.confirmListener != null) {
					if(this.config.getBitmapBuffer() != null)
						owner.boardView.getThumbnail();
					owner.confirmListener.onCancel();

				}
			}
			return true;
		}
		return false;
	}
}
