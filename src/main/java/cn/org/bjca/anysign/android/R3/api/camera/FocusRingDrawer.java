/*
 * Draws the tap-to-focus ring. moveTo places a shared rect around the tap, kept inside the view,
 * and show starts a white pulse. setResult turns the paint green or red and starts a 500 ms hold,
 * after which draw stops drawing the ring. The rect and the paint are static, so every instance
 * shares them, and the same rect is what FaceDetectView passes to CameraHolder.autoFocus.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class FocusRingDrawer implements FocusOverlay {

    private static final int DEFAULT_COLOR = 0xffffffff;
    private static final int ANIMATION_MS = 800;
    private static final int HOLD_MS = 500;
    /**
     * Changed in place by moveTo; its size stays 100x80 and only its position moves.
     */
    private static final Rect defaultBounds = new Rect(0, 0, 100, 80);
    private static final Paint paint = new Paint();

    public static Rect getDefaultBounds() {
        return defaultBounds;
    }

    static {
        final Paint strokePaint = paint;
        strokePaint.setStrokeWidth(5f);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(DEFAULT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The later call wins, so the ring is stroked 2 px wide.
        strokePaint.setStrokeWidth(2f);
    }
    /**
     * Gives the size factor for progress t: 1 at t=0, a peak of 1.3 at t=0.4 (-1.875*0.16 + 0.6 +
     * 1), back to 1 at t=0.8, and held at 1 from then on and for t<=0. The ring therefore swells
     * and then settles.
     */
    private static float easeOut(float input) {
        return input >= 0.8 ? 1f : input <= 0f ? 1f : (-1.875f * input * input + 1.5f * input + 1);
    }
    private int viewWidth;
    private boolean animating = false;
    private int viewHeight;
    private long animStartTime;
    private long resultTime;
    private boolean hasResult = false;

    private static final int SUCCESS_COLOR = Color.GREEN;

    private static final int FAILURE_COLOR = Color.RED;

    private Rect bounds = new Rect();

    public FocusRingDrawer(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public final Rect draw(Canvas canvas) {
        long time = animStartTime;
        Paint paint = FocusRingDrawer.paint;
        Rect oldBound = defaultBounds;
        float progress = 0f;
        Rect newBound = bounds;
        if (animating) {
            // Progress is the elapsed time over 800 ms; for example, 320 ms gives 0.4.
            time = System.currentTimeMillis() - time;
            progress = 1f * time / ANIMATION_MS;
            // The animation ends only after a result has been held for 500 ms; returning the
            // default rect lets the following redraw wipe the last ring. Until a result arrives,
            // the ring stays drawn at its default size.
            if (hasResult
                    && System.currentTimeMillis() - resultTime > HOLD_MS) {
                animating = false;
                newBound.set(oldBound);
                return newBound;
            }
            float incrementRate = easeOut(progress);
            // A factor above 1 makes these values negative, so inset enlarges the rect: at 1.3 the
            // 100x80 ring grows by 15 and 12 px per side to 130x104.
            float wInc = (oldBound.width() >> 1) * (1f - incrementRate);
            float hInc = (1f - incrementRate) * (oldBound.height() >> 1);
            // 初始化脏数据
            newBound.set(oldBound);
            newBound.inset(Math.round(wInc), Math.round(hInc));
            canvas.drawRect(newBound, paint);
            // Reported dirty area: left and top are halved and right and bottom are doubled; for
            // example, left 200 and right 300 become 100..600.
            newBound.set(oldBound.left >> 1, oldBound.top >> 1,
                    oldBound.right << 1, oldBound.bottom << 1);
            return newBound;
        } else {
            // 返回空矩形
            newBound.setEmpty();
            return newBound;
        }
    }

    @Override
    public final void show() {
        // A call while a pulse is running keeps that pulse's start time, colour and result flag.
        if (!animating) {
            animating = true;
            animStartTime = System.currentTimeMillis();
            paint.setColor(DEFAULT_COLOR);
            hasResult = false;
        }
    }

    public final void moveTo(int x, int y) {
        Rect defaultBound = defaultBounds;
        // Centres the 100x80 rect on the tap and keeps it inside the view: in a 720-wide view a
        // tap at x=10 gives left 0, and a tap at x=700 gives 650, which is clamped to 620
        // (720-100).
        int left = x - (defaultBound.width() >> 1);
        int top = y - (defaultBound.height() >> 1);
        if (left < 0) {
            left = 0;
        } else {
            int max =  viewWidth - defaultBound.width();
            if (left > max) {
                left = max;
            }
        }
        if (top < 0) {
            top = 0;
        } else {
            int max = viewHeight - defaultBound.height();
            if (top > max) {
                top = max;
            }
        }
        defaultBound.offsetTo(left, top);
    }

    public final void setResult(boolean success) {
        if (success) {
            // Changes the shared paint, so it affects what draw strokes from the next frame
            // onward.
            paint.setColor(SUCCESS_COLOR);
        } else {
            paint.setColor(FAILURE_COLOR);
        }
        hasResult = true;
        resultTime = System.currentTimeMillis();
    }

}
