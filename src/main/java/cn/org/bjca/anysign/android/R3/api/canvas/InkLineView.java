/*
 * Content canvas that SignatureScrollView creates and scrolls: a SignatureView built at the given
 * width and height, with zero, zero and false as the base class's last three arguments, that
 * forwards pen positions to the base and leaves its touch, move and stroke-data hooks empty.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class InkLineView extends SignatureView {
    private SignatureScrollView owner;

    InkLineView(SignatureScrollView scrollView, Context context, ConfigManager configManager, int width, int height, int actualWidth, int actualHeight, boolean recordEnabled) {
        super(context, configManager, width, height, 0, 0, false);
    }

    @Override
    public final void setPenPosition(Point point) {
        super.setPenPosition(point);
    }

    @Override
    public final void handleTouch(MotionEvent event) {
    }

    @Override
    public final void setStrokeData(float[] strokeData) {
    }

    @Override
    public final void handleMove(MotionEvent event) {
    }
}
