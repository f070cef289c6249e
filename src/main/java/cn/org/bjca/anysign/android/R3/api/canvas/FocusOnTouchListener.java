package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.MotionEvent;
import android.view.View;

/**
 * A named touch listener that records the content view's focused rectangle on each touch.
 */
final class FocusOnTouchListener implements View.OnTouchListener {

    /**
     * The canvas view.
     */
    private BaseSignView view;

    /**
     * Constructs a new focus on touch listener.
     *
     * @param view the canvas view whose focused rectangle is recorded
     */
    FocusOnTouchListener(BaseSignView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The focused rectangle is copied into the owner's shared focusRect on every touch.
        // Returning false lets the event reach other handlers.
        this.view.contentView.getFocusedRect(this.view.focusRect);

        return false;
    }
}
