/*
 * Abstract View declaring the drawing contract: pen and eraser modes, paint setup, pen position,
 * clip area, loading stroke data, touch handling and bitmap export. It also takes on
 * SignLifecycle, and every drawing method is left to subclasses.
 */
package cn.org.bjca.anysign.android.R3.api.canvas.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 该类定义了绘制抽象接口
 */
public abstract class BaseDrawView extends View implements SignLifecycle {

	public BaseDrawView(Context context) {
		super(context);
	}

	public BaseDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 重置数据
	 */
	public abstract void reset();

	/**
	 * 画笔配置
	 */
	public abstract void setPaint(Paint paint);

	/**
	 * 设置笔头位置
	 */
	public abstract void setPenPosition(Point penPosition);

	/**
	 * 设置画布裁剪区域
	 */
	public abstract void setClipRect(Rect clipRect);
	
	public abstract Paint getPenPaint();
	
	public abstract void handleTouch(MotionEvent event);

	/**
	 * 设置画笔模式
	 */
	public abstract void setMode(DrawMode penMode);

	/**
	 * 设置笔迹数据
	 */
	public abstract void setStrokeData(float[] strokes);

	/**
	 * 获取指定区域的图片
	 */
	public abstract Bitmap cropBitmap(Rect bound);

	/**
	 * 获取画布上图片
	 */
	public abstract Bitmap getCanvasBitmap();
	
	/**
	 * 获取预览图片
	 */
	public abstract Bitmap getPreviewBitmap();

	/**
	 * 画笔模式
	 */
	public enum DrawMode {
		/**
		 * Only two modes exist: drawing with the pen paint or erasing with the eraser paint.
		 */
		MODE_PEN, MODE_ERASER
	}
	
	/**
	 * Returns whichever mode was last given to setMode.
	 */
	public abstract DrawMode getMode();
	
	public abstract void handleMove(MotionEvent event);
	
	public abstract Paint getEraserPaint();
}
