/*
 * Handles the OK, cancel and delete buttons of the word-by-word input dialog by touch, showing
 * pressed drawables on down and acting on up. OK confirms only when the field has text, the view
 * is not finished, the board is idle and at least wordCount characters are present; too few
 * characters posts message 5 instead. Delete removes text from the field and clears the board when
 * something was removed.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ThreeButtonTouchListener implements View.OnTouchListener {

	private SignatureView owner;

	private final ImageButton okButton;
	private final ImageButton cancelButton;
	private final ImageButton deleteButton;

	ThreeButtonTouchListener(SignatureView owner, ImageButton okBtn,
			ImageButton cancelBtn, ImageButton deleteBtn) {
		this.owner = owner;
		this.okButton = okBtn;
		this.cancelButton = cancelBtn;
		this.deleteButton = deleteBtn;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (v.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(owner.configManager.getOKP());
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(owner.configManager.getOK());
				// An empty field, an already finished view or a busy board makes OK only restore
				// its image.
				if ((owner.inputField.length() == 0) || (owner.finished)
						|| (owner.handwritingBoard.busy)) {
					return false;
				}
				// Example: with wordCount 3 and two characters entered, message 5 shows the
				// finish-input prompt and the dialog stays open.
				if (owner.inputField.getCharCount() < owner.wordCount) {
					Message message = owner.handler.obtainMessage();
					message.what = 5;
					owner.handler.sendMessage(message);
					return false;
				}

				owner.finished = true;
				if (owner.confirmListener != null) {
					owner.confirmListener.onConfirm();
				}
				owner.dismissAndRelease();
				return false;
			}
			return true;
		}

		if (v.equals(cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(owner.configManager.getCancelP());
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(owner.configManager.getCancel());
				// While the board is busy, cancel does nothing beyond restoring its image.
				if (owner.handwritingBoard.busy) {
					return true;
				}
				// Cancel dismisses first, then calls onCancel; onDismiss comes from the dialog's dismiss listener.
				owner.dismissAndRelease();
				if (owner.confirmListener != null) {
					owner.confirmListener.onCancel();
				}
			}
			return true;
		}

		if (!v.equals(deleteButton)) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(owner.configManager.getDeleteP());
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(owner.configManager.getDelete());

			boolean flag = false;

			// 光标位于末尾
			if(owner.inputField.getSelectionStart() == owner.inputField.length()){
				flag = owner.inputField.deleteText();
			}else{
				flag = owner.inputField.deleteText();
			}
			// The board is cleared only when deleteText reports that something was removed.
			if (flag) {
				owner.handwritingBoard.clear();
			};
			return false;
		}
		return true;
	}
}
