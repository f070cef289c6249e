/*
 * Draws a microphone bitmap centred in a square of fixed size, over a white rectangle and a
 * coloured bar that grows with the level given to setLevel. The package-private fields are filled
 * by BitmapSetupTask, which the constructors post to the view, and onDraw draws nothing until that
 * task sets ready.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class VolumeView extends View {

	static final int BAR_COLOR = Color.parseColor("#27DAF5");

	private static final int WHITE = Color.WHITE;
	private static final int MAX_HEIGHT = 346;
	private static final int BAR_HEIGHT = 178;
	private static final float SCALE_FACTOR = 1.56f;

	Bitmap bitmap;
	Paint paint;
	int width, height;
	Context context;
	boolean ready = false; // 位图是否已就绪
	float scale = 1.0f; // 缩放因子
	Rect bounds = new Rect(); // 边界
	int left, top, bottom, right;

	private int level = 1; // 当前音量等级，1~100

	public VolumeView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		this.context = context;
		scheduleInit();
		// bounds is set after the task is posted, but a posted task never runs at once, so the
		// task sees these bounds.
		bounds.set(0, 0, this.width, this.height);
	}

	private VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scheduleInit();
	}

	private VolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scheduleInit();
	}

	private void scheduleInit() {
		post(new BitmapSetupTask(this));
	}

	public final void release() {
		context = null;
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * Values outside 1..100 are ignored, but the view is still redrawn.
	 */
	public final void setLevel(int level) {
		if (level > 0 && level <= 100)
			this.level = level;
		postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ready && !bitmap.isRecycled()) {
			// 绘制白色填充
			paint.setColor(WHITE);
			canvas.drawRect(left + 20, top + 20, right - 20, bottom - 20, paint);
			// 绘制随音量伸缩的色条
			paint.setColor(BAR_COLOR);
			// The bar top rises by 1.56 px per level unit times scale: with scale 1 and level 50,
			// the bar runs from bottom - 256 to bottom - 168.
			canvas.drawRect(left + 10,
					bottom - BAR_HEIGHT * scale - level * SCALE_FACTOR * scale,
					right - 10,
					bottom - BAR_HEIGHT * scale + 10, paint);
			// 绘制麦克风
			canvas.drawBitmap(bitmap, left, top, paint);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures to the size given in the constructor and ignores the parent's measure
		// specs.
		setMeasuredDimension(width, height);
	}
}
