/*
 * Applies, on the handler's thread, the numbered messages posted by a SignatureView's capture and
 * touch callbacks. Code 1 turns a captured bitmap into a four-character face span and appends or
 * inserts it in the input field. Code 2 refreshes the span images around a position, codes 3 and 4
 * clear the board with a prompt, and code 5 only prompts.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.canvas.FaceSpan;

/**
 * 描述：消息传递类
 *
 */
final class SignatureMessageHandler extends Handler {

	private SignatureView owner;

	SignatureMessageHandler(SignatureView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			final FaceSpan faceSpan = new FaceSpan(owner.context,
					(Bitmap) msg.obj);
			final SpannableString placeholder = new SpannableString(
					"face");
			final int cursor = owner.inputField.getAlignedCursor();
			final int selectionStart = this.owner.inputField.getSelectionStart();
			final Editable editable = this.owner.inputField.getEditableText();
			// Each handwritten word takes four characters, so a cursor at 8 gives word index 2;
			// reaching wordCount minus one shows the completion prompt.
			final int wordIndex = cursor / 4;
			if (wordIndex == owner.wordCount - 1) {
				owner.promptView.setText("输入完成！");
			}
			// A selection outside the text appends the face at the end. Otherwise, every existing
			// face at or after the new index moves up one, so the indices stay in text order.
			if ((selectionStart < 0) || (selectionStart >= owner.inputField.length())) {
				faceSpan.index = wordIndex;
				// The span covers all four characters.
				placeholder.setSpan(faceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				owner.inputField.appendText(placeholder);
			} else {
				faceSpan.index = wordIndex;
				final FaceSpan[] spans = editable
						.getSpans(0, editable.length(), FaceSpan.class);
				// The spans come in insertion order, so each face's own index is compared.
				for (int i = 0; i < spans.length; ++i)
					if (spans[i].index >= faceSpan.index)
						++spans[i].index;
				placeholder.setSpan(faceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				owner.inputField.insertText(cursor, placeholder);
				this.owner.updateCurrentChar();
			}
			// The board is refreshed after either path so it is ready for the next word.
			owner.handwritingBoard.refresh();
			break;
		case 2:
			// msg.obj must be an Integer character position. Position 8 gives index 2, so with
			// three spans this updates spans 1 and 2.
			final int position = ((Integer) msg.obj).intValue();
			final Editable text = owner.inputField.getEditableText();
			final FaceSpan[] faceSpans = text
					.getSpans(0, text.length(), FaceSpan.class);

			// Index 0 has only a following span, index == length has only a preceding span, and
			// others have both.
			final int index = position / 4;
			// Nothing is updated while the field holds no faces.
			if (faceSpans.length != 0) {
				if (index == 0) {
					this.owner.updateSpanImages(null,
							faceSpans[0]);
				} else if (index == faceSpans.length) {
					this.owner.updateSpanImages(
							faceSpans[(index - 1)], null);
				} else {
					this.owner.updateSpanImages(
							faceSpans[(index - 1)], faceSpans[index]);
				}
			}
			break;
		case 3:
			owner.handwritingBoard.clear();
			Toast.makeText(owner.context, "请在输入框内输入", Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(owner.context, "您已输入完毕", Toast.LENGTH_LONG).show();

			owner.handwritingBoard.clear();
			owner.textView.setText("");
			break;
		case 5:
			Toast.makeText(owner.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
		}
		super.handleMessage(msg);
	}
}
