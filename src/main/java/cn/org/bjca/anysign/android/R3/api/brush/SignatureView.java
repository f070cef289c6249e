/*
 * Captures handwriting in a custom view that draws onto its own ARGB bitmap, fixed at 600 by 300
 * pixels. onMeasure creates the bitmap and its canvas. onTouchEvent turns each move into a stroke
 * width based on finger speed and hands the point to a StrokeRenderer in PAINT mode, which draws
 * onto that canvas and invalidates the touched area. onDraw then copies the bitmap to the screen.
 * Speed and width are smoothed across events through lastSpeed and lastWidth.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.draw.DrawMode;

public final class SignatureView extends View
{
    /**
     * Previous smoothed speed in pixels per second, averaged with each new reading.
     */
    private float lastSpeed;
    /**
     * Width used on the previous move; it starts at 2 and goes back to minWidth when a finger
     * lifts.
     */
    private float lastWidth;
    private float speed;
    private int canvasWidth;
    private int canvasHeight;
    private float maxWidth;
    private float minWidth;
    private TrackPoint previousPoint;
    private TrackPoint currentPoint;
    private float currentWidth;
    private int touchCount;
    private Canvas bitmapCanvas;
    private Paint paint;
    private Bitmap canvasBitmap;
    private VelocityTracker velocityTracker;
    /**
     * Opaque red, the paint colour set in the constructors.
     */
    private static int penColor = Color.RED;
    private static final double ORIGIN = 0.0D;
    private StrokeRenderer strokeRenderer;


    public SignatureView(final Activity activity) {
        super(activity);
        this.touchCount = 0;
        this.minWidth = 2.5f;
        this.maxWidth = 18.0f;
        this.canvasWidth = 600;
        this.canvasHeight = 300;
        this.paint = new Paint();
        this.lastSpeed = 0.0f;
        this.lastWidth = 2.0f;
        this.paint.setColor(penColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.maxWidth);
        this.paint.setAntiAlias(true);
        this.strokeRenderer = new StrokeRenderer(activity, DrawMode.PAINT, this.maxWidth);
    }

    public SignatureView(final Context context, final AttributeSet set) {
        super(context, set);
        this.touchCount = 0;
        this.minWidth = 2.5f;
        this.maxWidth = 18.0f;
        this.canvasWidth = 600;
        this.canvasHeight = 300;
        this.paint = new Paint();
        this.lastSpeed = 0.0f;
        this.lastWidth = 2.0f;
        this.paint.setColor(penColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.maxWidth);
        this.paint.setAntiAlias(true);
        this.strokeRenderer = new StrokeRenderer(context, DrawMode.PAINT, this.maxWidth);
    }

    /**
     * Same formula as the move branch of onTouchEvent. Speed is the velocity magnitude averaged
     * with the last speed. Width averages maxWidth minus 0.026 per pixel per second with the last
     * width, floored at minWidth. Example: last speed 0 and a new 1000 average to 500, then (18 -
     * 13 + 2) / 2 = 3.5.
     */
    private float computeStrokeWidth() {
        final float xVelocity = this.velocityTracker.getXVelocity();
        final float yVelocity = this.velocityTracker.getYVelocity();
        this.speed = (float)Math.pow(Math.pow(xVelocity, 2.0) + Math.pow(yVelocity, 2.0), 0.5);
        this.speed = (this.lastSpeed + this.speed) / 2.0f;
        this.lastSpeed = this.speed;
        final float width = (this.maxWidth - 0.026f * this.speed + this.lastWidth) / 2.0f;
        final float max = width > this.minWidth ? width : this.minWidth;
        return max;
    }

    private static float distance(final float dx, final float dy) {
        return (float)Math.pow(Math.pow(dx, 2.0) + Math.pow(dy, 2.0), 0.5);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        // Needs canvasBitmap from onMeasure; strokes already drawn there are shown with this
        // paint.
        canvas.drawBitmap(this.canvasBitmap, 0.0f, 0.0f, this.paint);
        super.onDraw(canvas);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored; the blank bitmap is made on the first measure pass only,
        // so what is drawn survives later layouts.
        if (this.canvasBitmap == null) {
            this.canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            (this.bitmapCanvas = new Canvas(this.canvasBitmap)).drawColor(Color.TRANSPARENT);
        }
        this.setMeasuredDimension(canvasWidth, canvasHeight);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // Obtained once and kept for the view's lifetime.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        final int actionMasked = motionEvent.getActionMasked();
        // Lifting ends the stroke. Width restarts at minWidth, the paint holds 14 until the next
        // move sets it, and the renderer restarts so the next touch does not join this one.
        if (actionMasked == MotionEvent.ACTION_UP) {
            lastWidth = minWidth;
            paint.setStrokeWidth(14.0f);
            strokeRenderer.reset();
        } else {
            // Down and move events both feed the renderer. Each uses the width set by the previous
            // move and takes the gesture's down time as its timestamp.
            strokeRenderer.addPoint(x, y, motionEvent.getDownTime(), this.paint.getStrokeWidth());
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // Velocity is read before this event is added, so the width reflects movement only
                // up to the previous move.
                final float xVelocity = velocityTracker.getXVelocity();
                final float yVelocity = velocityTracker.getYVelocity();
                speed = (float)Math.pow(Math.pow(xVelocity, 2.0) + Math.pow(yVelocity, 2.0), 0.5);
                speed = (lastSpeed + speed) / 2.0f;
                lastSpeed = speed;
                final float width = (maxWidth - 0.026f * speed + lastWidth) / 2.0f;
                final float max = width > minWidth ? width : minWidth;
                velocityTracker.addMovement(motionEvent);
                // A unit of 1000 gives pixels per second, and each axis is capped at 3000.
                velocityTracker.computeCurrentVelocity(1000, 3000.0f);
                paint.setStrokeWidth(max);
                // Draws the segment built by the addPoint above onto the bitmap canvas, which
                // exists only once onMeasure has run.
                strokeRenderer.draw(this, bitmapCanvas, paint);
                lastWidth = max;
            }
        }
        // Returning true claims the gesture, so later move and up events reach this view.
        return true;
    }
}
