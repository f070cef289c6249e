/*
 * Overlay that outlines detected faces. updateFaces converts each Camera.Face rect from the
 * camera's -1000..1000 space into view pixels, mirroring x for front cameras. draw strokes the
 * rects with one shared paint and returns their union as the area to redraw. An empty face array
 * clears the rects and hides the overlay.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public final class FaceRectDrawer implements FocusOverlay {
    /**
     * Applied to the shared paint in the static block below.
     */
    private static int focusColor = 0xff00ff00;
    /**
     * Shared by every instance.
     */
    private static final Paint paint = new Paint();

    private static void setFocusColor(int faceRectColor) {
        focusColor = faceRectColor;
    }

    static {
        final Paint strokePaint = paint;
        strokePaint.setStrokeWidth(5f);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(focusColor);
        strokePaint.setStyle(Paint.Style.STROKE);
    }
    private boolean active = false;
    private Rect bounds = new Rect();
    private int viewWidth;
    private int viewHeight;
    private ArrayList<Rect> faceRects = new ArrayList<Rect>();

    public FaceRectDrawer(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Applies the same mapping as updateFaces: x is negated when mirroring, both axes are scaled
     * by size/2000, then both are shifted by half the size. For a 1000x2000 view, left -500
     * becomes 250, or 750 when mirrored, and top -500 becomes 500.
     */
    private static void mapFaceRect(int width, int height, Rect rect,
            Rect output, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -1 : 1, 1);
        float sx = width;
        float sy = height;
        matrix.postScale(sx / 2000, sy / 2000);
        matrix.postTranslate(sx / 2, sy / 2);
        // 把人脸的 -1000~1000 坐标映射到视图坐标, 原点移至左上角
        RectF faceRect = new RectF(rect);
        // mapRect stores the bounds of the mapped corners, so after mirroring, left and right come
        // back in order.
        matrix.mapRect(faceRect);
        // Casting truncates toward zero, so each fractional edge loses up to a pixel.
        output.left = (int)faceRect.left;
        output.top = (int)faceRect.top;
        output.right = (int)faceRect.right;
        output.bottom = (int)faceRect.bottom;
    }

    @Override
    public final Rect draw(Canvas canvas) {
        if (active) {
            Paint paint = FaceRectDrawer.paint;
            List<Rect> faceRects = this.faceRects;
            Rect bounds = this.bounds;
            // The same rect is reset and reused on every call, so the returned value is only valid
            // until the next draw.
            bounds.setEmpty();
            for (int i = 0, size = faceRects.size(); i < size; i++) {
                Rect face = faceRects.get(i);
                canvas.drawRect(face, paint);
                bounds.union(face);
            }
            // This can be empty when show was called while no faces were stored.
            return bounds;
        } else {
            return null;
        }
    }

    @Override
    public final void show() {
        if (!active) {
            active = true;
        }
    }

    public final void updateFaces(Camera.Face[] faces, boolean mirror) {
        // An empty array turns the overlay off so that old faces vanish; a null array throws here.
        if (faces.length > 0) {
            faceRects.clear();
            for (int i = 0; i < faces.length; i++) {
                final Rect rect = new Rect();
                Matrix matrix = new Matrix();
                matrix.setScale(mirror ? -1 : 1, 1);
                float sx = viewWidth;
                float sy = viewHeight;
                matrix.postScale(sx / 2000, sy / 2000);
                matrix.postTranslate(sx / 2, sy / 2);
                // 把人脸的 -1000~1000 坐标映射到视图坐标, 原点移至左上角
                RectF faceRect = new RectF(faces[i].rect);
                matrix.mapRect(faceRect);
                rect.left = (int)faceRect.left;
                rect.top = (int)faceRect.top;
                rect.right = (int)faceRect.right;
                rect.bottom = (int)faceRect.bottom;

                faceRects.add(rect);
            }
            active = true;
        } else {
            faceRects.clear();
            active = false;
        }
    }

}
