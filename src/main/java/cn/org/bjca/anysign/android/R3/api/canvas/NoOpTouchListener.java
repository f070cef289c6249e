package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.MotionEvent;
import android.view.View;

/**
 * A named touch listener that ignores all touch events.
 */
final class NoOpTouchListener implements View.OnTouchListener {

    /**
     * The canvas view.
     */
    @SuppressWarnings("unused")
    private BaseSignView view;

    /**
     * Constructs a new no-op touch listener.
     *
     * @param view the canvas view
     */
    NoOpTouchListener(BaseSignView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
