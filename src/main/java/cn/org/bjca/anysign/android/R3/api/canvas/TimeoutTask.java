/*
 * onTimeout is called by the TimeoutTimer base, which is set up with DoodleView.INPUT_TIMEOUT. It
 * optionally smooths the view's sign bitmap and invalidates the padded area the finished stroke
 * touched. It then resets the dirty origin and stroke offsets for the next stroke, notifies the
 * stroke listener and, if one is set, the finish callback.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import cn.org.bjca.anysign.android.R3.api.timer.TimeoutTimer;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

/**
 * 
 * 功 能：计时器线程
 *
 */
final class TimeoutTask extends TimeoutTimer
{
    //---------------------------------------------------------------------------------------------
    // Object Variables | 对象变量
	//
    //---------------------------------------------------------------------------------------------

    private DoodleView view;

    //---------------------------------------------------------------------------------------------
    // Constructors | 构造函数
	//
    //---------------------------------------------------------------------------------------------

    // 延时1.5s
    @SuppressWarnings("unused")
	TimeoutTask(DoodleView view, int timeout) {
        super (DoodleView.INPUT_TIMEOUT);//1.5s
        //object variables initialization
        //对象变量初始化
        this.view = view;
    }

    //---------------------------------------------------------------------------------------------
    // Public Methods | 公共方法
	//
    //---------------------------------------------------------------------------------------------

    /**
     * Override
     * 重写父类方法
     */
    @Override
    public void onTimeout() {
        if (this.view.smoothEnabled) {
        	//手写签平滑
            GraphicUtil.SmoothBitmap(this.view.signBitmap);
        }

        // Built before dirtyLeft and dirtyTop are reset, so it covers the finished stroke, padded
        // by 16 px on each side: dirtyLeft 100.4 rounds to 100, giving a left edge of 84.
        this.view.dirtyRect.set
        (
        	Math.round(this.view.dirtyLeft) - 16,
        	Math.round(this.view.dirtyTop) - 16,
        	Math.round(this.view.dirtyRight) + 16,
        	Math.round(this.view.dirtyBottom) + 16
        );
        
        this.view.setStrokeOffsetX(0.0F);
        // The next stroke's bounds start from the last touch point.
        this.view.dirtyLeft = this.view.lastX;
        
        this.view.setStrokeOffsetY(0.0F);
        this.view.dirtyTop = this.view.lastY;
        
        //post/syncronize invalidate
        this.view.postInvalidate
        (
        	this.view.dirtyRect.left, this.view.dirtyRect.top, this.view.dirtyRect.right, this.view.dirtyRect.bottom
        );

        // Called without a null check, so strokeListener must be set before a timeout fires.
        this.view.strokeListener.onStrokeEnd();

        if (this.view.finishCallback != null) {
            this.view.finishCallback.onFinish();
        }
    }
}
