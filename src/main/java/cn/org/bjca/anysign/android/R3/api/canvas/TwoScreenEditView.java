/*
 * Builds a vertical layout with a text editor above two square drawing pads. Each finished pad
 * drawing is cropped, scaled and inserted into the editor as a face span. Record events from the
 * pads drive the state machine in onLeftRecordToggled and onRightRecordToggled, which queue insert
 * and clear messages on a static handler, so span edits and pad clears happen on that handler's
 * thread. getSignatureImage tiles the faces into one bitmap in index order, with options.scale
 * faces per row and each face scaled to options.top pixels high.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import java.lang.ref.WeakReference;

public final class TwoScreenEditView extends LinearLayout implements SignController, SignLifecycle {

	/**
	 * Active pad: a record event on the active pad emits its drawing and returns to idle; an event
	 * on the other pad emits the active pad first and then switches.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LEFT = 1;
	private static final int STATE_RIGHT = 2;

	private static final int MSG_INSERT_FACE = 1;
	private static final int MSG_CLEAR_LEFT = 2;
	private static final int MSG_CLEAR_RIGHT = 3;

	/**
	 * Length of the "face" text that each span covers, so a character offset divided by this gives
	 * a face index.
	 */
	private static final int FACE_SPAN_LENGTH = 4;
	private static final int MAX_ROW_SIZE = 8;

	private int state = STATE_IDLE;

	private int recorderWidth;
	private int recorderHeight;

	private Context context;
	private DoodleView leftRecorder;
	private DoodleView rightRecorder;
	private InputEditText editor;
	private SignController.CaptureParams options;
	private ViewGroup.LayoutParams layoutParams;
	private ConfigManager configManager;
	private String placeholder;
	/**
	 * Static, so each new instance replaces it in initLayout, and the static send methods post to
	 * whichever handler was created last.
	 */
	private static Handler messageHandler;
	private int pendingWidth, pendingHeight;

	private TwoScreenEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoScreenEditView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager,
			String placeholder, SignController.CaptureParams options) throws Throwable {
		super(context);
		this.layoutParams = layoutParams;
		this.context = context;
		this.configManager = configManager;
		// Values of 0 or less, and values above 99, become 99; getSignatureImage later divides by
		// this value as faces per row, so it must not be 0.
		if (options.scale <= 0 || options.scale > 99)
			options.scale = 99;
		this.options = options;
		initLayout();
	}

	private void initLayout() throws Throwable {
		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.VERTICAL);
		// 计算双屏签名边框背景图片所占用的高度资源
		final Drawable bg = configManager.getTwoScreenEditBg();
		int bgHeight = 0;
		final Rect padding = new Rect();
		if (bg instanceof NinePatchDrawable) {
			((NinePatchDrawable) bg).getPadding(padding);
			// Only nine-patch backgrounds reserve height; their top and bottom padding is removed
			// before the 2/5 and 3/5 split.
			bgHeight = padding.top + padding.bottom;
		}
		// 画板区域占可用高度的2/5
		final int doodleHeight = ((layoutParams.height - bgHeight) << 1) / 5;
		// Pads are square, limited to half of the layout width less the 20 px gap when two pads of
		// the full height do not fit side by side.
		if (layoutParams.width >= (doodleHeight << 1) + 20) {
			// Example: a 900x1000 layout with no padding gives doodleHeight 400; 900 >= 820, so
			// each pad is 400x400 and the editor gets 600 px.
			recorderWidth = recorderHeight = doodleHeight;// 宽高相等
		} else {
			// Example: a 700 px wide layout gives pads of (700 - 20) >> 1 = 340 px, which fit
			// beside the 20 px gap.
			recorderWidth = recorderHeight = (layoutParams.width - 20) >> 1;// 取布局宽度的一半
		}
		leftRecorder = new DoodleView(context, configManager, recorderWidth, recorderHeight, false, 1, true,
				false);
		leftRecorder.setBackgroundDrawable(configManager.getTwoScreenDoodleFrame());
		rightRecorder = new DoodleView(context, configManager, recorderWidth, recorderHeight, false, 1, true,
				false);
		rightRecorder.setBackgroundDrawable(configManager.getTwoScreenDoodleFrame());
		// 两个画板之间的间隔区域
		final LinearLayout draBetween = new LinearLayout(context);
		draBetween.setLayoutParams(new LinearLayout.LayoutParams(20, ViewGroup.LayoutParams.MATCH_PARENT));

		// 整个画板（包含左右两个画板和中间间隔区域）区域
		final RelativeLayout draAll = new RelativeLayout(context);
		// The pad row keeps doodleHeight even when narrower pads are chosen, and the centred inner
		// row leaves the rest empty.
		draAll.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, doodleHeight));
		// 画板区域
		final LinearLayout draLayout = new LinearLayout(context);

		final RelativeLayout.LayoutParams draLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		draLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); //让画板区域整个区域在中间

		draLayout.setLayoutParams(draLayoutParams);
		draLayout.setOrientation(LinearLayout.HORIZONTAL);
		draLayout.addView(leftRecorder);
		draLayout.addView(draBetween);
		draLayout.addView(rightRecorder);

		draAll.addView(draLayout);
		leftRecorder.setRecordListener(new LeftRecordListener(this));
		rightRecorder.setRecordListener(new RightRecordListener(this));

		leftRecorder.setOnTouchListener(new LeftPadTouchListener(this));
		rightRecorder.setOnTouchListener(new RightPadTouchListener(this));

		editor = new InputEditText(context);
		editor.setBackgroundDrawable(bg);

		editor.setTextSize(editor.getTextSize() + 23);
		editor.setHorizontallyScrolling(false);
		final LayoutParams editorParams = new LayoutParams(
				layoutParams.width,
				((layoutParams.height - bgHeight)) * 3 / 5);
		editor.setLayoutParams(editorParams);
		// 设置每行可容纳的字符数
		editor.setGroupSize((int) ((editorParams.width + 8) / (editor.getTextSize() + 8)));
		// The no-argument Handler constructor binds to the looper of the thread building this
		// view. For the group size above, a 900 px editor with 52 px text gives (900 + 8) / (52 +
		// 8) = 15 characters.
		messageHandler = new MessageHandler(this);
		addView(editor);
		addView(draAll);
	}

	/**
	 * Holds the view weakly, so queued messages do not keep a discarded view alive; a message is
	 * dropped once the view is gone.
	 */
	static final class MessageHandler extends Handler {

		private WeakReference<TwoScreenEditView> ownerRef;

		MessageHandler(TwoScreenEditView owner) {
			this.ownerRef = new WeakReference<TwoScreenEditView>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg != null) {
				TwoScreenEditView view = null;
				switch (msg.what) {
				case MSG_INSERT_FACE:
					view = ownerRef.get();
					// An empty pad gives no crop, and no face is inserted for it.
					if (view != null && msg.obj != null)
						view.insertFace((Bitmap) msg.obj);
					break;
				case MSG_CLEAR_LEFT:
					view = ownerRef.get();
					if (view != null) {
						view.clearLeftRecorder();
					}
					break;
				case MSG_CLEAR_RIGHT:
					view = ownerRef.get();
					if (view != null) {
						view.clearRightRecorder();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Wraps the bitmap in a four-character span and sets its face index to getAlignedCursor() / 4,
	 * so an aligned cursor of 12 gives index 3. With no selection, or the cursor at the end of the
	 * text, the span is appended; otherwise it is inserted at the aligned cursor.
	 */
	private void insertFace(Bitmap bitmap) {
		final InputEditText editor = this.editor;
		final FaceSpan span = new FaceSpan(context, bitmap);
		final SpannableString ss = new SpannableString("face");
		int editLength = editor.getAlignedCursor();
		int index = editor.getSelectionStart();
		Editable et = editor.getEditableText();
		if (index < 0 || index >= editor.length()) {
			span.index = editLength / FACE_SPAN_LENGTH;
			ss.setSpan(span, 0, FACE_SPAN_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editor.appendText(ss); // 追加至最后一个字符之后
		} else {
			// 在指针处插入一个跨度
			span.index = editLength / FACE_SPAN_LENGTH;
			FaceSpan[] arrays = et.getSpans(0, et.length(), FaceSpan.class);
			// Faces at or after the new index are shifted up by one to keep the order unique; the
			// spans come in insertion order, so each face's own index is compared.
			for (int i = 0; i < arrays.length; i++) {
				// Example: with faces 0,1,2,3 and a new face at 2, faces 0 and 1 stay, the old 2
				// and 3 become 3 and 4, and the new face takes 2.
				if (arrays[i].index >= span.index)
					arrays[i].index++;
			}
			ss.setSpan(span, 0, FACE_SPAN_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editor.insertText(editLength, ss);
		}
	}

	private void clearLeftRecorder() {
		if (leftRecorder != null)
			leftRecorder.clear();
	}

	private void clearRightRecorder() {
		if (rightRecorder != null)
			rightRecorder.clear();
	}

	/**
	 * The send helpers share one handler, so messages are handled in send order: an insert sent
	 * before a clear is processed first.
	 */
	private static void sendClearRight() {
		Message message = messageHandler.obtainMessage();
		message.what = MSG_CLEAR_RIGHT;
		messageHandler.sendMessage(message);
	}

	private static void sendClearLeft() {
		Message message = messageHandler.obtainMessage();
		message.what = MSG_CLEAR_LEFT;
		messageHandler.sendMessage(message);
	}

	private static void sendBitmap(Bitmap bitmap) {
		Message message = messageHandler.obtainMessage();
		message.what = MSG_INSERT_FACE;
		message.obj = bitmap;
		messageHandler.sendMessage(message);
	}

	/**
	 * Keeps the full height, crops only horizontally, then scales evenly so the height equals
	 * options.top. Example: a 400x400 pad with content from x 100 to 300 and top 100 gives a
	 * 208x400 crop from x 96, scaled by 0.25 to 52x100.
	 */
	private Bitmap cropBitmap(Bitmap source, Rect dimension) {
		if (source != null) {
			final int bitmapHeight = source.getHeight();
			final int bitmapWidth = source.getWidth();
			Matrix matrix = new Matrix();
			// Widens the crop by 4 px on each side; falls back to the exact bounds if the widened
			// area runs past the bitmap edge. An empty pad (bounds set empty, right 0) gives null.
			int x = Math.max(dimension.left - 4, 0);
			int width = dimension.width() + 8;
			if (x + width > bitmapWidth) {
				x = dimension.left;
				width = dimension.width();
			}
			if (dimension.right != 0 && width != 0) {
				Bitmap finalBmp = Bitmap.createBitmap(source, x, 0, width, bitmapHeight);
				final float scaleFactor = options.top / (float) bitmapHeight;
				matrix.postScale(scaleFactor, scaleFactor);
				Bitmap scaledBitmap = Bitmap.createBitmap(finalBmp, 0, 0, finalBmp.getWidth(), finalBmp.getHeight(),
						matrix, true);
				return scaledBitmap;
			}
			return null;
		}
		return null;
	}

	/**
	 * Synchronized because both pad listeners change the shared state. If sent is true and the
	 * left pad is active, its content is cropped and queued as a face, the pad is queued for
	 * clearing, and the state becomes idle. Otherwise an active right pad is emitted and cleared
	 * the same way, and left becomes active. Because the listeners always pass true, the first
	 * record on an idle left pad only makes it active.
	 */
	synchronized void onLeftRecordToggled(boolean sent) {
		if (state == STATE_LEFT && sent) { // 重复发送当前内容
			final Rect doodleBounds = new Rect();
			Bitmap source = leftRecorder.getBitmap(); // 拷贝画图内容
			leftRecorder.getContentBounds(doodleBounds);
			if (source != null)
				source = cropBitmap(source, doodleBounds);
			// A null crop is still sent; the handler skips the insert, but the clear still runs.
			sendBitmap(source);
			sendClearLeft();
			state = STATE_IDLE;
		} else {
			// 从右画板切换到左画板，先发送并清除右画板
			if (state == STATE_RIGHT) {
				final Rect doodleBounds = new Rect();
				rightRecorder.commitStroke();
				Bitmap tmp = rightRecorder.getBitmap();// 获取当前图片
				rightRecorder.getContentBounds(doodleBounds);
				if (tmp != null)
					tmp = cropBitmap(tmp, doodleBounds);
				sendBitmap(tmp);
				sendClearRight();
			}
			state = STATE_LEFT;
		}
	}

	/**
	 * Mirror of onLeftRecordToggled with the two pads swapped.
	 */
	synchronized void onRightRecordToggled(boolean sent) {
		if (state == STATE_RIGHT && sent) { // 重复发送当前内容
			final Rect doodleBounds = new Rect();
			Bitmap tmp = rightRecorder.getBitmap();
			rightRecorder.getContentBounds(doodleBounds);
			if (tmp != null)
				tmp = cropBitmap(tmp, doodleBounds);
			sendBitmap(tmp);
			sendClearRight();
			state = STATE_IDLE;
		} else {
			// 切换画板需要清理原有画板
			if (state == STATE_LEFT) {
				final Rect doodleBounds = new Rect();
				leftRecorder.commitStroke();
				Bitmap tmp = leftRecorder.getBitmap();
				leftRecorder.getContentBounds(doodleBounds);
				if (tmp != null)
					tmp = cropBitmap(tmp, doodleBounds);
				sendBitmap(tmp);
				sendClearLeft();
			}
			state = STATE_RIGHT;
		}
	}

	@Override
	public final void adjustViewDip() {
	}

	@Override
	public final void undo() {
	}

	@Override
	public final void redo() {
	}

	@Override
	public final void destroy() {
	}

	/**
	 * Reports signed whatever the content is, although getSignatureImage returns null when the
	 * editor holds no faces.
	 */
	@Override
	public final boolean isSigned() {
		return true;
	}

	@Override
	public final void clear() {
	}

	/**
	 * Sorts the face spans by index, then tiles their bitmaps into rows of options.scale faces.
	 * The first face fixes the row height. Later faces in the first row widen the image, and every
	 * i % scale == 0 starts a new row inside the first row's width. Example with scale 3 and
	 * 50x100 faces: three faces give 150x100, the fourth grows the image to 150x200 and is drawn
	 * at (0,100), and the fifth is drawn at (50,100).
	 */
	@Override
	public final Bitmap getSignatureImage() {
		final Editable et = editor.getEditableText();
		final FaceSpan[] arrays = et.getSpans(0, et.length(), FaceSpan.class);
		// 表情应该按照下标升序
		for (int i = 0; i < arrays.length; i++) {
			for (int j = i; j < arrays.length; j++) {
				if (arrays[j].index < arrays[i].index) {
					FaceSpan temp = arrays[i];
					arrays[i] = arrays[j];
					arrays[j] = temp;
				}
			}
		}
		// 不需要抗锯齿
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		// 每行表情个数
		short step = (short) options.scale;
		Bitmap merged = null;
		// y轴偏移、行高和x轴偏移
		int offsety = 0;
		int rowHeight = 0;
		int offsetx = 0;
		for (int i = 0; i < arrays.length; i++) {
			// 取出第一张图片
			if (merged == null) {
				// With a single face, the span's own bitmap is returned; every later step draws
				// into new bitmaps or copies.
				merged = ((BitmapDrawable) arrays[i].getDrawable()).getBitmap();
				if (merged == null) {
					return null;// 空指针，立即返回
				}
				rowHeight = merged.getHeight();
			} else {
				final Bitmap face = ((BitmapDrawable) arrays[i].getDrawable()).getBitmap();
				// With scale 1, every face after the first starts a new row, so the faces form a
				// single column.
				if (i % step == 0) { // 换行
					Bitmap result = Bitmap.createBitmap(merged.getWidth(), merged.getHeight() + rowHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas();
					canvas.setBitmap(result);
					canvas.drawBitmap(merged, 0, 0, p);
					canvas.drawBitmap(face, 0, merged.getHeight() + 0, p);
					offsety += rowHeight; // 更新y轴偏移量
					merged = result.copy(Bitmap.Config.ARGB_8888, true);
					offsetx = face.getWidth();
				} else if (offsety != 0) { // 非首行，在已有区域内绘制
					Bitmap result = merged.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas();
					canvas.setBitmap(result);
					canvas.drawBitmap(face, offsetx, offsety, p);
					offsetx += face.getWidth(); // 更新x轴偏移量
					merged = result.copy(Bitmap.Config.ARGB_8888, false);
				} else { // 首行，向右扩展
					Bitmap result = Bitmap.createBitmap(
							merged.getWidth() + face.getWidth(),
							merged.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas();
					canvas.setBitmap(result);
					canvas.drawBitmap(merged, 0, 0, p);
					canvas.drawBitmap(face, merged.getWidth() + 0, offsety, p);
					merged = result.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}
		return merged;
	}

}
