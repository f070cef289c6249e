package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * Handwriting pad of a fixed pixel size. Strokes are drawn into an off-screen bitmap with a
 * speed-dependent width; 1.5 s after the last pen-up a TimeoutTask ends the input, which tells
 * the record listener and, when auto capture is on, marks the pad captureReady and tells the
 * capture listener. Mode 1 keeps a whole signature; mode 2 takes one character at a time and
 * flush() scrolls the written character out to the left.
 */
public class DoodleView extends View {

    /**
     * Called when the pad has a finished input ready to be taken, see captureReady.
     */
    public interface OnCaptureListener {
        void onCaptureFinished();
    }

    /**
     * Called each time an input ends, 1.5 s after the last pen-up.
     */
    public interface RecordListener {
        void onRecord();
    }

    interface StrokeListener {
        void onStrokeEnd();
    }

    private static final int MODE_CHARACTER = 2;

    private static final int DEFAULT_PEN_COLOR = Color.BLACK;
    /**
     * Milliseconds between the last pen-up and the end of the input; a new pen-down within this
     * time continues the same input.
     */
    static final int INPUT_TIMEOUT = 1500;
    /**
     * The pad width divided by this gives scrollStep; for example a 450 px pad gives 30 px.
     */
    static final int SCROLL_STEPS = 15;

    // 是否有笔迹
    public boolean drawn = false;
    // 书写中, 直到输入结束
    public boolean busy = false;
    // 自动截取的内容已准备好
    public boolean captureReady = false;
    public int width;
    public int height;

    boolean smoothEnabled;
    /**
     * Volatile because flush() hands the view to a separate thread; touches are ignored while this
     * is true.
     */
    volatile boolean scrolling = false;
    Bitmap signBitmap;
    Bitmap cacheBitmap;
    Canvas signCanvas;
    float scrollStep;
    final Rect dirtyRect = new Rect();
    float dirtyLeft;
    float dirtyTop;
    float dirtyRight;
    float dirtyBottom;
    float lastX;
    float lastY;
    StrokeListener strokeListener;
    FinishCallback finishCallback;

    private final int mode;
    private final boolean recordTrack;
    private final boolean autoCapture;
    private OnCaptureListener captureListener;
    private RecordListener recordListener;
    private TimeoutTask timeoutTask;
    private final Paint penPaint = new Paint();
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private Bitmap beforeImage;
    private Bitmap afterImage;
    private float minPenWidth;
    private float maxPenWidth;
    private int margin;
    private float lastWidth;
    private float previousWidth;
    private float averageVelocity;
    private long lastTime;
    private boolean penDown = false;
    // 笔迹外框
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    // 轨迹记录 "x,y,压力,时间;" 抬笔压力为 -1
    private final StringBuilder track = new StringBuilder();
    private int trackPoints = 0;
    private long trackStart = -1;

