package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
	public final void handleMessage(final Message paramMessage)
	{
		if (paramMessage == null) {
			return;
		}
		// Codes: 1 adds a captured face, 2 updates spans around a text position, 3 to 5 show
		// prompts.
		switch (paramMessage.what) {
		case 1:
			final FaceSpan localFaceSpan = new FaceSpan(owner.context,
					(Bitmap) paramMessage.obj);
			final SpannableString localSpannableString = new SpannableString(
					"face");
			final int i = owner.inputField.getAlignedCursor();
			final int j = this.owner.inputField.getSelectionStart();
			final Editable localEditable4 = this.owner.inputField.getEditableText();
			// Each face takes 4 characters ("face"), so a position of 8 maps to face index 2.
			final int k = i / 4;
			if (k == owner.wordCount - 1) {
				owner.promptView.setText("输入完成！");
			}
			// A cursor outside the text appends; otherwise later spans shift their index by one
			// before the insert.
			if ((j < 0) || (j >= owner.inputField.length())) {
				localFaceSpan.index = k;
				// Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers all four characters.
				localSpannableString.setSpan(localFaceSpan, 0, 4, 33);

				owner.inputField.appendText(localSpannableString);
			} else {
				localFaceSpan.index = k;
				final FaceSpan[] arrayOfImageSpan4 = (FaceSpan[]) localEditable4
						.getSpans(0, localEditable4.length(), FaceSpan.class);
				// The spans come in insertion order, so each face's own index is compared.
				for (int i11 = 0; i11 < arrayOfImageSpan4.length; ++i11)
					if (arrayOfImageSpan4[i11].index >= localFaceSpan.index)
						++arrayOfImageSpan4[i11].index;
				localSpannableString.setSpan(localFaceSpan, 0, 4, 33);

				owner.inputField.insertText(i, localSpannableString);
				this.owner.updateCurrentChar();
			}
			owner.handwritingBoard.refresh();
			break;
		case 2:
			final int i1 = ((Integer) paramMessage.obj).intValue();
			final Editable localEditable5 = owner.inputField.getEditableText();
			final FaceSpan[] arrayOfImageSpan5 = (FaceSpan[]) localEditable5
					.getSpans(0, localEditable5.length(), FaceSpan.class);

			// i2 == 0 has only a following span, i2 == length has only a preceding span, and
			// others have both.
			final int i2 = i1 / 4;
			if (arrayOfImageSpan5.length != 0) {
				if (i2 == 0) {
					this.owner.updateSpanImages(null,
							arrayOfImageSpan5[0]);
				} else if (i2 == arrayOfImageSpan5.length) {
					this.owner.updateSpanImages(
							arrayOfImageSpan5[(i2 - 1)], null);
				} else {
					this.owner.updateSpanImages(
							arrayOfImageSpan5[(i2 - 1)], arrayOfImageSpan5[i2]);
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
		super.handleMessage(paramMessage);
	}
}
