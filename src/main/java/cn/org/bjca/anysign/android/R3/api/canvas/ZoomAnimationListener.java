package cn.org.bjca.anysign.android.R3.api.canvas;

import android.animation.Animator;

/**
 * 
 * 功 能：缩放动画监听器
 *
 */
final class ZoomAnimationListener implements Animator.AnimatorListener {
	//---------------------------------------------------------------------------------------------
	// Object Variables | 对象变量
	//
	//---------------------------------------------------------------------------------------------
	// AnimatorListener section
	private ZoomImageView zoomView;

	//---------------------------------------------------------------------------------------------
	// Constructors | 构造函数
	//
	//---------------------------------------------------------------------------------------------

	/**
	 * Instantiates a new ZoomImageView animation listener.
	 *
	 * @param iv the zoom image view
	 */
	ZoomAnimationListener(ZoomImageView iv) {
		this.zoomView = iv;
	}

	//---------------------------------------------------------------------------------------------
	// Public Methods | 公共方法
	//
	//---------------------------------------------------------------------------------------------
	/**
	 * Override
	 * 重写父类方法 | onAnimationCancel | 动画取消响应
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * Override
	 * 重写父类方法 | onAnimationEnd | 动画结束响应
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		MatrixTransformHelper helper = this.zoomView.matrixHelper;
		// Applies the pending transform so the next gesture starts from the animated result.
		helper.applyTransform();
		this.zoomView.invalidate();
	}

	/**
	 * Override
	 * 重写父类方法 | onAnimationRepeat | 动画重复响应
	 */
	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/**
	 * Override
	 * 重写父类方法 | onAnimationStart | 动画开始响应
	 */
	@Override
	public void onAnimationStart(Animator animation) {
	}

}
