/*
 * Shows a bitmap through the matrix of a MatrixTransformHelper and lets the user pan with one
 * finger and pinch-zoom with two. setImageBitmap makes the bitmap mutable, fits and centers it in
 * the screen area reported by ConfigManager, and records that fit scale as minScale. When one
 * finger lifts with the scale at or below minScale, a 300 ms ValueAnimator drives
 * ZoomUpdateListener and ZoomAnimationListener, which read matrixHelper directly, to ease the
 * image back. A lift within 5 px of the down point is reported as a click.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * 
 * 功 能：图片缩放view
 *
 */
public final class ZoomImageView extends View {
	//---------------------------------------------------------------------------------------------
	// Class Static Constants | 类常量
	//---------------------------------------------------------------------------------------------

	private static final int MODE_NONE	= 0;
	/**
	 * touchMode values: DRAG is set on a one-finger down and is needed before moves pan; ZOOM is
	 * set on the second finger's down; NONE is set on lift.
	 */
	private static final int MODE_DRAG	= 1;
	private static final int MODE_ZOOM	= 2;

	//---------------------------------------------------------------------------------------------
	// Object Variables | 对象变量
	//
	//---------------------------------------------------------------------------------------------
	private Bitmap bitmap;
	/**
	 * Package-private because ZoomUpdateListener and ZoomAnimationListener read it on every
	 * animation frame; draw() renders the bitmap with its matrix.
	 */
	MatrixTransformHelper matrixHelper;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	/**
	 * Start as the bitmap's pixel size; fitBitmap replaces them with the scaled size plus padding.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	private Canvas bitmapCanvas;
	/**
	 * lastX and lastY hold the previous pointer position for pan deltas; minScale is the fit
	 * scale, and a lift at or below it springs the image back.
	 */
	private float centerX, centerY, lastX, lastY, zoomRatio, minScale;
	private View.OnClickListener clickListener;
	/**
	 * Starts at 1, so a move seen before any second-finger down divides by 1, not 0.
	 */
	private float startSpacing = 1.0f;
	private PointF downPoint;
	/**
	 * True from a down until the pointer strays more than 5 px or a second finger touches.
	 */
	private boolean isClick = false;
	private int touchMode;

	//---------------------------------------------------------------------------------------------
	// Constructors | 构造函数
	//
	//---------------------------------------------------------------------------------------------

	public ZoomImageView (Context context) {
		super (context);
		// Touches before setImageBitmap move this identity transform, so they need no bitmap.
		this.matrixHelper = new MatrixTransformHelper (new Matrix () );
	}

	private ZoomImageView (Context context, Bitmap bmp) {
		super (context);

		// A Canvas can only wrap a mutable bitmap, so immutable input is copied to a mutable
		// ARGB_8888 one.
		if (bmp != null && !bmp.isMutable()) {
			this.bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			this.bitmap = bmp;
		}

		this.bitmapWidth = bmp.getWidth();
		this.bitmapHeight = bmp.getHeight();
		this.bitmapCanvas = new Canvas(this.bitmap);
		// A new Canvas has an identity matrix, so the helper starts untransformed before fitBitmap
		// scales it.
		this.matrixHelper = new MatrixTransformHelper(this.bitmapCanvas.getMatrix());
		this.fitBitmap();
	}

	private ZoomImageView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	private ZoomImageView (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}

	//---------------------------------------------------------------------------------------------
	// Private(Helper) Methods | 工具方法
	//
	//---------------------------------------------------------------------------------------------
	/**
	 * Initial bitmap scale & translation
	 * 将手写图片大小按比例伸缩为自适应界面大小、并居中显示
	 */
	private void fitBitmap() {
		// The target box is the screen width by the app's usable full-screen height, both taken
		// from ConfigManager.
		ConfigManager instance = ConfigManager.getInstance (this.getContext (), null);
		instance.setContext (this.getContext ());

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		float dst_h = instance.getAppUsableAreaHeightFullScreen();
		float dst_w = instance.getScreenWidthPixals();
		float ratio_dst = dst_w / dst_h;
		float ratio_bmp = (float) bitmapWidth / bitmapHeight;
		float scale = 0.0f;

		// With match_parent both ways the bitmap always fits the box, and the relatively wider
		// side decides. Example: box 1080x1920 (ratio 0.5625) and bitmap 2000x1000 (ratio 2) give
		// scale 0.54 and a 1080x540 result.
		if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			if (ratio_bmp >= ratio_dst) {
				scale = dst_w / bitmapWidth;
				matrixHelper.scaleBy(scale);
				this.bitmapHeight = (int) (this.bitmapHeight * scale);
				this.bitmapWidth = (int) dst_w;
			} else {
				scale = dst_h / bitmapHeight;
				matrixHelper.scaleBy(scale);
				this.bitmapHeight = (int) dst_h;
				this.bitmapWidth = (int) (this.bitmapWidth * scale);
			}
		} else if (this.bitmapHeight > dst_h) {
			if (this.bitmapWidth > dst_w && ratio_bmp >= ratio_dst) {
				scale = dst_w / bitmapWidth;
				matrixHelper.scaleBy(scale);
				this.bitmapHeight = (int) (this.bitmapHeight * scale);
				this.bitmapWidth = (int) dst_w;
			} else {
				scale = dst_h / bitmapHeight;
				matrixHelper.scaleBy(scale);
				this.bitmapHeight = (int) dst_h;
				this.bitmapWidth = (int) (this.bitmapWidth * scale);
			}
		} else {
			// Bitmaps that already fit keep their natural size, so minScale becomes 1.
			scale = 1.0f;
		}

