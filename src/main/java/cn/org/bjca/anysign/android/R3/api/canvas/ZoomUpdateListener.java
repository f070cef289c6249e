package cn.org.bjca.anysign.android.R3.api.canvas;

import android.animation.ValueAnimator;

/**
 * 
 * 功 能：设置缩放动画更新监听器
 *
 */
final class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	//---------------------------------------------------------------------------------------------
	// Object Variables | 对象变量
	//
	//---------------------------------------------------------------------------------------------
	// AnimatorUpdateListener section
	private float dx;
	private float dy;
	private final float targetDx;
	private final float targetDy;
	private float startScale;
	private float targetScale;
	private float scaleRange;
	private ZoomImageView zoomView;
	private float startCenterX;
	private float startCenterY;
	private float lastDx;				// delta x of last animation frame applied
	private float lastDy;				// delta y of last animation frame applied
	private boolean firstFrame;			// true until the first animation frame was handled

	//---------------------------------------------------------------------------------------------
	// Constructors | 构造函数
	//
	//---------------------------------------------------------------------------------------------

	/**
	 * Instantiates a new ZoomImageView update listener.
	 *
	 * @param view the zoom image view
	 * @param targetDx	目标偏移量
	 * @param targetDy	目标偏移量
	 */
	ZoomUpdateListener(ZoomImageView view, float targetDx, float targetDy) {
		this.zoomView = view;
		this.targetDx = targetDx;
		this.targetDy = targetDy;
		this.firstFrame = true;
	}

	//---------------------------------------------------------------------------------------------
	// Public Methods | 公共方法
	//
	//---------------------------------------------------------------------------------------------
	/**
	 * Override
	 * 重写父类方法 | onAnimationUpdate | 动画更新相应
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		float t = animator.getAnimatedFraction();
		// Moves the offset from targetDx to 0 as t goes from 0 to 1; only the change since the
		// last frame is applied.
		MatrixTransformHelper helper = this.zoomView.matrixHelper;
		dx = targetDx - targetDx * t;
		dy = targetDy - targetDy * t;
		// The scales and the zoom centre are captured on the first frame, not when the listener is
		// created.
		if (this.firstFrame) {
			this.lastDx = dx;
			this.lastDy = dy;
			this.startScale = helper.getRelativeScale();
			this.targetScale = helper.getScale();
			this.scaleRange = targetScale - helper.getBaseScale();
			this.firstFrame = false;
			this.startCenterX = helper.focusX;
			this.startCenterY = helper.focusY;
		}
		// At relative scale 1 only a translation is animated; otherwise the scale goes from
		// targetScale down by scaleRange toward the base scale.
		if(startScale == 1.0f) {
			helper.translateBy(dx-lastDx, dy-lastDy);
		} else{
			float scale = targetScale - t * scaleRange;
			helper.setScaleAt(scale, startCenterX, startCenterY);
		}
		lastDx = dx;
		lastDy = dy;
		this.zoomView.invalidate();
	}
}
