package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.canvas.base.BaseDrawView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignRenderer;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import java.util.ArrayList;

/**
 * Vertically scrolling writing pad in rows (segments) of itemHeight, enough rows for the
 * commitment text and at least one view high. Touches always go to the ink canvas; the page
 * buttons scroll, and one second after the pen is lifted the row just written is brought back
 * into view. The row under the pen is highlighted, and each row remembers whether it holds ink.
 */
public abstract class BaseSignView extends ScrollView implements SignRenderer, SignLifecycle {

    /**
     * One row of the pad; enabled while it holds ink.
     */
    static final class Segment {
        boolean enabled = false;
    }

    private static final int LANDMARK_COLOR = 0x1a3f7fbf;

    /**
     * Row height, a design value until adjustViewDip converts it to pixels (once per instance).
     */
    int itemHeight = 225;
    // Row of the last pen-down or pen-up, -1 before the first touch
    int touchIndex = -1;
    // Row of the last pen position or stroke point
    int currentIndex = -1;
    int contentWidth;
    /**
     * Bounds of the current page, a view height starting at the row last touched: [0] its bottom
     * and [1] its left edge, in content coordinates.
     */
    final int[] scrollBounds = new int[2];
    SegmentCanvasView contentView;
    final Rect focusRect = new Rect();
    final ArrayList<Segment> segments = new ArrayList<Segment>();

    private final ConfigManager configManager;
    private final ViewGroup.LayoutParams layoutParams;
    private final int horizontalInset;
    private int contentHeight;
    private Point penPosition;
    private final Rect landmark = new Rect();
    private final Paint linePaint = new Paint();
    private final Paint landmarkPaint = new Paint();
    private float strokeWidth = 1.5f;
    private float grayStrokeWidth = 1.0f;
    private final ScrollDelayTask scrollTask;

