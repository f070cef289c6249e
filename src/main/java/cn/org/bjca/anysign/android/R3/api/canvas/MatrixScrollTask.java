/*
 * Animates a sideways scroll of a DoodleView. run() clears the view's signBitmap on each step,
 * shifts the shared matrix left, redraws the view's cacheBitmap through it and then clears the
 * view's scrolling flag. The matrix passed in is changed in place, so its offset grows with every
 * step and stays changed afterwards.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.graphics.Color;
import android.graphics.Matrix;

/**
 * 
 * 功 能：矩阵滚动线程
 *
 */
final class MatrixScrollTask implements Runnable {

    //---------------------------------------------------------------------------------------------
    // Object Variables | 对象变量
    //
    //---------------------------------------------------------------------------------------------

    private DoodleView view;
    private final Matrix matrix;

    //---------------------------------------------------------------------------------------------
    // Constructors | 构造函数
    //
    //---------------------------------------------------------------------------------------------

    MatrixScrollTask(DoodleView view, Matrix matrix) {
        super ();
        this.view = view;
        this.matrix = matrix;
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
    public void run() {
        // Each step moves by scrollStep, so the total shift is SCROLL_STEPS times scrollStep, with
        // about 10 ms between steps.
        for (int i = 0; i < DoodleView.SCROLL_STEPS; i++) {
            this.view.signBitmap.eraseColor (Color.TRANSPARENT);
            matrix.postTranslate (-this.view.scrollStep, 0);
            this.view.signCanvas.drawBitmap (this.view.cacheBitmap, this.matrix, null);
            this.view.postInvalidate ();

            try {
                Thread.sleep (10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Cleared only after the last step; an interrupt during the sleep is printed and does not
        // end the loop early.
        this.view.scrolling = false;
    }
}
