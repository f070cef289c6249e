/*
 * Wraps native image routines from the AnySign library: face detection and recognition, blur and
 * smoothing, and some geometry helpers. Most methods call native code directly. SmoothBitmap and
 * doFaceDetect first validate their input and return early without calling native code when it is
 * unusable.
 */
package com.fenvavia.xinshoushu.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class GraphicUtil {
    public GraphicUtil() {
    }

    static {
        try {
            // A failed library load is only printed. Every native method in this class then throws
            // UnsatisfiedLinkError when called.
            System.loadLibrary("AnySign");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static native double calculateDistance(float x1, float y1, float x2, float y2);

    public static native void recognizeFace(Bitmap bitmap, int[] result);

    public static native boolean trainFaceRecognizer(Bitmap[] faces, int[] labels);

    public static native boolean openFaceRecognizer(String path);

    public static native boolean openFaceDetector(String path);

    public static native boolean releaseFaceDetector();

    public static native void gBlur(Bitmap bitmap, int radius, int passes);

    public static void SmoothBitmap(Bitmap bitmap) {
        // Null bitmaps and bitmaps with zero width or height are skipped silently.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            nSmoothBmp(bitmap);
        }
    }

    private static native void nSmoothBmp(Bitmap bitmap);

    private static native int nDoFaceDetect(Bitmap bitmap, Rect[] rects, float ratio);

    public static int doFaceDetect(Bitmap bitmap, Rect[] rects, float radio) {
        // Returns 0 for a null or recycled bitmap, a null array, or a ratio outside 0 to 1. A NaN
        // ratio passes both checks, because every comparison with NaN is false.
        if (bitmap != null && !bitmap.isRecycled() && rects != null && !(radio < 0.0F) && !(radio > 1.0F)) {
            int count = rects.length;

            // Fills each null slot with an empty Rect, so every element is a Rect object before
            // the array reaches native code.
            for (int i = 0; i < count; ++i) {
                Rect r = rects[i];
                if (r == null) {
                    rects[i] = new Rect();
                }
            }

            return nDoFaceDetect(bitmap, rects, radio);
        } else {
            return 0;
        }
    }

    public static native void releaseFaceRecognizer();

    public static native float calJoinedVelocity(float velocity, float lastVelocity);

    public static native int nBezierLength(float x0, float y0, float x1, float y1, float x2, float y2);
}
