/*
 * Renders a stroke as a chain of quadratic Bézier segments. addPoint slides a window of four
 * TrackPoints, so each segment runs from the midpoint of two earlier inputs to the midpoint of the
 * latest two, with the middle input as control. draw samples that segment and stamps either round
 * paint points (PAINT) or a scaled brush bitmap (AAROUND) onto the canvas, invalidating each
 * stamped area of the view. reset makes the next addPoint start a new stroke, and setColor
 * recolours the brush bitmap used in AAROUND mode.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.draw.DrawMode;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public class StrokeRenderer
{
    /**
     * Lower bound on samples per segment, so short or wide segments still get 20 stamps.
     */
    private static final int minSteps = 20;
    /**
     * Only the last four codes have their own text in getErrorMessage; any other code falls to its
     * default message.
     */
    private static int errorCode101 = 301000101;
    private static int errorCode102 = 301000102;
    private static int errorCode103 = 301000103;
    private static int errorCode104 = 301000104;
    private static int errorCodeNoTemplateData = 301000105;
    private static int errorCodeParseFailed = 301000106;
    private static int errorCodeNoTemplateType = 301000107;
    private static int errorCodeUnknownType = 301000108;
    /**
     * The current segment runs from startPoint to endPoint, bent toward controlPoint; nextPoint
     * holds the latest raw input used to build the following segment.
     */
    private TrackPoint startPoint;
    private TrackPoint controlPoint;
    private TrackPoint endPoint;
    private TrackPoint nextPoint;
    /**
     * True until the first point of a stroke arrives, at which point addPoint allocates the four
     * points.
     */
    private boolean needsInit;
    private DrawMode style;
    private Bitmap brush;
    private Matrix brushMatrix;
    /**
     * Number of stamps for the current segment, recomputed by draw, drawStroke and
     * updateSampleCount.
     */
    private int sampleCount;

    /**
     * 缺省构造函数
     */
    public StrokeRenderer() {
        // Leaves style and every track point null and needsInit false, so the first addPoint does
        // not allocate the points.
        needsInit = false;
    }

    public StrokeRenderer(final Context ctx, final DrawMode style, final float brushSize) {
        super();
        this.needsInit = true;
        this.style = style;
        // Only AAROUND loads a brush: the configured pen-cap drawable, scaled to a brushSize
        // square and smoothed. In other modes brush and brushMatrix stay null.
        if (style == DrawMode.AAROUND) {
            this.brush = (((BitmapDrawable)ConfigManager.getInstance(ctx, null).getAARoundPenCap())).getBitmap();
            this.brushMatrix = new Matrix();
            // The int casts truncate, so a brushSize of 18.7 gives an 18-pixel brush.
            this.brush = Bitmap.createScaledBitmap(brush, (int)brushSize, (int)brushSize, true);
            GraphicUtil.SmoothBitmap(this.brush);
        }
    }

    private static float bezierLength(final TrackPoint start, final TrackPoint control, final TrackPoint end) {
        return (float)GraphicUtil.nBezierLength(start.x, start.y, control.x, control.y, end.x, end.y);
    }

    /**
     * Same sampling as draw, but the width range is passed in instead of taken from the segment's
     * end points.
     */
    private void drawStroke(final View view, final Canvas canvas, final Paint paint, final float startWidth, final float endWidth) {
        float strokeWidth = 0;
        final float widthDelta = endWidth - startWidth;
        strokeWidth = paint.getStrokeWidth();
        final float length = GraphicUtil.nBezierLength(startPoint.x, startPoint.y, controlPoint.x, controlPoint.y, endPoint.x, endPoint.y) * 2.0f * 2.0f;
        final float min = Math.min(startPoint.width, endPoint.width);
        this.sampleCount = (int)Math.max(length / min, minSteps);
        TrackPoint start = startPoint;
        TrackPoint end = endPoint;
        TrackPoint control = controlPoint;
        if (style == DrawMode.PAINT) {
            for (int i = 0; i < sampleCount; ++i) {
                // t runs from 0 up to (n-1)/n and never reaches 1, so the end point is left to the
                // next segment, whose start it becomes.
                final float t = i / (float)sampleCount;
                final float tSquared = t * t;
                final float inverse = 1.0f - t;
                final float inverseSquared = inverse * inverse;
                final float x = inverseSquared * start.x + inverse * 2.0f * t * control.x + tSquared * end.x;
                final float y = inverseSquared * start.y + inverse * 2.0f * t * control.y + tSquared * end.y;
                // Width grows with t squared, so most of the change comes late: halfway along,
                // only a quarter of widthDelta has been added.
                final float pointWidth = startWidth + t * t * widthDelta;
                paint.setStrokeWidth(pointWidth);
                canvas.drawPoint(x, y, paint);
                // Invalidates a box reaching pointWidth out from the stamp on every side, so only
                // the touched area is redrawn.
                view.invalidate((int)(x - pointWidth), (int)(y - pointWidth), (int)(x + pointWidth), (int)(y + pointWidth));
            }
        }
        else if (style == DrawMode.AAROUND) {
            final Bitmap brush = this.brush;
            final float brushWidth = brush.getWidth();
            final Matrix brushMatrix = this.brushMatrix;
            for (int j = 0; j < this.sampleCount; ++j) {
                final float t = j / (float)sampleCount;
                final float tSquared = t * t;
                final float inverse = 1.0f - t;
                final float inverseSquared = inverse * inverse;
                final float x = inverseSquared * start.x + inverse * 2.0f * t * control.x + tSquared * end.x;
                final float y = inverseSquared * start.y + inverse * 2.0f * t * control.y + tSquared * end.y;
                final float pointWidth = startWidth + t * t * widthDelta;
                final float scale = pointWidth / brushWidth;
                // Reset on each sample so scale and translation don't stack on earlier ones. The
                // translation puts the scaled brush's top-left corner half a width up and to the
                // left of the curve point, centring it.
                brushMatrix.reset();
                brushMatrix.postScale(scale, scale);
                brushMatrix.postTranslate(x - pointWidth / 2.0f, y - pointWidth / 2.0f);
                canvas.drawBitmap(brush, brushMatrix, paint);
                view.invalidate(Math.round(x - pointWidth), Math.round(y - pointWidth), Math.round(x + pointWidth), Math.round(y + pointWidth));
            }
        }
        // Restores the width read on entry, since the loop overwrote it.
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Returns a Chinese message for each of the four template-related codes and a default message
     * for every other code.
     */
    private static String getErrorMessage(final int code) {
        String message = null;
        switch (code) {
            case 301000105: {
                message = "启动Intent没有配置模板数据";
                break;
            }
            case 301000106: {
                message = "模板数据解析失败";
                break;
            }
            case 301000107: {
                message = "启动Intent没有配置模板类型";
                break;
            }
            case 301000108: {
                message = "模板类型未知";
                break;
            }
            default: {
                message = "未知错误，请联系示例科技。";
            }
        }
        return message;
    }

    /**
     * Same count formula as draw, with nothing drawn.
     */
    private void updateSampleCount() {
        final float length = GraphicUtil.nBezierLength(startPoint.x, startPoint.y, controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        final float factor = 2.0f;
        final float scaledLength = length * factor * factor;
        final float minWidth = Math.min(startPoint.width, endPoint.width);
        this.sampleCount = (int)Math.max(scaledLength / minWidth, minSteps);
    }

    /**
     * Only sets the flag; the old points stay until the next addPoint overwrites them.
     */
    public final void reset() {
        needsInit = true;
    }

    public final void addPoint(final float x, final float y, final long timestamp, final float width) {
        // On the first point of a stroke, all four points take its values, so the first segment
        // collapses to that single point.
        if (this.needsInit) {
            startPoint = new TrackPoint(x, y, timestamp, width);
            controlPoint = new TrackPoint(x, y, timestamp, width);
            endPoint = new TrackPoint(x, y, timestamp, width);
            nextPoint = new TrackPoint(x, y, timestamp, width);
            this.needsInit = false;
        }
        // Trace for inputs (0,0), (10,0) and (20,10): after the third call startPoint is (5,0),
        // controlPoint (10,0) and endPoint (15,5), so consecutive segments meet at midpoints with
        // matching direction. copyFrom does not copy timestamps, so startPoint and controlPoint
        // keep their earlier ones.
        this.startPoint.copyFrom(this.endPoint);
        this.controlPoint.copyFrom(this.nextPoint);
        // endPoint takes nextPoint's older timestamp, not the new one.
        this.endPoint.setAll((this.nextPoint.x + x) / 2.0f, (this.nextPoint.y + y) / 2.0f, this.nextPoint.timestamp, (this.nextPoint.width + width) / 2.0f);
        this.nextPoint.setAll(x, y, timestamp, width);
    }

    /**
     * Draws the segment built by the most recent addPoint; the track points exist only after a
     * first addPoint on a renderer made with the three-argument constructor.
     */
    public final void draw(final View view, final Canvas canvas, final Paint paint) {
        final float width = this.startPoint.width;
        final float finalWidth = this.endPoint.width;
        float strokeWidth = 0;
        final float widthDelta = finalWidth - width;
        strokeWidth = paint.getStrokeWidth();
        // sampleCount is max(4 × curve length ÷ the narrower end width, 20). For example, length
        // 50 with a narrower width of 5 gives 40 samples, while length 20 gives 16 and so is
        // raised to 20.
        final float length = GraphicUtil.nBezierLength(startPoint.x, startPoint.y, controlPoint.x, controlPoint.y, endPoint.x, endPoint.y) * 2.0f * 2.0f;
        final float min = Math.min(startPoint.width, endPoint.width);
        this.sampleCount = (int)Math.max(length / min, minSteps);
        TrackPoint start = startPoint;
        TrackPoint end = endPoint;
        TrackPoint control = controlPoint;
        // Any other style draws nothing but still restores the paint width.
        if (style == DrawMode.PAINT) {
            for (int i = 0; i < sampleCount; ++i) {
                final float t = i / (float)this.sampleCount;
                final float tSquared = t * t;
                final float inverse = 1.0f - t;
                final float inverseSquared = inverse * inverse;
                final float x = inverseSquared * start.x + inverse * 2.0f * t * control.x + tSquared * end.x;
                final float y = inverseSquared * start.y + inverse * 2.0f * t * control.y + tSquared * end.y;
                final float pointWidth = width + t * t * widthDelta;
                paint.setStrokeWidth(pointWidth);
                canvas.drawPoint(x, y, paint);
                view.invalidate((int)(x - pointWidth), (int)(y - pointWidth), (int)(x + pointWidth), (int)(y + pointWidth));
            }
        }
        else if (style == DrawMode.AAROUND) {
            final Bitmap brush = this.brush;
            // The constructor made the brush square, so its width alone sets the scale on both
            // axes.
            final float brushWidth = brush.getWidth();
            final Matrix brushMatrix = this.brushMatrix;
            for (int j = 0; j < this.sampleCount; ++j) {
                final float t = j / (float)sampleCount;
                final float tSquared = t * t;
                final float inverse = 1.0f - t;
                final float inverseSquared = inverse * inverse;
                final float x = inverseSquared * start.x + inverse * 2.0f * t * control.x + tSquared * end.x;
                final float y = inverseSquared * start.y + inverse * 2.0f * t * control.y + tSquared * end.y;
                final float pointWidth = width + t * t * widthDelta;
                final float scale = pointWidth / brushWidth;
                brushMatrix.reset();
                brushMatrix.postScale(scale, scale);
                brushMatrix.postTranslate(x - pointWidth / 2.0f, y - pointWidth / 2.0f);
                canvas.drawBitmap(brush, brushMatrix, paint);
                view.invalidate(Math.round(x - pointWidth), Math.round(y - pointWidth), Math.round(x + pointWidth), Math.round(y + pointWidth));
            }
        }
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Rebuilds the brush pixel by pixel, keeping each pixel's alpha and taking red, green and blue
     * from color: pixel 0x80FFFFFF with color 0xFF00FF00 becomes 0x8000FF00. The old bitmap is
     * recycled only after the new one is complete.
     */
    public final boolean setColor(final int color) {
        try {
            final Bitmap brush = this.brush;
            final int w = brush.getWidth();
            final int h = brush.getHeight();
            final Bitmap brushBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < w; ++x) {
                for (int y = 0; y < h; ++y) {
                    brushBitmap.setPixel(x, y, (brush.getPixel(x, y) & 0xFF000000) | (color & 0xFFFFFF));
                }
            }
            brush.recycle();
            this.brush = brushBitmap;
            return true;
        }
        catch (Throwable error) {
            MatrixTransformHelper.logWarningWithStack("out of memory error.");
            return false;
        }
    }
}
