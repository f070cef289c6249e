/*
 * Touch listener on the scroll view's canvas that copies the canvas's focused rectangle into the
 * owner's visibleRect on every event, then returns false so the canvas still handles the touch.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.MotionEvent;
import android.view.View;

final class ViewportUpdateListener implements View.OnTouchListener {
    private SignatureScrollView owner;

    ViewportUpdateListener(SignatureScrollView scrollView) {
        this.owner = scrollView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        SignatureScrollView scrollView = this.owner;
        scrollView.canvasView.getFocusedRect(scrollView.visibleRect);
        return false;
    }
}
