/*
 * Captures handwritten signatures in an abstract Android view by drawing into an off-screen ARGB
 * bitmap, which onDraw copies to the screen. onTouchEvent sends single-finger events either to pen
 * drawing, where stroke width shrinks as pen speed rises and is smoothed against the two previous
 * widths, or to erasing with a clearing paint. Multi-finger events pan and fling the view when the
 * bitmap is larger than the view. The touch handlers share the last point, the widths, a velocity
 * tracker, the ink bounding box and a dirty flag, which cropBitmap and getPreviewBitmap read to
 * cut out the inked area. The bitmap and its canvas exist only after onSizeChanged, so drawing,
 * reset and cropping need the view to be laid out first; with recording on, pen points also go to
 * a SignatureRecorder, with -1 marking a pen lift.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.org.bjca.anysign.android.R3.api.brush.StrokeRenderer;
import cn.org.bjca.anysign.android.R3.api.canvas.base.BaseDrawView;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.recorder.SignatureRecorder;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public abstract class SignatureView extends BaseDrawView {
    private static final int DEFAULT_PEN_COLOR = Color.BLACK;
    private static final int CLEAR_COLOR = 0;
    /**
     * Bounding box of all ink since the last reset, in bitmap coordinates; resetBounds inverts it
     * (min at the content size, max at 0) so the first point sets both ends.
     */
    private float maxX;
    private float maxY;
    /**
     * Bounds of the current stroke, used to invalidate only the region it touched; the box is
     * inverted again when a stroke or an erase ends.
     */
    private float dirtyRight;
    private float dirtyBottom;
    private float dirtyLeft;
    private float dirtyTop;
    private float lastX;
    private float lastY;
    private float currentX;
    private float currentY;
    private float midX;
    private float midY;
    private float velocity;
    private float computedWidth;
    private float strokeWidth;
    private Rect clipRect;
    private RectF selection;
    private int moveCount;
    private boolean dirty;
    private int pointerCount;
    private String signerName;
    private float averageVelocity;
    /**
     * The two most recent widths; each new speed-based width is averaged with both, so line
     * thickness changes gradually.
     */
    private float lastWidth;
    private float previousWidth;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private StrokeRenderer strokeRenderer;
    private float pressure;
    private String signerEmail;
    private String documentTag;
    private String signatureId;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float density;
    private SignatureRecorder recorder;
    private Scroller scroller;
    private float minX;
    private float minY;
    private float minPenWidth = 6.0f;
    private float maxPenWidth = 20.0f;
    private int margin = 16;
    private float eraserWidth = 30.0f;
    private Paint penPaint = new Paint();
    private Paint eraserPaint = new Paint();
    private boolean recordEnabled = false;
    private boolean needsScroll = false;
    private final float[] currentPoint = new float[2];
    private Rect focusedRect = new Rect();
    private boolean drawing;
    /**
     * Set once onSizeChanged has taken the bitmap buffer from ConfigManager, so later size changes
     * allocate their own bitmap.
     */
    private boolean bufferReused;
    private BaseDrawView.DrawMode drawMode;
    private final Path path;
    private final Rect invalidateRect;
    /**
     * True while the pen is inside the view; lets handlePenTouch end a stroke exactly once when
     * the pen leaves.
     */
    private boolean inBounds;
    /**
     * Steps shorter than this many pixels keep the previous width instead of using the velocity of
     * a tiny move.
     */
    private float minDistance;
    /**
     * endWidth is the width an ACTION_UP gets in the speed calculation; upWidth and restWidth are
     * what the paint and the smoothing history are set to after the lift.
     */
    private float endWidth;
    private float upWidth;
    private float restWidth;
    private float minStrokeWidth;
    private float maxStrokeWidth;
    /**
     * View size versus content (bitmap) size; the content is never smaller than the view, and
     * scrolling is enabled when it is larger.
     */
    private int viewHeight;
    private int viewWidth;
    private int actualHeight;
    private int actualWidth;
    private ConfigManager configManager;

    /**
     * Raises the content size to at least the view size. Example: view 800×400 with actual
     * 600×1200 gives actualWidth 800 and actualHeight 1200, so needsScroll becomes true. init runs
     * last because resetBounds reads the raised sizes.
     */
    public SignatureView(Context context, ConfigManager configManager, int viewWidth, int viewHeight, int actualWidth, int actualHeight, boolean recordEnabled) {
        super(context);
        this.drawing = false;
        this.bufferReused = false;
        this.drawMode = BaseDrawView.DrawMode.MODE_PEN;
        this.path = new Path();
        this.invalidateRect = new Rect();
        this.inBounds = false;
        this.minDistance = 2.0f;
        this.endWidth = 0.1f;
        this.upWidth = 6.0f;
        this.restWidth = 2.5f;
        this.minStrokeWidth = 2.5f;
        this.maxStrokeWidth = 15.0f;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        if (actualHeight < viewHeight) {
            actualHeight = viewHeight;
        }
        this.actualHeight = actualHeight;
        if (actualWidth >= viewWidth) {
            viewWidth = actualWidth;
        }
        this.actualWidth = viewWidth;
        this.configManager = configManager;
        // viewWidth here is the local parameter, which now holds the raised content width.
        if (this.actualHeight > this.viewHeight || viewWidth > this.viewWidth) {
            this.needsScroll = true;
        }
        this.recordEnabled = recordEnabled;
        if (this.recordEnabled) {
            this.recorder = new SignatureRecorder();
        }
        init(context);
    }

    /**
     * Euclidean length of (x, y) computed with pow, e.g. (3, 4) gives 5.
     */
    private static float hypot(float x, float y) {
        return (float) Math.pow(Math.pow(x, 2.0d) + Math.pow(y, 2.0d), 0.5d);
    }

    // Stroke width derived from the pen speed, smoothed with the two previous widths
    private float computeStrokeWidth(boolean smooth, boolean penUp, double distance) {
        // Steps shorter than minDistance with the pen still down keep the previous width, never
        // below minStrokeWidth. Otherwise width = maxStrokeWidth − speed × 0.015: with 15 and
        // speed 600 that is 6, and averaging with widths 5 and 4 gives 5, above the 2.5 floor. A
        // pen-up returns endWidth without smoothing. The speed is also stored in velocity.
        float minWidth = this.minStrokeWidth;
        if (distance < this.minDistance && !penUp) {
            return Math.max(this.lastWidth, minWidth);
        }
        float speed = this.velocity = GraphicUtil.calJoinedVelocity(this.velocityTracker.getXVelocity(), this.velocityTracker.getYVelocity());
        float width = this.maxStrokeWidth - speed * 0.015f;
        if (penUp) {
            return this.endWidth;
        }
        if (smooth) {
            width = (width + this.lastWidth + this.previousWidth) / 3.0f;
        }
        if (width > minWidth) {
            return width;
        }
        return minWidth;
    }

    /**
     * Rounds half up by adding 0.5 and truncating; truncation goes toward zero, so 2.5 gives 3 but
     * −1.7 gives −1.
     */
    private static int roundToInt(float value) {
        return (int) (((double) value) + 0.5d);
    }

    /**
     * With margin 16, subtracting clamps at 0 (10 gives 0, 40 gives 24); adding has no upper
     * clamp, so callers clip the result against the bitmap size.
     */
    private int applyMargin(float value, boolean subtract) {
        int i = (int) value;
        if (subtract) {
            if (i - this.margin >= 0) {
                return i - this.margin;
            }
            return 0;
        }
        return i + this.margin;
    }

    /**
     * Clears every pixel to transparent and inverts the ink bounds, so cropBitmap and
     * getPreviewBitmap return null until new ink sets dirty again.
     */
    @Override
    public final void reset() {
        this.bitmap.eraseColor(CLEAR_COLOR);
        invalidate();
        resetBounds();
        this.dirty = false;
    }

    private void init(Context context) {
        // resetBounds depends on the sizes the constructor set; adjustViewDip must run before the
        // paints and StrokeRenderer read maxPenWidth, so they get the converted pixel value.
        resetBounds();
        adjustViewDip();
        // Scaled minimum fling speed in pixels per second, compared with the release speed in
        // handleScroll.
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        setKeepScreenOn(true);
        this.scroller = new Scroller(getContext());
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.penPaint.setAntiAlias(true);
        this.penPaint.setColor(DEFAULT_PEN_COLOR);
        this.penPaint.setStyle(Paint.Style.STROKE);
        this.penPaint.setStrokeCap(Paint.Cap.ROUND);
        this.penPaint.setStrokeWidth(this.maxPenWidth);
        this.penPaint.setStrokeJoin(Paint.Join.ROUND);
        // The CLEAR transfer mode zeroes the destination pixels under the stroke, so drawing with
        // this paint erases to transparency.
        this.eraserPaint.setAlpha(0);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth(this.eraserWidth);
        this.strokeRenderer = new StrokeRenderer(context, cn.org.bjca.anysign.android.R3.api.draw.DrawMode.AAROUND, this.maxPenWidth);
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Missing attributes default to recording off and a content size of 0.
        this.recordEnabled = attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res/bjca", "signature_recorder", false);
        if (this.recordEnabled) {
            this.recorder = new SignatureRecorder();
        }
        this.actualWidth = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/bjca", "actual_width", 0);
        this.actualHeight = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/bjca", "actual_height", 0);
    }

    /**
     * Sets the same width defaults as the public constructor but no view or content sizes; these
     * stay 0 until onSizeChanged.
     */
    private SignatureView(Context context) {
        super(context);
        this.drawing = false;
        this.bufferReused = false;
        this.drawMode = BaseDrawView.DrawMode.MODE_PEN;
        this.path = new Path();
        this.invalidateRect = new Rect();
        this.inBounds = false;
        this.minDistance = 2.0f;
        this.endWidth = 0.1f;
        this.upWidth = 6.0f;
        this.restWidth = 2.5f;
        this.minStrokeWidth = 2.5f;
        this.maxStrokeWidth = 15.0f;
        init(context);
    }

    /**
     * Reads recording and content size from XML attributes before init, so resetBounds sees them.
     */
    private SignatureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.drawing = false;
        this.bufferReused = false;
        this.drawMode = BaseDrawView.DrawMode.MODE_PEN;
        this.path = new Path();
        this.invalidateRect = new Rect();
        this.inBounds = false;
        this.minDistance = 2.0f;
        this.endWidth = 0.1f;
        this.upWidth = 6.0f;
        this.restWidth = 2.5f;
        this.minStrokeWidth = 2.5f;
        this.maxStrokeWidth = 15.0f;
        readAttributes(attributeSet);
        init(context);
    }

    private SignatureView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.drawing = false;
        this.bufferReused = false;
        this.drawMode = BaseDrawView.DrawMode.MODE_PEN;
        this.path = new Path();
        this.invalidateRect = new Rect();
        this.inBounds = false;
        this.minDistance = 2.0f;
        this.endWidth = 0.1f;
        this.upWidth = 6.0f;
        this.restWidth = 2.5f;
        this.minStrokeWidth = 2.5f;
        this.maxStrokeWidth = 15.0f;
        readAttributes(attributeSet);
        init(context);
    }

    /**
     * Queries GL_MAX_TEXTURE_SIZE and reports whether either dimension is larger than it.
     */
    private static boolean exceedsMaxTextureSize(int width, int height) {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0] < height || maxSize[0] < width;
    }

    /**
     * Two-finger panning of oversized content. DOWN stops a running fling and remembers the point.
     * MOVE scrolls by the finger delta (a finger moving 30 px right scrolls 30 px left) and feeds
     * the tracker. UP flings when the speed exceeds minFlingVelocity, then recycles the tracker,
     * and onTouchEvent obtains a new one on the next event.
     */
    private void handleScroll(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
            }
            rememberTouch(motionEvent);
        } else if (action == MotionEvent.ACTION_MOVE) {
            scrollBy((int) (this.lastX - motionEvent.getX()), (int) (this.lastY - motionEvent.getY()));
            rememberTouch(motionEvent);
            this.velocityTracker.addMovement(motionEvent);
        } else if (action == MotionEvent.ACTION_UP) {
            // 1000 gives velocities in pixels per second, the same unit as minFlingVelocity.
            this.velocityTracker.computeCurrentVelocity(1000);
            if (Math.abs((float) Math.pow(Math.pow(this.velocityTracker.getXVelocity(), 2.0d) + Math.pow(this.velocityTracker.getYVelocity(), 2.0d), 0.5d)) > this.minFlingVelocity) {
                // Velocities are negated because content scrolls opposite to the finger; the fling
                // is bounded to 0..max scroll on each axis, and computeScroll moves it forward
                // frame by frame.
                this.scroller.fling(getScrollX(), getScrollY(), (int) (-this.velocityTracker.getXVelocity()), (int) (-this.velocityTracker.getYVelocity()), 0, getMaxScrollX(), 0, getMaxScrollY());
            }
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            invalidate();
        }
    }

    // Path-based drawing with quadratic smoothing between touch points
    private void handlePathTouch(MotionEvent motionEvent) {
        this.currentX = motionEvent.getX();
        this.currentY = motionEvent.getY();
        // Touches inside the selection rectangle stop the stroke and are ignored.
        if (this.selection != null && this.selection.contains(this.currentX, this.currentY)) {
            this.drawing = false;
            return;
        }
        this.currentPoint[0] = this.currentX;
        this.currentPoint[1] = this.currentY;
        // The overall ink box is used for cropping; the per-stroke dirty box is used for
        // invalidation.
        if (this.currentX > this.maxX) {
            this.maxX = this.currentX;
        }
        if (this.currentX < this.minX) {
            this.minX = this.currentX;
        }
        if (this.currentY > this.maxY) {
            this.maxY = this.currentY;
        }
        if (this.currentY < this.minY) {
            this.minY = this.currentY;
        }
        if (this.currentX > this.dirtyRight) {
            this.dirtyRight = this.currentX;
        }
        if (this.currentX < this.dirtyLeft) {
            this.dirtyLeft = this.currentX;
        }
        if (this.currentY > this.dirtyBottom) {
            this.dirtyBottom = this.currentY;
        }
        if (this.currentY < this.dirtyTop) {
            this.dirtyTop = this.currentY;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(motionEvent);
                this.drawing = true;
                this.averageVelocity = 0.0f;
                // DOWN only starts the path at the touch point; the first segment is drawn on the
                // next MOVE.
                this.path.moveTo(this.currentX, this.currentY);
                this.lastX = this.currentX;
                this.lastY = this.currentY;
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(motionEvent);
                this.path.reset();
                // Inverts the stroke box using the content size and drops both widths back to
                // minPenWidth, so the next stroke starts thin.
                this.dirtyRight = 0.0f;
                this.dirtyLeft = (float) this.actualWidth;
                this.dirtyBottom = 0.0f;
                this.dirtyTop = (float) this.actualHeight;
                float resetWidth = this.minPenWidth;
                this.previousWidth = resetWidth;
                this.lastWidth = resetWidth;
                this.penPaint.setStrokeWidth(resetWidth);
                this.moveCount = 0;
                this.drawing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.drawing) {
                    this.velocityTracker.addMovement(motionEvent);
                    // Pixels per second, capped at 3000 on each axis.
                    this.velocityTracker.computeCurrentVelocity(1000, 3000.0f);
                    this.midX = (this.currentX + this.lastX) / 2.0f;
                    this.midY = (this.currentY + this.lastY) / 2.0f;
                    // Quadratic curve with the previous touch as control point and the midpoint as
                    // end; consecutive segments meet at midpoints, which rounds the corners
                    // between samples.
                    this.path.quadTo(this.lastX, this.lastY, this.midX, this.midY);
                    // Stroke data is passed on only when both coordinates changed.
                    if (this.currentX != this.lastX && this.currentY != this.lastY) {
                        setStrokeData(this.currentPoint);
                    }
                    this.velocity = (float) Math.pow(Math.pow(this.velocityTracker.getXVelocity(), 2.0d) + Math.pow(this.velocityTracker.getYVelocity(), 2.0d), 0.5d);
                    // Running average: each new speed is averaged with the previous average, so
                    // older speeds lose half their weight on each move.
                    float average = (this.averageVelocity + this.velocity) / 2.0f;
                    this.velocity = average;
                    this.averageVelocity = average;
                    // Example with maxPenWidth 20: an average speed of 300 gives 20 − 9.9 = 10.1;
                    // averaged with widths 8 and 6 this is about 8.03, which is kept because it is
                    // above minPenWidth.
                    this.computedWidth = this.maxPenWidth - average * 0.033f;
                    this.computedWidth = (this.computedWidth + this.lastWidth + this.previousWidth) / 3.0f;
                    float width = this.computedWidth;
                    if (!(width > this.minPenWidth)) {
                        width = this.minPenWidth;
                    }
                    this.strokeWidth = width;
                    if (this.recordEnabled) {
                        // The third value is a linear map of width: width 10 gives 10 × 51.2 − 256
                        // = 256, width 5 gives 0.
                        this.recorder.recordPoint((int) this.currentX, (int) this.currentY, (int) (width * 51.2d - 256.0d), 0L);
                    }
                    this.penPaint.setStrokeWidth(this.strokeWidth);
                    this.bitmapCanvas.drawPath(this.path, this.penPaint);
                    // Post-increment compares the old count, so a stroke marks the view dirty only
                    // from its sixth move on; once set, dirty stays true until reset.
                    if (this.moveCount++ > 4) {
                        this.dirty = true;
                    }
                    // The path restarts at the midpoint, so the next quadTo continues where this
                    // segment ended and earlier segments are not redrawn with the new width.
                    this.path.rewind();
                    this.path.moveTo(this.midX, this.midY);
                    this.lastX = this.currentX;
                    this.lastY = this.currentY;
                    this.previousWidth = this.lastWidth;
                    this.lastWidth = this.computedWidth;
                    // Redraws only the stroke's box, grown by margin on each side.
                    this.invalidateRect.set(Math.round(this.dirtyLeft) - this.margin, Math.round(this.dirtyTop) - this.margin, Math.round(this.dirtyRight) + this.margin, Math.round(this.dirtyBottom) + this.margin);
                    invalidate(this.invalidateRect);
                }
                break;
        }
    }

    /**
     * Stores the touch as the base for the next scroll delta.
     */
    private void rememberTouch(MotionEvent motionEvent) {
        this.lastX = motionEvent.getX();
        this.lastY = motionEvent.getY();
    }

    /**
     * Pen handling used by onTouchEvent; returns false only for points outside the view.
     */
    private boolean handlePenTouch(MotionEvent motionEvent) {
        StrokeRenderer renderer = this.strokeRenderer;
        this.currentX = motionEvent.getX();
        this.currentY = motionEvent.getY();
        // A touch inside the selection drops the renderer's pending stroke and is consumed without
        // drawing.
        if (this.selection != null && this.selection.contains(this.currentX, this.currentY)) {
            renderer.reset();
            this.drawing = false;
            return true;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        Paint paint = this.penPaint;
        int action = motionEvent.getActionMasked();
        if (this.currentX < 0.0f || this.currentY < 0.0f || this.currentX > ((float) this.viewWidth) || this.currentY > ((float) this.viewHeight)) {
            // The pen left the view: finish the stroke in progress
            if (this.inBounds) {
                if (this.recordEnabled) {
                    // -1 in the width slot marks a pen lift, the same marker ACTION_UP records.
                    this.recorder.recordPoint(roundToInt(this.currentX), roundToInt(this.currentY), -1, motionEvent.getEventTime());
                }
                // Resetting the renderer makes points after re-entry start a new stroke instead of
                // joining across the gap outside the view.
                renderer.reset();
                this.inBounds = false;
            }
            return false;
        }
        this.inBounds = true;
        // Only points inside the view grow the ink box and the stroke box.
        if (this.currentX > this.maxX) {
            this.maxX = this.currentX;
        }
        if (this.currentX < this.minX) {
            this.minX = this.currentX;
        }
        if (this.currentY > this.maxY) {
            this.maxY = this.currentY;
        }
        if (this.currentY < this.minY) {
            this.minY = this.currentY;
        }
        if (this.currentX > this.dirtyRight) {
            this.dirtyRight = this.currentX;
        }
        if (this.currentX < this.dirtyLeft) {
            this.dirtyLeft = this.currentX;
        }
        if (this.currentY > this.dirtyBottom) {
            this.dirtyBottom = this.currentY;
        }
        if (this.currentY < this.dirtyTop) {
            this.dirtyTop = this.currentY;
        }
        this.currentPoint[0] = this.currentX;
        this.currentPoint[1] = this.currentY;
        this.velocityTracker.addMovement(motionEvent);
        this.velocityTracker.computeCurrentVelocity(1000, 3000.0f);
        // smooth and penUp are always opposite; the width formula below is the same one
        // computeStrokeWidth uses.
        boolean smooth = action != MotionEvent.ACTION_UP;
        boolean penUp = action == MotionEvent.ACTION_UP;
        // Distance to the previous event's point; for DOWN this is the last point of the previous
        // stroke.
        double distance = GraphicUtil.calculateDistance(this.currentX, this.currentY, this.lastX, this.lastY);
        float width = this.minStrokeWidth;
        // Short step with the pen down: keep the last width, at least minStrokeWidth, e.g. last 7
        // with minimum 2.5 stays 7.
        if (distance < ((double) this.minDistance) && !penUp) {
            width = Math.max(this.lastWidth, width);
        } else {
            this.velocity = GraphicUtil.calJoinedVelocity(this.velocityTracker.getXVelocity(), this.velocityTracker.getYVelocity());
            float speedWidth = this.maxStrokeWidth - (0.015f * this.velocity);
            if (penUp) {
                width = this.endWidth;
            } else {
                if (smooth) {
                    // MOVE sets lastWidth and previousWidth to the same value, so a speed width of
                    // 5 after width 8 gives (5 + 8 + 8) / 3 = 7.
                    speedWidth = (speedWidth + this.lastWidth + this.previousWidth) / 3.0f;
                }
                if (speedWidth > width) {
                    width = speedWidth;
                }
            }
        }
        // For ACTION_UP this endWidth is replaced by upWidth below.
        paint.setStrokeWidth(width);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only passes the event on; no renderer point is added until the first MOVE.
                handleTouch(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                // Restarts the smoothing history at restWidth so the next stroke does not inherit
                // this stroke's final width.
                this.lastWidth = this.previousWidth = this.restWidth;
                paint.setStrokeWidth(this.upWidth);
                if (this.recordEnabled) {
                    this.recorder.recordPoint(roundToInt(this.currentX), roundToInt(this.currentY), -1, motionEvent.getEventTime());
                }
                renderer.reset();
                // The tracker is recycled at the end of each stroke; onTouchEvent obtains a new
                // one on the next event.
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                handleTouch(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // The point goes to the renderer with its event time and width, and the renderer
                // then draws onto the bitmap canvas with the pen paint.
                renderer.addPoint(this.currentX, this.currentY, motionEvent.getEventTime(), width);
                if (this.recordEnabled) {
                    this.recorder.recordPoint(roundToInt(this.currentX), roundToInt(this.currentY), roundToInt(width), motionEvent.getEventTime());
                }
                renderer.draw(this, this.bitmapCanvas, paint);
                if (this.currentX != this.lastX && this.currentY != this.lastY) {
                    setStrokeData(this.currentPoint);
                }
                this.lastWidth = width;
                this.previousWidth = width;
                // Unlike the path mode, a single move is enough to mark the view dirty.
                this.dirty = true;
                break;
        }
        // Stored for every action that reaches here, so the next distance is measured from this
        // point.
        this.lastX = this.currentX;
        this.lastY = this.currentY;
        return true;
    }

    @Override
    public final Paint getEraserPaint() {
        return this.eraserPaint;
    }

    /**
     * Erases along straight lines between touch points with the clearing paint. The dirty flag and
     * the ink bounds are left unchanged, so cropping still covers all ink drawn before.
     */
    private void handleEraserTouch(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int inset = this.margin;
        getFocusedRect(this.focusedRect);
        // Adds the focused rectangle's left and top; for a plain View that rectangle is the
        // drawing rectangle, whose origin is the current scroll offset.
        x += (float) this.focusedRect.left;
        y += (float) this.focusedRect.top;
        if (x > this.dirtyRight) {
            this.dirtyRight = x;
        }
        if (x < this.dirtyLeft) {
            this.dirtyLeft = x;
        }
        if (y > this.dirtyBottom) {
            this.dirtyBottom = y;
        }
        if (y < this.dirtyTop) {
            this.dirtyTop = y;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = x;
                this.lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                this.bitmapCanvas.drawLine(this.lastX, this.lastY, x, y, this.eraserPaint);
                this.invalidateRect.set(Math.round(this.dirtyLeft) - inset, Math.round(this.dirtyTop) - inset, Math.round(this.dirtyRight) + inset, Math.round(this.dirtyBottom) + inset);
                this.lastX = x;
                this.lastY = y;
                invalidate(this.invalidateRect);
                break;
            case MotionEvent.ACTION_UP:
                // Inverts the stroke box using the view size, then reports the final point through
                // setPenPosition, which does nothing here unless a subclass overrides it.
                this.dirtyRight = 0.0f;
                this.dirtyLeft = (float) this.viewWidth;
                this.dirtyBottom = 0.0f;
                this.dirtyTop = (float) this.viewHeight;
                setPenPosition(new Point(Math.round(x), Math.round(y)));
                break;
        }
    }

    @Override
    public final Paint getPenPaint() {
        return this.penPaint;
    }

    private static int getZeroOffsetX() {
        return 0;
    }

    private static int getZeroOffsetY() {
        return 0;
    }

    /**
     * Largest vertical scroll, never negative: content 1200 high in a view 400 high allows 800.
     */
    private int getMaxScrollY() {
        int i = this.actualHeight - getHeight();
        return i < 0 ? 0 : i;
    }

    private int getMaxScrollX() {
        int i = this.actualWidth - getWidth();
        return i < 0 ? 0 : i;
    }

    /**
     * Stops a fling in progress; does nothing when the scroller is idle.
     */
    private void stopScroll() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    private RectF getSelection() {
        return this.selection;
    }

    /**
     * Inverted box: min starts at the content size and max at 0, so the first point sets both.
     */
    private void resetBounds() {
        this.minX = (float) this.actualWidth;
        this.minY = (float) this.actualHeight;
        this.maxX = 0.0f;
        this.maxY = 0.0f;
    }

    /**
     * The new mode is used from the next touch event on, even in the middle of a gesture.
     */
    @Override
    public final void setMode(BaseDrawView.DrawMode mode) {
        this.drawMode = mode;
    }

    @Override
    public final BaseDrawView.DrawMode getMode() {
        return this.drawMode;
    }

    /**
     * Cuts the ink box plus margin out of the bitmap, shrinking the margin at any edge it would
     * cross. Example with bitmap width 800 and margin 16: minX 5 and maxX 790 give x = 0 and width
     * 790 + 10 = 800. Returns null while nothing is marked dirty.
     */
    @Override
    public final Bitmap cropBitmap(Rect rect) {
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        int left = Math.round(this.minX);
        int top = Math.round(this.minY);
        int right = Math.round(this.maxX);
        int bottom = Math.round(this.maxY);
        int inset = Math.round(this.margin);
        int x = left - (left - inset < 0 ? left : inset);
        int y = top - (top - inset < 0 ? top : inset);
        int cropWidth = right + (right + inset > width ? width - right : inset) - x;
        int cropHeight = bottom + (bottom + inset > height ? height - bottom : inset) - y;
        if (!this.dirty) {
            return null;
        }
        return Bitmap.createBitmap(this.bitmap, x, y, cropWidth, cropHeight);
    }

    /**
     * Margin is subtracted only at left and top; the width is the span plus margin, clipped at the
     * bitmap edge. Example with margin 16: minX 100 and maxX 300 give left 84 and width 216,
     * ending at x 300.
     */
    @Override
    public final Bitmap getPreviewBitmap() {
        // Nothing drawn yet (or since reset): the bounds are still inverted, so there is no preview.
        if (!this.dirty) {
            return null;
        }
        int left = applyMargin(this.minX, true);
        int top = applyMargin(this.minY, true);
        int spanX = applyMargin(this.maxX - this.minX, false);
        int width = left + spanX > this.bitmap.getWidth() ? this.bitmap.getWidth() - left : spanX;
        int spanY = applyMargin(this.maxY - this.minY, false);
        int height = top + spanY > this.bitmap.getHeight() ? this.bitmap.getHeight() - top : spanY;
        return Bitmap.createBitmap(this.bitmap, left, top, width, height);
    }

    @Override
    public final Bitmap getCanvasBitmap() {
        return this.bitmap;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * Converts the default sizes to pixels through ConfigManager, reading each current value and
     * writing back the result, so a second call would convert values that are already converted;
     * minDistance and the end, up and rest widths are not converted.
     */
    @Override
    public void adjustViewDip() {
        ConfigManager config = this.configManager;
        this.maxPenWidth = config.getFlexablePxSize(Math.round(this.maxPenWidth));
        this.minPenWidth = config.getFlexablePxSize(Math.round(this.minPenWidth));
        this.margin = config.getFitPxSize(this.margin);
        this.eraserWidth = config.dipToPixel(this.eraserWidth);
        this.minStrokeWidth = config.getFlexablePxSize(Math.round(this.minStrokeWidth));
        this.maxStrokeWidth = config.getFlexablePxSize(Math.round(this.maxStrokeWidth));
    }

    /**
     * Erases the given rectangle from the bitmap with the clearing paint and redraws that area;
     * the rectangle is not stored.
     */
    @Override
    public final void setClipRect(Rect rect) {
        this.bitmapCanvas.drawRect(rect, this.eraserPaint);
        invalidate(rect);
    }

    @Override
    public void destroy() {
        // After recycling, onDraw skips the bitmap.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
    }

    /**
     * Replaces the paint used by later strokes and by onDraw; handlePenTouch still sets its stroke
     * width on every event.
     */
    @Override
    public final void setPaint(Paint paint) {
        this.penPaint = paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is sized from the content dimensions as they are before this call raises them
        // to at least w × h.
        super.onSizeChanged(w, h, oldw, oldh);
        // The shared buffer from the config is only taken once
        if (this.bufferReused || this.configManager.getBitmapBuffer() == null) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            this.bitmap = Bitmap.createBitmap(this.actualWidth, this.actualHeight, Bitmap.Config.ARGB_8888);
        } else {
            this.bitmap = this.configManager.getBitmapBuffer();
            this.bufferReused = true;
        }
        this.bitmapCanvas = new Canvas(this.bitmap);
        // Adds anti-aliasing and bitmap filtering to every paint drawn through this canvas, and
        // clears no flags.
        this.bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        this.bitmapCanvas.drawColor(CLEAR_COLOR);
        // Records the laid-out size and keeps the content at least that large; needsScroll is only
        // ever set true here, never cleared.
        this.viewHeight = h;
        this.viewWidth = w;
        if (this.actualHeight >= h) {
            h = this.actualHeight;
        }
        this.actualHeight = h;
        if (this.actualWidth >= w) {
            w = this.actualWidth;
        }
        this.actualWidth = w;
        if (this.actualHeight > this.viewHeight || w > this.viewWidth) {
            this.needsScroll = true;
        }
    }

    @Override
    public void setPenPosition(Point point) {
    }

    /**
     * Moves a running fling forward each frame; postInvalidate asks for another frame, which calls
     * this again until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Touches inside this rectangle are ignored by pen drawing; null turns the check off.
     */
    public final void setSelection(RectF rectF) {
        this.selection = rectF;
    }

    /**
     * Obtains the velocity tracker lazily, because pen-up and scroll release recycle it. Several
     * fingers pan only when the content is larger than the view; a single finger draws or erases
     * according to the mode. Always returns true, so the view keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        if (motionEvent.getPointerCount() > 1 && this.needsScroll) {
            handleScroll(motionEvent);
        }
        if (motionEvent.getPointerCount() == 1 && this.drawMode == BaseDrawView.DrawMode.MODE_PEN) {
            handlePenTouch(motionEvent);
        } else if (motionEvent.getPointerCount() == 1 && this.drawMode == BaseDrawView.DrawMode.MODE_ERASER) {
            handleEraserTouch(motionEvent);
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.min(Math.max(x, 0), getMaxScrollX()), Math.min(Math.max(y, 0), getMaxScrollY()));
    }

    /**
     * Ignores the parent's constraints and always asks for the current view size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!(this.bitmap == null || this.bitmap.isRecycled())) {
            // The canvas is already shifted by the scroll, so drawing the bitmap at 0,0 makes the
            // content move with scrolling.
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.penPaint);
        }
        super.onDraw(canvas);
    }
}
