// Stands in for the native library libAnySign behind GraphicUtil (not to be had): the stroke maths
// the SDK calls and the glass view's blur, computed; smoothing and face detection as plain stand-ins.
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

    /** Box blur of the given radius, in x then in y, once per pass, written back into the bitmap. */
    @Implementation
    protected static void gBlur(Bitmap bitmap, int radius, int passes) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int p = 0; p < passes; p++) {
            pixels = boxBlur(pixels, w, h, radius, 1, w);
            pixels = boxBlur(pixels, w, h, radius, w, h);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its neighbours within radius along one axis (step 1: rows, step w: columns). */
    private static int[] boxBlur(int[] in, int w, int h, int radius, int step, int length) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w;
        for (int line = 0; line < lines; line++) {
            int start = step == 1 ? line * w : line;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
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