		this.bitmapWidth += this.getPaddingLeft() + this.getPaddingRight();
		this.bitmapHeight += this.getPaddingTop() + this.getPaddingBottom();
		// Centers the padded size in the box: with box width 1080 and bitmapWidth 1000 the x
		// translation is paddingLeft + 540 - 500 = paddingLeft + 40; bitmapWidth / 2 is integer
		// division.
		matrixHelper.setTransformState(this.getPaddingLeft() + ( (dst_w / 2) - (bitmapWidth / 2) ),
				this.getPaddingTop() + ( (dst_h / 2) - (bitmapHeight / 2) ), scale);
		this.minScale = scale;
		// Calls onMeasure directly with AT_MOST specs; View's default sizing takes the spec size,
		// so the measured size becomes the padded bitmap size until the next layout pass measures
		// again.
		this.onMeasure (View.MeasureSpec.makeMeasureSpec (bitmapWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec (bitmapHeight, View.MeasureSpec.AT_MOST) );
	}

	/**
	 * Handle touch event
	 * 处理触屏touch事件
	 */
	private void handleTouch (MotionEvent event) {
		//obtains number of pointers (fingers) currently touching screen
		//获取当前触碰屏幕的手指数量
		if (1 == event.getPointerCount () ) {
			// Same single-finger and two-finger handling as onTouchEvent.
			float x = event.getX ();
			float y = event.getY ();

			if (event.getAction () == MotionEvent.ACTION_DOWN) {
				this.isClick = true;

				if (this.downPoint == null) {
					this.downPoint = new PointF (x, y);
				} else {
					this.downPoint.set (x, y);
				}

				this.touchMode = MODE_DRAG;
				this.lastX = x;
				this.lastY = y;
			} else if (MotionEvent.ACTION_MOVE == event.getAction () && (this.touchMode == MODE_DRAG)) {
				// Manhattan distance from the down point: moving 3 px right and 3 px down totals 6
				// and cancels the click.
				if (Math.abs (this.downPoint.x - x) + Math.abs (this.downPoint.y - y) > 5) {
					this.isClick = false;
				}

				float deltaX = x - this.lastX;
				float deltaY = y - this.lastY;
				this.matrixHelper.translateBy (deltaX, deltaY);
				this.invalidate ();
				this.lastX = x;
				this.lastY = y;
			} else if (MotionEvent.ACTION_UP == event.getAction () ) {
				this.touchMode = MODE_NONE;
				float scale = matrixHelper.getScale();

				// Springs back only when the scale is not above the fit scale; ValueAnimator needs
				// API 11 (Honeycomb), so older systems apply the transform at once.
				if (scale <= minScale && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					float dx = matrixHelper.getTranslateX() - matrixHelper.getPivotX();
					float dy = matrixHelper.getTranslateY() - matrixHelper.getPivotY();
					ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
					AccelerateDecelerateInterpolator ai = new AccelerateDecelerateInterpolator ();
					valueAnimator.setDuration (300);
					valueAnimator.setInterpolator (ai);
					valueAnimator.addUpdateListener (new ZoomUpdateListener (this, dx, dy) );
					valueAnimator.addListener(new ZoomAnimationListener (this) );
					valueAnimator.start ();
				} else if (scale <= minScale) {
					matrixHelper.applyTransform ();
					this.invalidate ();
				}

				if (this.clickListener != null) {
					if (this.isClick) {
						this.clickListener.onClick (this);
					}
				}
			}
		}
		//there are two fingers touching screen
		//缩放模式
		else if (2 == event.getPointerCount () ) {
			this.isClick = false;

			// getAction() is compared without masking, so this matches only when the pointer with
			// index 1 goes down.
			if (event.getAction () == MotionEvent.ACTION_POINTER_2_DOWN) {
				this.touchMode = MODE_ZOOM;
				this.startSpacing = this.getSpacing (event);
			}

			if (event.getAction () == MotionEvent.ACTION_MOVE) {
				//将当前两点的x坐标相加后除以2获取中心点
				centerX = (event.getX (0) + event.getX (1) ) / 2;
				//将当前两点的y坐标相加后除以2获取中心点
				centerY = (event.getY (0) + event.getY (1) ) / 2;
				this.zoomRatio = this.getSpacing (event) / startSpacing;
				this.matrixHelper.applyTransform ();
				this.matrixHelper.zoomAt (this.zoomRatio, centerX, centerY);
			}

			if (event.getAction () == MotionEvent.ACTION_POINTER_2_UP) {
				this.touchMode = MODE_NONE;
			}

			this.invalidate ();
		}
	}

