package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * {@link cn.org.bjca.anysign.android.R3.api.canvas.SegmentCanvasView} is a {@link SignatureView} that forwards its
 * pen positions, stroke data and touch events to the owning {@link BaseSignView}, and marks the segment under the
 * pen as enabled or disabled.
 */
final class SegmentCanvasView extends SignatureView {

    /**
     * Owner whose pen position, landmarks, current index and segments this view updates.
     */
    private BaseSignView view;

    SegmentCanvasView(BaseSignView bsv, Context context,
            ConfigManager configManager, int width, int height,
            int actualWidth, int actualHeight, boolean recordEnabled) {
        // Only context, config, width and height are forwarded. The superclass receives 0, 0 and
        // false instead of actualWidth, actualHeight and recordEnabled.
        super(context, configManager, width, height, 0, 0, false);
        this.view = bsv;
    }

    @Override
    public void setPenPosition(Point pen) {
        this.view.setPenPosition(pen);

        this.view.drawLandmark(pen);

        // The index is recomputed after the owner records the new pen position, so the segment
        // under the pen is marked.
        this.view.currentIndex = this.view.findCurrentIndex();

        // An index that is negative or past the end of segments leaves every segment untouched.
        if (-1 < this.view.currentIndex && this.view.currentIndex < this.view.segments.size()) {
            // A pen position disables the segment, and incoming stroke data enables it again.
            this.view.segments.get(this.view.currentIndex).enabled = false;
        }

        // The owner is updated before the superclass sees the pen.
        super.setPenPosition(pen);
    }

    @Override
    public void setStrokeData(float[] data) {
        // The line is drawn before the index is recomputed; unlike setPenPosition, the superclass
        // is not called.
        this.view.drawLandmarkLine(data);

        this.view.currentIndex = this.view.findCurrentIndex();

        if (-1 < this.view.currentIndex && this.view.currentIndex < this.view.segments.size()) {
            this.view.segments.get(this.view.currentIndex).enabled = true;
        }
    }

    @Override
    public void handleTouch(MotionEvent touch) {
        // The superclass handler is not called; the owner handles every touch.
        view.handleTouch(touch);
    }

    @Override
    public void handleMove(MotionEvent touches) {
        // Moves go to the same owner handler as touches.
        view.handleTouch(touches);
    }

}
