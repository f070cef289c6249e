package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that, on the first finger down, calls onRightRecordToggled on the owning view with false.
 */
final class RightPadTouchListener implements View.OnTouchListener {
    private TwoScreenEditView owner;

    RightPadTouchListener(TwoScreenEditView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only the first finger counts; further fingers arrive as ACTION_POINTER_DOWN and are
        // skipped.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.owner.onRightRecordToggled(false);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