    public BaseSignView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager, int inset, SignatureObj signatureObj) {
        super(context);
        this.configManager = configManager;
        this.layoutParams = layoutParams;
        this.horizontalInset = inset;
        // Must run before itemHeight is used below; a second call would convert the value again.
        adjustViewDip();
        setLayoutParams(layoutParams);
        setWillNotDraw(false);
        this.contentWidth = layoutParams.width - this.horizontalInset;
        // Square cells: a row holds contentWidth / itemHeight characters, e.g. 1000 / 200 = 5, so
        // a 40-char commitment needs 8 rows.
        int perLine = Math.max(1, this.contentWidth / this.itemHeight);
        int length = signatureObj.commitment == null ? 0 : signatureObj.commitment.length();
        // Rounds up: 41 chars at 5 per row need 9 rows.
        int rows = length % perLine == 0 ? length / perLine : length / perLine + 1;
        // Also rounded up. For example, a view 1000 high with 225 rows needs 5 rows so the pad
        // fills the view.
        int viewRows = layoutParams.height % this.itemHeight == 0 ? layoutParams.height / this.itemHeight : layoutParams.height / this.itemHeight + 1;
        // At least one row, even for an empty commitment and zero height.
        rows = Math.max(1, Math.max(rows, viewRows));
        this.contentHeight = rows * this.itemHeight;
        for (int i = 0; i < rows; i++) {
            this.segments.add(new Segment());
        }
        this.contentView = new SegmentCanvasView(this, context, configManager, this.contentWidth, this.contentHeight, 0, 0, false);
        this.contentView.setOnTouchListener(new FocusOnTouchListener(this));
        setOnTouchListener(new NoOpTouchListener(this));
        addView(this.contentView);
        this.strokeWidth = configManager.dipToPixel(this.strokeWidth);
        this.grayStrokeWidth = configManager.dipToPixel(this.grayStrokeWidth);
        this.linePaint.setColor(Color.GRAY);
        this.linePaint.setStrokeWidth(this.grayStrokeWidth);
        this.landmarkPaint.setColor(LANDMARK_COLOR);
        this.landmarkPaint.setStyle(Paint.Style.FILL);
        this.scrollTask = new ScrollDelayTask(this, 0.0f);
    }

    public abstract void refreshContent();

    @Override
    public void adjustViewDip() {
        this.itemHeight = this.configManager.getFitPxSize(this.itemHeight);
    }

    private int rowAt(float y) {
        // Negative y would truncate to row 0, so it is sent to -1 instead. Rows past the end are
        // returned as is, and callers check isValidIndex.
        return y < 0 ? -1 : (int) (y / this.itemHeight);
    }

    final boolean isValidIndex(int index) {
        return -1 < index && index < this.segments.size();
    }

    final int findCurrentIndex() {
        if (this.penPosition == null) {
            return -1;
        }
        return rowAt(this.penPosition.y);
    }

    void setPenPosition(Point point) {
        this.penPosition = point;
    }

    // Highlights the row of the given point.
    private void markRow(int row) {
        if (isValidIndex(row)) {
            this.landmark.set(0, row * this.itemHeight, this.contentWidth, (row + 1) * this.itemHeight);
        } else {
            this.landmark.setEmpty();
        }
        invalidate();
    }

    final void drawLandmark(Point point) {
        markRow(point == null ? -1 : rowAt(point.y));
    }

    /**
     * The stroke point [x, y] becomes the pen position and its row is highlighted.
     */
    final void drawLandmarkLine(float[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        this.penPosition = new Point(Math.round(data[0]), Math.round(data[1]));
        markRow(rowAt(data[1]));
    }

    private void updateScrollBounds() {
        int row = isValidIndex(this.touchIndex) ? this.touchIndex : 0;
        // For example, touchIndex 3, rows of 225 and a height of 900 give 675 + 900 = 1575.
        this.scrollBounds[0] = row * this.itemHeight + getHeight();
        this.scrollBounds[1] = 0;
    }

    /**
     * Pen down and pen up from the canvas: writing stops the follow-up scroll, lifting the pen
     * starts it again.
     */
    void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No follow-up scroll may move the pad while the pen is down.
                this.scrollTask.cancel();
                this.touchIndex = rowAt(event.getY());
                updateScrollBounds();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchIndex = rowAt(event.getY());
                updateScrollBounds();
                // Restarted on each lift, so the delayed scroll runs only after the last stroke.
                this.scrollTask.start();
                break;
        }
    }

    /**
     * Centres the content point (x, y) in the view as far as the scroll range allows.
     */
    final void _scrollToCenter(int x, int y) {
        // smoothScrollTo keeps the result inside the scroll range. For example, y 1000 in a view
        // 800 high scrolls to 600.
        smoothScrollTo(x - (getWidth() >> 1), y - (getHeight() >> 1));
    }

    /**
     * Brings the row last touched back into the view when it is not wholly visible.
     */
    final void _smoothScrollInCurrentPage() {
        if (!isValidIndex(this.touchIndex)) {
            return;
        }
        int top = this.touchIndex * this.itemHeight;
        int scrollY = getScrollY();
        // For example, row 4 of 225 spans 900..1125; with scrollY 500 and height 600 the view ends
        // at 1100, so it scrolls.
        if (top < scrollY || top + this.itemHeight > scrollY + getHeight()) {
            post(new CenterScrollRunnable(this));
        }
    }

    @Override
    public boolean hasContent() {
        // A dirty canvas alone is not enough; at least one row must be marked as holding ink.
        if (this.contentView == null || !this.contentView.isDirty()) {
            return false;
        }
        for (int i = 0; i < this.segments.size(); i++) {
            if (this.segments.get(i).enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ink cropped and scaled down to fit perLine characters of wordW by as many rows of wordH
     * as the commitment needs; it is never enlarged. Null when nothing is written.
     */
    @Override
    public Bitmap renderSignature(int wordW, int wordH, int perLine, String commitment) {
        if (this.contentView == null) {
            return null;
        }
        Bitmap source = this.contentView.cropBitmap(null);
        if (source == null) {
            return null;
        }
        // commitment must not be null and perLine must be positive.
        int rows = commitment.length() % perLine == 0 ? commitment.length() / perLine : commitment.length() / perLine + 1;
        int targetWidth = wordW * perLine;
        int targetHeight = Math.max(1, rows) * wordH;
        float width = source.getWidth();
        float height = source.getHeight();
        Matrix matrix = new Matrix();
        float scale;
        // A wider target than source makes height the limit. For example, 50 by 10 per row and 3
        // rows of 50 gives 500x150; an 800x400 source scales by 150/400 = 0.375 to 300x150.
        if ((float) targetWidth / targetHeight > width / height) {
            if (height < targetHeight) {
                // Already smaller along the limiting side, so it is returned at its own size.
                return source;
            }
            scale = targetHeight / height;
        } else {
            if (width < targetWidth) {
                return source;
            }
            scale = targetWidth / width;
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void clear() {
        if (this.contentView != null) {
            this.contentView.reset();
        }
        for (int i = 0; i < this.segments.size(); i++) {
            this.segments.get(i).enabled = false;
        }
        this.scrollTask.cancel();
        this.touchIndex = -1;
        this.currentIndex = -1;
        this.penPosition = null;
        this.landmark.setEmpty();
        invalidate();
        // Posted so the scroll to the top runs after the reset is laid out.
        post(new ScrollRunnable(this, 0));
    }

    // First row wholly or partly in view, and rows per view
    private int firstVisibleRow() {
        // Integer division, so a partly scrolled row counts as the first one.
        return getScrollY() / this.itemHeight;
    }

    private int rowsPerPage() {
        return Math.max(1, getHeight() / this.itemHeight);
    }

    @Override
    public synchronized void pageUp() {
        // For example, scrollY 1000 with rows of 225 gives row 4; a view 900 high holds 4 rows, so
        // it goes to row 0.
        post(new SmoothScrollRunnable(this, Math.max(0, firstVisibleRow() - rowsPerPage())));
    }

    @Override
    public synchronized void pageDown() {
        // The last start row that still fills a page: 12 rows at 4 per page gives 8.
        int last = Math.max(0, this.segments.size() - rowsPerPage());
        post(new SmoothScrollRunnable(this, Math.min(last, firstVisibleRow() + rowsPerPage())));
    }

    /**
     * The eraser; redo returns to the pen.
     */
    @Override
    public void undo() {
        if (this.contentView != null) {
            this.contentView.setMode(BaseDrawView.DrawMode.MODE_ERASER);
        }
    }

    @Override
    public void redo() {
        if (this.contentView != null) {
            this.contentView.setMode(BaseDrawView.DrawMode.MODE_PEN);
        }
    }

    @Override
    public int getContentWidth() {
        // The full width including the inset taken off the canvas.
        return this.contentWidth + this.horizontalInset;
    }

    /**
     * The whole canvas bitmap (not a copy).
     */
    @Override
    public Bitmap getThumbnail() {
        if (this.contentView != null) {
            return this.contentView.getCanvasBitmap();
        }
        return null;
    }

    @Override
    public void destroy() {
        this.scrollTask.cancel();
        if (this.contentView != null) {
            this.contentView.destroy();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds depend on getHeight, so they are recomputed with the new size.
        updateScrollBounds();
        post(new ConditionalCenterRunnable(this));
    }

    /**
     * Row rules as in SignatureScrollView (a white line over a gray one, inset 3% each side),
     * with the row under the pen tinted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.landmark.isEmpty()) {
            canvas.drawRect(this.landmark, this.landmarkPaint);
        }
        Paint paint = this.linePaint;
        // A 3% inset on each side: a width of 1000 gives rules from 30 to 970.
        float startX = (float) ((int) (this.contentWidth * 0.03));
        float endX = (float) ((int) (this.contentWidth * 0.97));
        // Raised by both widths so the gray line, drawn strokeWidth lower, stays inside the row.
        // For example, rows of 225 with widths 3 and 2 put the white line at 220 and the gray one
        // at 223.
        float y = this.itemHeight - (this.strokeWidth + this.grayStrokeWidth);
        for (int row = 0; row < this.segments.size(); row++) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(this.strokeWidth);
            canvas.drawLine(startX, y, endX, y, paint);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(this.grayStrokeWidth);
            canvas.drawLine(startX, y + this.strokeWidth, endX, y + this.strokeWidth, paint);
            y += this.itemHeight;
        }
        // Children are drawn after onDraw, so the rules and highlight lie beneath the ink canvas.
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts: touches are writing, scrolling is done by the page buttons.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A fixed size in the layout params wins; MATCH_PARENT and WRAP_CONTENT are negative and
        // keep the measured size.
        if (this.layoutParams.height > 0 && this.layoutParams.width > 0) {
            setMeasuredDimension(this.layoutParams.width, this.layoutParams.height);
        }
    }
}
