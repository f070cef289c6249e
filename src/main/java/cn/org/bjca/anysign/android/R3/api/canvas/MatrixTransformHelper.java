/*
 * Combines two roles. Static helpers send messages under one log tag to the Android log, and some
 * also append formatted stack traces to the crash or log file through FileUtils. An instance
 * drives an Android Matrix and mirrors its scale and translation in fields. Most instance methods
 * post-compose onto the matrix and update the mirrored values; applyTransform instead resets the
 * matrix to baseScale followed by a translation to the pivot. setTransformState feeds
 * applyTransform, so the pivot and base scale set there replace any earlier pan or zoom, and
 * getRelativeScale relates the live scale to that base.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.graphics.Matrix;
import android.os.Debug;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.exceptions.CrashHandler;
import cn.org.bjca.anysign.android.R3.api.net.FileUtils;
import cn.org.bjca.anysign.android.R3.api.storage.DocumentStore;

import java.util.Date;

public class MatrixTransformHelper {
    private static final boolean debugEnabled = true;
    /**
     * Tag for every Log call in this class.
     */
    private static String logTag = "AnySignLogger";
    /**
     * Total scale of the matrix as tracked by the methods below; starts at 1 with the Matrix
     * constructor.
     */
    private float scale;
    /**
     * Translation tracked alongside the matrix; translateBy adds to it, and applyTransform sets it
     * to the pivot.
     */
    private float translateX;
    private float translateY;
    /**
     * Translation that applyTransform rebuilds the matrix with; set only through
     * setTransformState.
     */
    private float pivotX;
    private float pivotY;
    /**
     * Scale that applyTransform resets to. setTransformState multiplies into it, so it compounds
     * across calls: factors 2 then 1.5 give 3.
     */
    private float baseScale;
    private Matrix matrix;
    /**
     * Centre of the latest zoomAt or setScaleAt call.
     */
    public float focusX;
    public float focusY;

    /**
     * Leaves every field at its default, including a null matrix and a zero scale, so the instance
     * methods need the Matrix constructor.
     */
    public MatrixTransformHelper() {
    }

    public MatrixTransformHelper(Matrix matrix) {
        this.scale = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.baseScale = 1.0f;
        this.matrix = matrix;
    }

    /**
     * Uses only the top frame of the exception's stack, giving "Class.method():line :message". An
     * exception with an empty stack trace makes the array access throw.
     */
    public static void logExceptionWithTag(Exception exception, String logMessage) {
        StackTraceElement stackElement = exception.getStackTrace()[0];
        String logMsg = stackElement.getClassName() + "." + stackElement.getMethodName() + "():" + stackElement.getLineNumber() + " :" + logMessage;
        Log.e(logTag, logMsg);
    }

    public static void logError(String message) {
        Log.e(logTag, message);
    }

    /**
     * Delegates to logCallerTrace and passes true as the append flag, whatever the second argument
     * is.
     */
    public static void logMessage(String message, boolean append) {
        logCallerTrace(message, true);
    }

    /**
     * Builds one text from the throwable's message ("null" when absent, through string
     * concatenation), one "at:Class.method(File:line)" line per frame, and "Caused by:". It then
     * adds either the cause's message and frames or, with no cause, the phrase "null pointer
     * exception". The same text goes to the error log and is appended to the crash file. Example:
     * message "x", one frame and no cause give "xat:A.m(A.java:5)\nCaused by:null pointer
     * exception".
     */
    public static void logThrowable(Throwable throwable, boolean is_error) {
        String logMsg = "" + throwable.getMessage();
        StackTraceElement[] rootTraces = throwable.getStackTrace();
        Throwable causedBy = throwable.getCause();
        StackTraceElement[] traces = rootTraces;
        int traceCount = rootTraces.length;
        int msgIndex = 0;
        while (msgIndex < traceCount) {
            StackTraceElement ste = traces[msgIndex];
            logMsg = logMsg + "at:" + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")\n";
            ++msgIndex;
        }
        logMsg = logMsg + "Caused by:";
        if (causedBy != null) {
            logMsg += throwable.getCause().getMessage() + "\n";
            StackTraceElement[] exceptionTrace = causedBy.getStackTrace();
            int causeTraceCount = exceptionTrace.length;
            msgIndex = 0;
            while (msgIndex < causeTraceCount) {
                StackTraceElement ste = exceptionTrace[msgIndex];
                logMsg = logMsg + "at:" + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")\n";
                ++msgIndex;
            }
            logError(logMsg);
            FileUtils.writeStringAppend(logMsg, CrashHandler.crashFilePath, true);
            return;
        }
        logMsg += "null pointer exception";
        logError(logMsg);
        FileUtils.writeStringAppend(logMsg, CrashHandler.crashFilePath, true);
    }

    public static void logWarning(String message) {
        Log.w(logTag, message);
    }

    /**
     * Writes the message with a caller location to CrashHandler.logFilePath through FileUtils,
     * passing the append flag on.
     */
    public static void logCallerTrace(String message, boolean append) {
        String lineInfo = null;
        Date date = new Date();
        // Takes the third element of the current thread's stack as "Class:line" when the stack has
        // at least three; otherwise lineInfo stays null.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements != null && traceElements.length >= 3) {
            lineInfo = String.format("%s:%d", traceElements[2].getClassName(), Integer.valueOf(traceElements[2].getLineNumber()));
        }

        if (lineInfo != null) {
            // Right-aligns the location in 30 characters after a colon: "Foo:12" becomes a colon,
            // 24 spaces and "Foo:12".
            lineInfo = String.format(":%30s", lineInfo);
        }

        FileUtils.writeStringAppend(date.toGMTString() + lineInfo == null ? "" : lineInfo + "\t:\t" + message, CrashHandler.logFilePath, append);
    }

    /**
     * Moves to an absolute offset by posting only the difference from the tracked translation.
     * With tracked (10, 0) and target (25, 5) it posts (15, 5), and the tracked values then equal
     * the target.
     */
    private boolean moveMatrixBy(float offsetX, float offsetY) {
        boolean result = this.matrix.postTranslate(offsetX - this.translateX, offsetY - this.translateY);
        this.translateX = offsetX;
        this.translateY = offsetY;
        return result;
    }

    /**
     * Logs the message, then every non-null frame of the current thread's stack as one "at:" line
     * each, all as a single warning.
     */
    public static void logWarningWithStack(String message) {
        String logMsg = message + "\n";
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < stackElements.length) {
            StackTraceElement ste = stackElements[i];
            if (ste != null) {
                logMsg = logMsg + "at:" + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")\n";
            }

            ++i;
        }

        Log.w(logTag, logMsg);
    }

    private static void logDebug(String message) {
        Log.d(logTag, message);
    }

    private static void logVerbose(String message) {
        Log.v(logTag, message);
    }

    private static void logInfo(String message) {
        Log.i(logTag, message);
    }

    private static void logDebugMessage(String message) {
        Log.d(logTag, message);
    }

    private static void logVerboseMessage(String message) {
        Log.v(logTag, message);
    }

    private static void logWarnMessage(String message) {
        Log.w(logTag, message);
    }

    private static int currentLineNumber() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements.length >= 2 && traceElements[2] != null) {
            return traceElements[2].getLineNumber();
        }

        return 0;
    }

    private static void logInfoMessage(String message) {
        Log.i(logTag, message);
    }

    private static String currentCallerLocation() {
        String lineInfo = null;
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements != null && traceElements.length >= 3) {
            lineInfo = String.format("%s:%d", traceElements[2].getClassName(), Integer.valueOf(traceElements[2].getLineNumber()));
        }

        return lineInfo;
    }

    /**
     * Uses the same frame formatting as logWarningWithStack, but returns the text instead of
     * logging it.
     */
    private static String formatStackTrace(String prefix) {
        String logMsg = prefix + "\n";
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < stackElements.length) {
            StackTraceElement ste = stackElements[i];
            if (ste != null) {
                logMsg = logMsg + "at:" + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")\n";
            }

            ++i;
        }

        return logMsg;
    }

    /**
     * Shifting right by 10 divides each figure by 1024 to report KB, e.g. 2097152 becomes 2048.
     */
    private static void logMemoryUsage() {
        Log.i(logTag, String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB", DocumentStore.getJavaTotalMemory() >> 10, DocumentStore.getJavaUsedMemory() >> 10, DocumentStore.getJavaMaxMemory() >> 10));
        Log.i(logTag, String.format("Memory usage native : native heap allocated: %d KB, free: %d KB", Debug.getNativeHeapAllocatedSize() >> 10, Debug.getNativeHeapFreeSize() >> 10));
    }

    public final Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Multiplies the tracked scale by the same factor it posts to the matrix, so factors 2 then
     * 0.5 leave both at their starting value.
     */
    public final void scaleBy(float factor) {
        this.scale *= factor;
        this.matrix.postScale(factor, factor);
    }

    /**
     * Stores the pivot and compounds the base scale, then rebuilds the matrix, which discards any
     * earlier pan or zoom.
     */
    public final void setTransformState(float pivotX, float pivotY, float scaleFactor) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.baseScale = this.baseScale * scaleFactor;
        this.applyTransform();
    }

    /**
     * Relative move: adds the offset to the tracked translation and posts the same offset,
     * returning Matrix.postTranslate's result.
     */
    public final boolean translateBy(float offsetX, float offsetY) {
        this.translateX = this.translateX + offsetX;
        this.translateY = this.translateY + offsetY;
        return this.matrix.postTranslate(offsetX, offsetY);
    }

    /**
     * Resets first so nothing from earlier calls survives. Scale is applied before translation, so
     * the pivot is in unscaled units: with baseScale 2 and pivot (10, 20), the point (5, 5) maps
     * to (20, 30).
     */
    public final void applyTransform() {
        this.translateX = this.pivotX;
        this.translateY = this.pivotY;
        this.scale = this.baseScale;
        this.matrix.reset();
        this.matrix.postScale(this.scale, this.scale);
        this.matrix.postTranslate(this.translateX, this.translateY);
    }

    /**
     * Posting a scale about (centerX, centerY) keeps that point fixed on screen. The tracked scale
     * is multiplied by the same factor, and the centre is kept in focusX and focusY.
     */
    public final void zoomAt(float scaleFactor, float centerX, float centerY) {
        this.scale = this.scale * scaleFactor;
        this.matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        this.focusX = centerX;
        this.focusY = centerY;
    }

    public final float getScale() {
        return this.scale;
    }

    /**
     * Reaches an absolute scale by posting its ratio to the tracked scale: current 2 and target 3
     * post 1.5 about the focus point.
     */
    public final void setScaleAt(float scale, float focusX, float focusY) {
        float ratio = scale / this.scale;
        this.matrix.postScale(ratio, ratio, focusX, focusY);
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    /**
     * Gives the zoom relative to the base fit, e.g. a scale of 3 over a base of 1.5 gives 2.
     */
    public final float getRelativeScale() {
        return this.scale / this.baseScale;
    }

    public final float getBaseScale() {
        return this.baseScale;
    }

    public final float getTranslateY() {
        return this.translateY;
    }

    public final float getTranslateX() {
        return this.translateX;
    }

    public final float getPivotY() {
        return this.pivotY;
    }

    public final float getPivotX() {
        return this.pivotX;
    }
}
