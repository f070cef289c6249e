/*
 * Vertical scroller that hosts one InkLineView canvas and draws ruled guide lines behind it. The
 * canvas is as wide as the layout width less the horizontal inset. It holds one row of lineHeight
 * pixels per group of padSettings.scale characters of the signature's commitment text, so long
 * texts scroll. Paging posts ScrollUpRunnable or ScrollDownRunnable to move by one layout height,
 * and undo and redo switch the canvas between eraser and pen. renderSignature crops the canvas
 * image, destroys the canvas and scales the image down into a box sized for the text. Touch is
 * never intercepted from the canvas, and on FROYO a touch-down is recast through reflection as the
 * start of a drag.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.canvas.base.BaseDrawView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignRenderer;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController.CaptureParams;
import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import java.lang.reflect.Field;

public final class SignatureScrollView extends ScrollView implements SignRenderer, SignLifecycle {
    private boolean sizeValid;
    SignatureView canvasView;
    final Rect visibleRect = new Rect();
    private ViewGroup.LayoutParams layoutParams;
    private CaptureParams padSettings;
    private ConfigManager configManager;
    private Context context;
    /**
     * Row height; starts as a base size and is replaced by its ConfigManager.getFitPxSize value in
     * adjustViewDip.
     */
    private int lineHeight = 225;
    private int fitWidth = 225;
    private int contentWidth;
    private int contentHeight;
    private int horizontalInset;
    /**
     * Width of each row's white line; starts in dip and holds pixels once the constructor converts
     * it with dipToPixel. grayStrokeWidth below follows the same rule for the gray line.
     */
    private float strokeWidth = 1.5f;
    private float grayStrokeWidth = 1.0f;
    /**
     * Gates line drawing in onDraw and the mode switches in undo and redo; set to true at
     * construction.
     */
    private boolean linesEnabled;
    private Paint linePaint;

    public SignatureScrollView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager, int inset, SignatureObj signatureData, CaptureParams padSettings) {
        super(context);
        this.configManager = configManager;
        this.context = context;
        this.layoutParams = layoutParams;
        this.horizontalInset = inset;
        this.padSettings = padSettings;
        // Must run before contentHeight is computed, because it turns lineHeight into the pixel
        // size that the height is a multiple of.
        adjustViewDip();
        setLayoutParams(layoutParams);
        this.contentWidth = layoutParams.width - this.horizontalInset;
        CaptureParams settings = this.padSettings;
        // The height is the ceiling of the commitment length over padSettings.scale, at least one
        // row, times lineHeight. For example, 25 characters with a divisor of 10 give 3 rows, and
        // an empty text still gives one row. A divisor of zero throws ArithmeticException.
        this.contentHeight = Math.max(1, signatureData.commitment.length() % settings.scale == 0 ? signatureData.commitment.length() / settings.scale : (signatureData.commitment.length() / settings.scale) + 1) * this.lineHeight;
        // The canvas takes the computed content size, and this view refers to it through
        // canvasView.
        this.canvasView = new InkLineView(this, context, configManager, this.contentWidth, this.contentHeight, 0, 0, false);
        // Keeps visibleRect set to the canvas's focused rectangle on each touch.
        this.canvasView.setOnTouchListener(new ViewportUpdateListener(this));
        this.addView(this.canvasView);
        // Converted only after the canvas exists. The line paint below starts with the gray width,
        // and onDraw switches between the two widths for each line.
        this.strokeWidth = this.configManager.dipToPixel(this.strokeWidth);
        this.grayStrokeWidth = this.configManager.dipToPixel(this.grayStrokeWidth);
        this.linePaint = new Paint();
        this.linePaint.setColor(Color.GRAY);
        this.linePaint.setStrokeWidth(this.grayStrokeWidth);
        this.linesEnabled = true;
    }

    /**
     * Draws the same ruling as the loop in onDraw onto the given canvas.
     */
    private void drawLines(Canvas canvas) {
        Paint paint = this.linePaint;
        int height = this.contentHeight;
        int lineCount = height / this.lineHeight;
        int width = this.contentWidth;
        // The first line sits just above the bottom of the first row, raised by both stroke widths
        // so the white line and the gray one under it fit inside the row.
        float y = this.lineHeight - (this.strokeWidth + this.grayStrokeWidth);
        // When the content is at least as tall as the view, one line fewer is drawn, so the last
        // row gets none. For example, contentHeight 675 with lineHeight 225 gives 3 rows but only
        // 2 lines if the layout height is at most 675.
        if (height >= this.layoutParams.height) {
            --lineCount;
        }

        int row;
        for (row = 0; row < lineCount; ++row) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(this.strokeWidth);
            double widthValue = width;
            // Lines span 3% to 97% of the content width, truncated to whole pixels: 30 to 970 for
            // a width of 1000.
            float endX = (int) (widthValue * 0.97);
            float startX = (int) (widthValue * 0.03);
            canvas.drawLine(startX, y, endX, y, paint);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(this.grayStrokeWidth);
            float grayY = y + this.strokeWidth;
            canvas.drawLine(startX, grayY, endX, grayY, paint);
            y += this.lineHeight;
        }

    }

    /**
     * Repeats the constructor's setup for new layout params, creating and adding a new canvas.
     */
    private void applyLayout(ViewGroup.LayoutParams params, SignatureObj signatureData) {
        this.adjustViewDip();
        this.setLayoutParams(params);
        this.contentWidth = params.width - this.horizontalInset;
        CaptureParams settings = this.padSettings;
        this.contentHeight = Math.max(1, signatureData.commitment.length() % settings.scale == 0 ? signatureData.commitment.length() / settings.scale : (signatureData.commitment.length() / settings.scale) + 1) * this.lineHeight;
        this.canvasView = new InkLineView(this, this.context, this.configManager, this.contentWidth, this.contentHeight, 0, 0, false);
        this.canvasView.setOnTouchListener(new ViewportUpdateListener(this));
        this.addView(this.canvasView);
        this.strokeWidth = this.configManager.dipToPixel(this.strokeWidth);
        this.grayStrokeWidth = this.configManager.dipToPixel(this.grayStrokeWidth);
        this.linePaint = new Paint();
        this.linePaint.setColor(Color.GRAY);
        this.linePaint.setStrokeWidth(this.grayStrokeWidth);
        this.linesEnabled = true;
    }

    /**
     * Makes ScrollView treat a touch as an ongoing drag. It sets the active pointer to the event's
     * first pointer and the last motion Y to the event's Y, marks the view as dragging, and
     * recasts the event as ACTION_MOVE before passing it on. The fields are looked up by name on
     * the class two levels above this one, and a missing field throws, so callers must handle the
     * exception.
     */
    private boolean forwardTouchAsScroll(MotionEvent event) throws Exception {
        Field mActivePointerIdField = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mActivePointerId");
        mActivePointerIdField.setAccessible(true);
        int mActivePointerId = event.getPointerId(0);
        mActivePointerIdField.set(this, mActivePointerId);
        Field mLastMotionYField = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mLastMotionY");
        mLastMotionYField.setAccessible(true);
        mLastMotionYField.set(this, event.getY());
        event.setAction(MotionEvent.ACTION_MOVE);
        Field mIsBeingDraggedField = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mIsBeingDragged");
        mIsBeingDraggedField.setAccessible(true);
        mIsBeingDraggedField.set(this, true);
        return super.onTouchEvent(event);
    }

    @Override
    public final Bitmap renderSignature(int wordWidth, int wordHeight, int charsPerLine, String commitment) {
        // Target box: wordWidth per character across and wordHeight per row down.
        int targetWidth = wordWidth * charsPerLine;
        // Row count is the ceiling of commitment length over charsPerLine, at least one; e.g. 25
        // chars at 10 per line gives 3 rows.
        int rowCount = commitment.length() % charsPerLine;
        int fullRows = commitment.length() / charsPerLine;
        if (rowCount == 0) {
            rowCount = fullRows;
        } else {
            rowCount = fullRows + 1;
        }
        int targetHeight = Math.max(1, rowCount) * wordHeight;
        // The image must be cropped before the canvas is destroyed, since it is read from the
        // canvas.
        Bitmap sourceBitmap = this.canvasView.cropBitmap(null);
        this.canvasView.destroy();
        float srcWidth = sourceBitmap.getWidth();
        float srcHeight = sourceBitmap.getHeight();
        Matrix transformMatrix = new Matrix();
        // Whichever side is relatively tighter sets the scale, which keeps the aspect ratio. For
        // example, a 300x100 target (ratio 3) against a 400x200 source (ratio 2) scales by height,
        // 100/200 = 0.5, giving 200x100.
        float targetAspect = (float) targetWidth / targetHeight;
        float sourceAspect = srcWidth / srcHeight;
        if (targetAspect > sourceAspect) {
            // The image is never enlarged: if the limiting side is already smaller than the
            // target, the crop is returned as it is.
            if (srcHeight < targetHeight) {
                return sourceBitmap;
            }
            float scaleFactor = targetHeight / srcHeight;
            transformMatrix.postScale(scaleFactor, scaleFactor);
        } else {
            if (srcWidth < targetWidth) {
                return sourceBitmap;
            }
            float scaleFactor = targetWidth / srcWidth;
            transformMatrix.postScale(scaleFactor, scaleFactor);
        }

        // Creates a filtered, scaled copy of the whole crop using the matrix.
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, Math.round(srcWidth), Math.round(srcHeight), transformMatrix, true);
        return sourceBitmap;
    }

    @Override
    public final void adjustViewDip() {
        // Converts the stored sizes in place, so values read after this call are pixel sizes.
        this.lineHeight = this.configManager.getFitPxSize(this.lineHeight);
        this.fitWidth = this.configManager.getFitPxSize(this.fitWidth);
    }

    @Override
    public final void clear() {
    }

    @Override
    public final boolean hasContent() {
        SignatureView inkCanvas = this.canvasView;
        if (inkCanvas != null) {
            return inkCanvas.isDirty();
        }
        return false;
    }

    @Override
    public final synchronized void pageUp() {
        getLocalVisibleRect(this.visibleRect);
        // Aims one viewport above the current visible top, and the runnable raises negative
        // targets to 0. For example, top 300 and height 800 give -500, which scrolls to 0.
        int scrollTargetY = this.visibleRect.top - this.layoutParams.height;
        // Posted so the scroll runs later from the view's message queue rather than inside this
        // synchronized call.
        post(new ScrollUpRunnable(this, scrollTargetY));
    }

    @Override
    public final void destroy() {
        SignatureView inkCanvas = this.canvasView;
        if (inkCanvas != null) {
            inkCanvas.destroy();
        }
    }

    @Override
    public final synchronized void pageDown() {
        getLocalVisibleRect(this.visibleRect);
        int scrollTargetY = this.visibleRect.top + this.layoutParams.height;
        // A non-positive target is skipped, since it cannot move the view down.
        if (scrollTargetY > 0) {
            post(new ScrollDownRunnable(this, scrollTargetY));
        }
        return;
    }

    @Override
    public final void undo() {
        // Undo does not remove strokes: it puts the canvas into eraser mode, and redo puts it back
        // into pen mode.
        if (this.linesEnabled) {
            this.canvasView.setMode(BaseDrawView.DrawMode.MODE_ERASER);
        }
        return;
    }

    @Override
    public final void redo() {
        if (this.linesEnabled) {
            this.canvasView.setMode(BaseDrawView.DrawMode.MODE_PEN);
        }
        return;
    }

    @Override
    public final int getContentWidth() {
        // Adds the inset back, so this returns the layout width given at construction: 600 for a
        // content width of 560 and an inset of 40.
        return this.contentWidth + this.horizontalInset;
    }

    @Override
    public final Bitmap getThumbnail() {
        SignatureView inkCanvas = this.canvasView;
        if (inkCanvas != null) {
            return inkCanvas.getCanvasBitmap();
        }
        return null;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Lines are drawn before super.onDraw, so they sit under whatever the scroll view draws
        // next. The logic matches drawLines.
        if (this.linesEnabled) {
            Paint paint = this.linePaint;
            int height = this.contentHeight;
            int lineCount = height / this.lineHeight;
            int width = this.contentWidth;
            float y = this.lineHeight - (this.strokeWidth + this.grayStrokeWidth);
            if (height >= this.layoutParams.height) {
                --lineCount;
            }

            int row;
            for (row = 0; row < lineCount; ++row) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(this.strokeWidth);
                double widthValue = width;
                float endX = (int) (widthValue * 0.97);
                float startX = (int) (widthValue * 0.03);
                canvas.drawLine(startX, y, endX, y, paint);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(this.grayStrokeWidth);
                float grayY = y + this.strokeWidth;
                canvas.drawLine(startX, grayY, endX, grayY, paint);
                y += this.lineHeight;
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so touches go to the canvas child first instead of being taken for
        // scrolling.
        return false;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the layout params' size when both dimensions are positive; otherwise, e.g.
        // MATCH_PARENT (-1), the size measured by super stands.
        if (this.layoutParams.height > 0 && this.layoutParams.width > 0) {
            setMeasuredDimension(this.layoutParams.width, this.layoutParams.height);
        }
        return;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down on a device reporting FROYO takes the reflection path, which hands
        // ScrollView the down as a move while it is dragging, as forwardTouchAsScroll does.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && DeviceInfo.getDeviceInfo(this.context).getDeviceOSInt() == Build.VERSION_CODES.FROYO) {
            try {
                Class viewClass = getClass();
                Field mActivePointerIdField = viewClass.getSuperclass().getSuperclass().getDeclaredField("mActivePointerId");
                mActivePointerIdField.setAccessible(true);
                int pointerId = event.getPointerId(0);
                mActivePointerIdField.set(this, pointerId);
                Field mLastMotionYField = viewClass.getSuperclass().getSuperclass().getDeclaredField("mLastMotionY");
                mLastMotionYField.setAccessible(true);
                float lastY = event.getY();
                mLastMotionYField.set(this, lastY);
                event.setAction(MotionEvent.ACTION_MOVE);
                Field mIsBeingDraggedField = viewClass.getSuperclass().getSuperclass().getDeclaredField("mIsBeingDragged");
                mIsBeingDraggedField.setAccessible(true);
                mIsBeingDraggedField.set(this, true);
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // On any reflection failure the trace is printed, and the event goes on to
                // super.onTouchEvent below.
                e.printStackTrace();
            }

        }

        return super.onTouchEvent(event);
    }
}