    public DoodleView(Context context, ConfigManager configManager, int width, int height,
            boolean recordTrack, int mode, boolean antialias, boolean autoCapture) {
        super(context);
        this.width = width;
        this.height = height;
        this.recordTrack = recordTrack;
        this.mode = mode;
        this.smoothEnabled = antialias;
        this.autoCapture = autoCapture;
        // Characters are written larger than signatures, so their pen is wider.
        if (mode == MODE_CHARACTER) {
            this.minPenWidth = configManager.getFlexablePxSize(6);
            this.maxPenWidth = configManager.getFlexablePxSize(20);
        } else {
            this.minPenWidth = configManager.getFlexablePxSize(3);
            this.maxPenWidth = configManager.getFlexablePxSize(12);
        }
        this.margin = configManager.getFitPxSize(16);
        this.scrollStep = width / (float) SCROLL_STEPS;
        this.signBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.signCanvas = new Canvas(this.signBitmap);
        this.penPaint.setAntiAlias(true);
        this.penPaint.setColor(DEFAULT_PEN_COLOR);
        this.penPaint.setStyle(Paint.Style.STROKE);
        this.penPaint.setStrokeCap(Paint.Cap.ROUND);
        this.penPaint.setStrokeJoin(Paint.Join.ROUND);
        this.penPaint.setStrokeWidth(this.maxPenWidth);
        // Neighbouring characters are shown faintly.
        this.imagePaint.setAlpha(0x40);
        // endInput is reached only through this listener.
        this.strokeListener = new StrokeListener() {
            @Override
            public void onStrokeEnd() {
                endInput();
            }
        };
        this.timeoutTask = new TimeoutTask(this, INPUT_TIMEOUT);
        // Extents start inverted (min at the pad size, max at 0), so the first extend() call sets
        // both sides.
        resetDirty();
        resetBounds();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public final void setPenColor(int color) {
        this.penPaint.setColor(color);
    }

    public final void setCaptureCompleteListener(OnCaptureListener listener) {
        this.captureListener = listener;
    }

    public final void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * TimeoutTask moves the right and bottom dirty edges back once an input has been drawn.
     */
    final void setStrokeOffsetX(float x) {
        this.dirtyRight = x;
    }

    final void setStrokeOffsetY(float y) {
        this.dirtyBottom = y;
    }

    // Input ended: the pad is free again; listeners learn that a result can be taken.
    private void endInput() {
        this.busy = false;
        if (this.recordListener != null) {
            this.recordListener.onRecord();
        }
        if (this.autoCapture && this.drawn) {
            this.captureReady = true;
            if (this.captureListener != null) {
                this.captureListener.onCaptureFinished();
            }
        }
    }

    private void resetDirty() {
        this.dirtyLeft = this.width;
        this.dirtyTop = this.height;
        this.dirtyRight = 0.0f;
        this.dirtyBottom = 0.0f;
    }

    private void resetBounds() {
        this.minX = this.width;
        this.minY = this.height;
        this.maxX = 0.0f;
        this.maxY = 0.0f;
    }

    /**
     * The ink bounds include half the pen width; the dirty extents track centres only, and
     * drawSegment adds the margin.
     */
    private void extend(float x, float y, float halfWidth) {
        if (x - halfWidth < this.minX) {
            this.minX = x - halfWidth;
        }
        if (x + halfWidth > this.maxX) {
            this.maxX = x + halfWidth;
        }
        if (y - halfWidth < this.minY) {
            this.minY = y - halfWidth;
        }
        if (y + halfWidth > this.maxY) {
            this.maxY = y + halfWidth;
        }
        if (x < this.dirtyLeft) {
            this.dirtyLeft = x;
        }
        if (x > this.dirtyRight) {
            this.dirtyRight = x;
        }
        if (y < this.dirtyTop) {
            this.dirtyTop = y;
        }
        if (y > this.dirtyBottom) {
            this.dirtyBottom = y;
        }
    }

    private void recordPoint(float x, float y, int pressure, long time) {
        if (!this.recordTrack) {
            return;
        }
        // Times are relative to the first point recorded since the last erase, so they start at 0.
        if (this.trackStart < 0) {
            this.trackStart = time;
        }
        this.track.append(Math.round(x)).append(',').append(Math.round(y)).append(',')
                .append(pressure).append(',').append(time - this.trackStart).append(';');
        this.trackPoints++;
    }

    private static int toPressure(MotionEvent event) {
        // Pressure 0.0 to 1.0 maps to 0 to 1024, e.g. 0.5 gives 512; larger device values are
        // clamped to 1024.
        int p = Math.round(event.getPressure() * 1024);
        return p < 0 ? 0 : (p > 1024 ? 1024 : p);
    }

    /**
     * Width from the pen speed (pixels per second), averaged with the two previous widths.
     */
    private float computeWidth(float x, float y, long time) {
        long dt = time - this.lastTime;
        float distance = (float) Math.hypot(x - this.lastX, y - this.lastY);
        // Two events with the same timestamp reuse the average speed, so there is no division by
        // zero.
        float velocity = dt > 0 ? distance * 1000.0f / dt : this.averageVelocity;
        // Each new speed has half the weight, and older speeds fade by half per event.
        this.averageVelocity = (this.averageVelocity + velocity) / 2.0f;
        // With maxPenWidth 12 and an average of 300 px/s this gives 12 - 9.9 = 2.1 before
        // averaging; the result is never below minPenWidth.
        float w = this.maxPenWidth - this.averageVelocity * 0.033f;
        w = (w + this.lastWidth + this.previousWidth) / 3.0f;
        return w > this.minPenWidth ? w : this.minPenWidth;
    }

    private void drawSegment(float x, float y, long time, boolean last) {
        float w = computeWidth(x, y, time);
        float midX = (this.lastX + x) / 2.0f;
        float midY = (this.lastY + y) / 2.0f;
        // Middle pieces end at the midpoint with the last point as control, which rounds corners;
        // the final piece reaches the real end point.
        if (last) {
            this.path.quadTo(this.lastX, this.lastY, x, y);
        } else {
            this.path.quadTo(this.lastX, this.lastY, midX, midY);
        }
        this.penPaint.setStrokeWidth(w);
        this.signCanvas.drawPath(this.path, this.penPaint);
        // Each piece is drawn on its own so that a width change only affects the new piece.
        this.path.rewind();
        // The next piece starts where this one ended, so pieces join without gaps.
        this.path.moveTo(midX, midY);
        extend(this.lastX, this.lastY, w / 2.0f);
        extend(x, y, w / 2.0f);
        this.previousWidth = this.lastWidth;
        this.lastWidth = w;
        this.lastX = x;
        this.lastY = y;
        this.lastTime = time;
        this.drawn = true;
        // The margin widens the repainted area so that the pen width and round caps are redrawn
        // too.
        this.dirtyRect.set(Math.round(this.dirtyLeft) - this.margin, Math.round(this.dirtyTop) - this.margin,
                Math.round(this.dirtyRight) + this.margin, Math.round(this.dirtyBottom) + this.margin);
        invalidate(this.dirtyRect);
    }

    /**
     * Points outside the pad are ignored; moving out of it ends the stroke as a pen-up does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After release() or during a scroll, touches are consumed but change nothing.
        if (this.signBitmap == null || this.scrolling) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // Edges count as inside.
        boolean inside = x >= 0 && y >= 0 && x <= this.width && y <= this.height;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    break;
                }
                // A pen-down before the timeout fires joins this stroke to the same input.
                this.timeoutTask.cancel();
                this.busy = true;
                // The earlier capture no longer matches the pad once new ink is added.
                this.captureReady = false;
                this.penDown = true;
                this.path.reset();
                this.path.moveTo(x, y);
                this.lastX = x;
                this.lastY = y;
                this.lastTime = event.getEventTime();
                this.averageVelocity = 0.0f;
                // The width history starts at the middle width, e.g. (3 + 12) / 2 = 7.5.
                this.lastWidth = this.previousWidth = (this.minPenWidth + this.maxPenWidth) / 2.0f;
                recordPoint(x, y, toPressure(event), event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                // After the pen leaves the pad, further moves are ignored until the next pen-down.
                if (!this.penDown) {
                    break;
                }
                if (!inside) {
                    // The pen-up is recorded at the last point inside the pad, not at the point
                    // outside.
                    recordPoint(this.lastX, this.lastY, -1, event.getEventTime());
                    this.penDown = false;
                    this.timeoutTask.start();
                    break;
                }
                drawSegment(x, y, event.getEventTime(), false);
                recordPoint(x, y, toPressure(event), event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!this.penDown) {
                    break;
                }
                // A release outside the pad draws nothing more and only ends the stroke.
                if (inside) {
                    drawSegment(x, y, event.getEventTime(), true);
                }
                recordPoint(this.lastX, this.lastY, -1, event.getEventTime());
                this.penDown = false;
                this.path.reset();
                this.timeoutTask.start();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pad keeps its fixed size whatever the parent offers.
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The previous character shows at the left edge, the next one at the right edge.
        if (this.beforeImage != null && !this.beforeImage.isRecycled()) {
            // Shifted by half the width, only the right half of the previous character shows, in
            // the left half of the pad; the next character shows the same way on the right.
            canvas.drawBitmap(this.beforeImage, -this.width / 2.0f, 0.0f, this.imagePaint);
        }
        if (this.afterImage != null && !this.afterImage.isRecycled()) {
            canvas.drawBitmap(this.afterImage, this.width / 2.0f, 0.0f, this.imagePaint);
        }
        Bitmap bitmap = this.signBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            // Drawn last so the ink lies over the faint neighbours.
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * The images of the characters before and after the cursor, already scaled to the pad size;
     * null for none.
     */
    public final void setImages(Bitmap before, Bitmap after) {
        this.beforeImage = before;
        this.afterImage = after;
        postInvalidate();
    }

    public final void refresh() {
        postInvalidate();
    }

    // Empties the pad and the recorded track; no input is pending afterwards.
    private void erase() {
        if (this.signBitmap != null && !this.signBitmap.isRecycled()) {
            this.signBitmap.eraseColor(Color.TRANSPARENT);
        }
        this.path.reset();
        this.penDown = false;
        this.drawn = false;
        this.captureReady = false;
        resetBounds();
        resetDirty();
        this.track.setLength(0);
        this.trackPoints = 0;
        this.trackStart = -1;
    }

    public final void clear() {
        this.timeoutTask.cancel();
        this.busy = false;
        erase();
        postInvalidate();
    }

    /**
     * Ends the pending input at once, so that no listener fires for it later.
     */
    public final void commitStroke() {
        // Does not set captureReady and calls no listener.
        this.timeoutTask.cancel();
        this.penDown = false;
        this.path.reset();
        this.busy = false;
    }

    /**
     * Afterwards signBitmap is null, so touches are ignored and the export methods return null.
     * The neighbour images are only dropped, not recycled, because they come from the caller.
     */
    public final void release() {
        this.timeoutTask.cancel();
        this.busy = false;
        if (this.signBitmap != null && !this.signBitmap.isRecycled()) {
            this.signBitmap.recycle();
        }
        this.signBitmap = null;
        this.signCanvas = null;
        if (this.cacheBitmap != null && !this.cacheBitmap.isRecycled()) {
            this.cacheBitmap.recycle();
        }
        this.cacheBitmap = null;
        this.beforeImage = null;
        this.afterImage = null;
    }

    /**
     * The recorded track, one "x,y,pressure,time;" per point with time in ms from the first point
     * and pressure -1 at each pen-up; empty when the pad does not record.
     */
    public final String getPointsString() {
        return this.track.toString();
    }

    /**
     * Number of points in getPointsString().
     */
    public final int getPointCount() {
        return this.trackPoints;
    }

    /**
     * The pad bitmap itself (not a copy).
     */
    public final Bitmap getBitmap() {
        return this.signBitmap;
    }

    /**
     * Bounds of the ink in pad pixels; empty when nothing is drawn.
     */
    public final void getContentBounds(Rect rect) {
        if (!this.drawn) {
            rect.setEmpty();
            return;
        }
        // Bounds include half the pen width, so they can go past the pad and are clamped; min is
        // truncated and max rounded up so the ink is fully covered.
        rect.set(Math.max(0, (int) this.minX), Math.max(0, (int) this.minY),
                Math.min(this.width, (int) Math.ceil(this.maxX)), Math.min(this.height, (int) Math.ceil(this.maxY)));
    }

    /**
     * A copy of the given area, or with null of the ink plus a margin; null when nothing is drawn.
     */
    public final Bitmap getSignatureBitmap(Rect rect) {
        if (!this.drawn || this.signBitmap == null) {
            return null;
        }
        Rect area = new Rect();
        if (rect == null) {
            getContentBounds(area);
            // A negative inset grows the rectangle by the margin on every side.
            area.inset(-this.margin, -this.margin);
        } else {
            area.set(rect);
        }
        // The area is clipped to the bitmap; an area entirely outside it gives null.
        if (!area.intersect(0, 0, this.signBitmap.getWidth(), this.signBitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(this.signBitmap, area.left, area.top, area.width(), area.height());
    }

    /**
     * The written character: the ink's columns over the full pad height, so its place on the line
     * is kept; null when nothing is drawn.
     */
    public final Bitmap exportBitmap() {
        if (!this.drawn || this.signBitmap == null) {
            return null;
        }
        Rect area = new Rect();
        getContentBounds(area);
        area.top = 0;
        area.bottom = this.height;
        // A zero-width column range gives null instead of an exception from createBitmap.
        if (area.width() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(this.signBitmap, area.left, area.top, area.width(), area.height());
    }

    /**
     * Empties the pad for the next input; in character mode the old content scrolls out to the
     * left first.
     */
    public final void flush() {
        this.timeoutTask.cancel();
        this.busy = false;
        // Only character mode with ink scrolls; otherwise the pad is emptied at once.
        if (this.mode == MODE_CHARACTER && this.drawn && this.signBitmap != null) {
            if (this.cacheBitmap != null && !this.cacheBitmap.isRecycled()) {
                this.cacheBitmap.recycle();
            }
            // The copy is taken before erase() clears the pad bitmap.
            this.cacheBitmap = this.signBitmap.copy(Bitmap.Config.ARGB_8888, false);
            erase();
            // Set before the thread starts so that no touch gets through in between.
            this.scrolling = true;
            new Thread(new MatrixScrollTask(this, new Matrix())).start();
            return;
        }
        erase();
        postInvalidate();
    }
}
