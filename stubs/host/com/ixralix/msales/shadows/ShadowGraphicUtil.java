// Stands in for the native library libAnySign behind GraphicUtil (not to be had): the stroke maths
// the SDK calls, computed; blur, smoothing and face detection as plain stand-ins.
package com.ixralix.msales.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GraphicUtil.class)
public class ShadowGraphicUtil {

    @Implementation
    protected static double calculateDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** The speed joined from its x and y parts. */
    @Implementation
    protected static float calJoinedVelocity(float velocity, float lastVelocity) {
        return (float) Math.hypot(velocity, lastVelocity);
    }

    /** Length of the quadratic Bezier curve, summed over 32 chords. */
    @Implementation
    protected static int nBezierLength(float x0, float y0, float x1, float y1, float x2, float y2) {
        double length = 0, px = x0, py = y0;
        for (int i = 1; i <= 32; i++) {
            double t = i / 32.0, u = 1 - t;
            double x = u * u * x0 + 2 * u * t * x1 + t * t * x2;
            double y = u * u * y0 + 2 * u * t * y1 + t * t * y2;
            length += Math.hypot(x - px, y - py);
            px = x;
            py = y;
        }
        return (int) Math.round(length);
    }

    @Implementation
    protected static void nSmoothBmp(Bitmap bitmap) {
    }

    @Implementation
    protected static void gBlur(Bitmap bitmap, int radius, int passes) {
    }

    @Implementation
    protected static boolean openFaceDetector(String path) {
        return true;
    }

    @Implementation
    protected static boolean releaseFaceDetector() {
        return true;
    }

    /** Finds no faces. */
    @Implementation
    protected static int nDoFaceDetect(Bitmap bitmap, Rect[] rects, float ratio) {
        return 0;
    }
}