	/**
	 * 得到两个触点间的绝对距离
	 */
	private static float getSpacing (MotionEvent event) {
		// Euclidean distance between pointers 0 and 1: points (0,0) and (30,40) give 50.
		float x = event.getX (0) - event.getX (1);
		float y = event.getY (0) - event.getY (1);
		return (float) Math.sqrt (x * x + y * y);
	}

	private void animateReset() {
		// Same spring-back as a single-finger lift, without the click check.
		float scale = matrixHelper.getScale();
		if (scale <= minScale && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			float dx = matrixHelper.getTranslateX() - matrixHelper.getPivotX();
			float dy = matrixHelper.getTranslateY() - matrixHelper.getPivotY();
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			AccelerateDecelerateInterpolator ai = new AccelerateDecelerateInterpolator();
			valueAnimator.setDuration(300);
			valueAnimator.setInterpolator(ai);
			valueAnimator.addUpdateListener(new ZoomUpdateListener(this, dx, dy) );
			valueAnimator.addListener(new ZoomAnimationListener (this) );
			valueAnimator.start();
		} else if (scale <= minScale) {
			matrixHelper.applyTransform ();
			this.invalidate ();
		}
	}

	/**
	 * Re-Center
	 * 居中对齐
	 */
	private void animateRecenter () {
		// Unlike animateReset, this animates whatever the current scale is.
		float dx = this.matrixHelper.getTranslateX () - this.matrixHelper.getPivotX ();
		float dy = this.matrixHelper.getTranslateY () - this.matrixHelper.getPivotY ();
		ValueAnimator valueAnimator = ValueAnimator.ofFloat (0.0f, 1.0f);
		AccelerateDecelerateInterpolator ai = new AccelerateDecelerateInterpolator ();
		valueAnimator.setDuration (300);
		valueAnimator.setInterpolator (ai);
		valueAnimator.addUpdateListener (new ZoomUpdateListener (this, dx, dy) );
		valueAnimator.addListener(new ZoomAnimationListener (this) );
		valueAnimator.start ();
	}

	/**
	 * Recycle resources
	 * 释放资源
	 */
	private void recycleBitmap () {
		// The isRecycled check keeps a second call from recycling the bitmap twice.
		if (this.bitmap != null && !this.bitmap.isRecycled () ) {
			this.bitmap.recycle ();
		}
	}

	//---------------------------------------------------------------------------------------------
	// Public Methods | 公共方法
	//
	//---------------------------------------------------------------------------------------------
	/**
	 * 设置要显示的图片
	 */
	public void setImageBitmap (Bitmap bmp) {
		if (bmp != null && !bmp.isMutable () ) {
			this.bitmap = bmp.copy (Bitmap.Config.ARGB_8888, true);
		} else {
			this.bitmap = bmp;
		}

		this.bitmapWidth = this.bitmap.getWidth ();
		this.bitmapHeight = this.bitmap.getHeight ();
		this.bitmapCanvas = new Canvas (this.bitmap);
		// A new helper discards any earlier pan or zoom; the animation listeners fetch
		// matrixHelper from the view on each frame, so they follow the replacement.
		this.matrixHelper = new MatrixTransformHelper (this.bitmapCanvas.getMatrix () );
		// fitBitmap reads getLayoutParams(), so the view needs layout params before this call.
		this.fitBitmap ();
	}

	/**
	 * Override
	 * 重写父类方法
	 */
	@Override
	public void draw (Canvas canvas) {
		super.draw (canvas);

		// Drawn after super.draw so the bitmap sits over the background; the null check covers
		// views built without a bitmap.
		if (this.bitmap != null && this.matrixHelper != null) {
			canvas.drawBitmap (this.bitmap, matrixHelper.getMatrix(), this.paint);
		}
	}

	/**
	 * Override
	 * 重写父类方法 | 垃圾回收
	 */
	@Override
	protected void finalize () throws Throwable {
		this.clickListener = null;
		super.finalize ();
	}

	/**
	 * Override
	 * 重写父类方法 | 测量布局
	 */
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Override
	 * 重写父类方法 | 触屏事件响应
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		//当屏幕上有一个手指触碰时 → 平移模式
		if (1 == event.getPointerCount () ) {
			float x = event.getX ();
			float y = event.getY ();

			if (event.getAction () == MotionEvent.ACTION_DOWN) {
				this.isClick = true;

				if (this.downPoint == null) {
					this.downPoint = new PointF (x, y);
				} else {
					this.downPoint.set (x, y);
				}

				this.touchMode = MODE_DRAG;
				this.lastX = x;
				this.lastY = y;
			} else if (MotionEvent.ACTION_MOVE == event.getAction () && (this.touchMode == MODE_DRAG)) {
				if (Math.abs (this.downPoint.x - x) + Math.abs (this.downPoint.y - y) > 5) {
					this.isClick = false;
				}

				// Deltas come from the previous event, not the down point, so each move pans by
				// the step since the last one; lastX and lastY must be updated afterwards.
				float deltaX = x - this.lastX;
				float deltaY = y - this.lastY;
				this.matrixHelper.translateBy (deltaX, deltaY);
				this.invalidate ();
				this.lastX = x;
				this.lastY = y;
			} else if (MotionEvent.ACTION_UP == event.getAction () ) {
				this.touchMode = MODE_NONE;
				float scale = matrixHelper.getScale();
				if (scale <= minScale && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Offset from the helper's translation to its pivot, handed to
					// ZoomUpdateListener as the distance to undo over the 300 ms.
					float dx = matrixHelper.getTranslateX() - matrixHelper.getPivotX();
					float dy = matrixHelper.getTranslateY() - matrixHelper.getPivotY();
					ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
					AccelerateDecelerateInterpolator ai = new AccelerateDecelerateInterpolator ();
					valueAnimator.setDuration (300);
					valueAnimator.setInterpolator (ai);
					valueAnimator.addUpdateListener (new ZoomUpdateListener (this, dx, dy) );
					valueAnimator.addListener(new ZoomAnimationListener (this) );
					valueAnimator.start ();
				} else if (scale <= minScale) {
					matrixHelper.applyTransform ();
					this.invalidate ();
				}

				// Fires only when the finger lifted without straying more than 5 px and no second
				// finger touched.
				if (this.clickListener != null) {
					if (this.isClick) {
						this.clickListener.onClick (this);
					}
				}
			}
		}

		//there are two fingers touching screen
		//缩放模式
		else if (2 == event.getPointerCount () ) {
			this.isClick = false;

			if (event.getAction () == MotionEvent.ACTION_POINTER_2_DOWN) {
				this.touchMode = MODE_ZOOM;
				this.startSpacing = this.getSpacing (event);
			}

			if (event.getAction () == MotionEvent.ACTION_MOVE) {
				//将当前两点的x坐标相加后除以2获取中心点
				centerX = (event.getX (0) + event.getX (1) ) / 2;
				//将当前两点的y坐标相加后除以2获取中心点
				centerY = (event.getY (0) + event.getY (1) ) / 2;
				// The ratio is measured against the spacing at the second finger's down, not the
				// previous move: fingers 200 px apart that are now 300 px apart give 1.5.
				// applyTransform runs before each zoomAt.
				this.zoomRatio = this.getSpacing (event) / startSpacing;
				this.matrixHelper.applyTransform ();
				this.matrixHelper.zoomAt (this.zoomRatio, centerX, centerY);
			}

			if (event.getAction () == MotionEvent.ACTION_POINTER_2_UP) {
				this.touchMode = MODE_NONE;
			}

			// Redraws on every two-finger event, including down and up.
			this.invalidate ();
		}

		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	/**
	 * Override
	 * 重写父类方法 | 点击事件响应
	 */
	@Override
	public void setOnClickListener (View.OnClickListener l) {
		// Kept in a private field instead of being passed to View, so clicks come only from the
		// touch-up check above.
		this.clickListener = l;
	}
}
