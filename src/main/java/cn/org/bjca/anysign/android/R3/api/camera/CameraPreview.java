/*
 * A SurfaceView that owns at most one android.hardware.Camera and serves it through CameraHolder.
 * The surface callbacks drive the camera's life: creation opens and attaches it, a change restarts
 * the preview, and destruction releases it. reopenCamera switches the facing. openCamera chooses
 * displayOrientation and previewSize, which toCameraArea reuses for focus areas and onMeasure
 * reuses for aspect-fit sizing. The autoFocusEnabled and faceDetecting flags tie setAutoFocus to
 * startPreview and stopPreview, so face detection is started once per preview. RuntimeExceptions
 * from the camera are logged and swallowed.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头预览视图. The camera is opened when the surface is created and released when it is
 * destroyed; the callback gets onFocusResult(true) after each successful (re)open and
 * onFocusResult(false) when the camera cannot be opened.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, CameraHolder {

    /**
     * Set when the open camera supports the auto focus mode; otherwise focusing is skipped.
     */
    public boolean autoFocusSupported = false;

    private Camera camera;
    /**
     * This stays -1 until a camera opens, and releaseCamera does not reset it.
     */
    private int cameraId = -1;
    private final int preferredWidth;
    private final int preferredHeight;
    /**
     * This starts as the requested facing, and openCamera then sets it to the facing of the camera
     * actually opened.
     */
    private boolean useFrontCam;
    private final int jpegQuality;
    // 静音拍照 (the signer photo of the dialog is taken without shutter sound)
    private final boolean silent;
    /**
     * This is null until a supported size is chosen, and onMeasure skips aspect fitting while it
     * is null.
     */
    private Camera.Size previewSize;
    private int displayOrientation = 0;
    private FocusStateListener callback;
    private FaceDetectionListener faceListener;
    /**
     * This remembers the last setAutoFocus call so that startPreview can start face detection
     * again.
     */
    private boolean autoFocusEnabled = false;
    /**
     * This guards against starting detection twice. stopPreview clears it, so the next preview
     * start detects again.
     */
    private boolean faceDetecting = false;

    public CameraPreview(Context context, int preferredWidth, int preferredHeight,
            boolean useFrontCam, int jpegQuality, boolean silent) {
        super(context);
        this.preferredWidth = preferredWidth;
        this.preferredHeight = preferredHeight;
        this.useFrontCam = useFrontCam;
        this.jpegQuality = jpegQuality;
        this.silent = silent;
        getHolder().addCallback(this);
    }

    public final void setCallback(FocusStateListener callback) {
        this.callback = callback;
    }

    @Override
    public final Camera getCamera() {
        return camera;
    }

    @Override
    public final int getCameraId() {
        return cameraId;
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    @Override
    public final int getDisplayRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Opens the first camera facing the wanted way (any camera when none does) and sets the
     * preview size nearest the preferred one, the JPEG quality and the display orientation.
     */
    private boolean openCamera(boolean front) {
        int wanted = front ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        // id stays 0 when no camera faces the wanted way, so the first camera is the fallback.
        int id = 0;
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        // The info is read again for the chosen id because the loop may have left it holding the
        // last camera scanned.
        Camera.getCameraInfo(id, info);
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e("AnySignLogger", "Camera could not be opened: " + e.getMessage());
            camera = null;
            return false;
        }
        if (camera == null) {
            return false;
        }
        cameraId = id;
        useFrontCam = info.facing == CameraInfo.CAMERA_FACING_FRONT;

        int rotation = getDisplayRotation();
        if (useFrontCam) {
            // The front preview is mirrored, so the sum of sensor and display rotation is negated.
            // For example, a front sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0.
            // A back sensor at 90 with the display at 0 gives 90.
            displayOrientation = (360 - (info.orientation + rotation) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - rotation + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(displayOrientation);
            // Shutter sound is turned off only where the camera reports that it may be disabled.
            if (silent && info.canDisableShutterSound) {
                camera.enableShutterSound(false);
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                int bestDiff = Integer.MAX_VALUE;
                for (Camera.Size s : sizes) {
                    // The difference is the sum of the width and height differences, and the
                    // strict comparison keeps the first of any ties. For a preferred 1280x720, a
                    // 1280x960 size differs by 240 and 1920x1080 by 1000, so 1280x960 wins.
                    int diff = Math.abs(s.width - preferredWidth) + Math.abs(s.height - preferredHeight);
                    if (bestDiff > diff) {
                        bestDiff = diff;
                        previewSize = s;
                    }
                }
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            parameters.setJpegQuality(jpegQuality);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // This is worked out again for every camera opened.
            autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (autoFocusSupported) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e("AnySignLogger", "Camera parameters rejected: " + e.getMessage());
        }
        return true;
    }

    private void releaseCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera and starts the preview on this surface, then reports the result to the
     * callback.
     */
    private boolean attachCamera(SurfaceHolder holder, boolean front) {
        // The preview is not started here; surfaceChanged or reopenCamera starts it.
        if (!openCamera(front)) {
            return false;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e("AnySignLogger", "Preview display could not be set: " + e.getMessage());
            releaseCamera();
            return false;
        }
        // 按预览比例重新布局
        requestLayout();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        boolean opened = attachCamera(holder, useFrontCam);
        if (callback != null) {
            // The callback hears false when the camera could not be opened or attached to this
            // surface.
            callback.onFocusResult(opened);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no camera open there is no preview to restart.
        if (camera == null) {
            return;
        }
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Switches to the camera facing the other way. When that fails the previous camera is
     * reopened and false is returned.
     */
    public final boolean reopenCamera(boolean front) {
        // The old facing is saved before releasing so it can be reopened if the switch fails, and
        // the result of that retry is read from camera. The callback reports whether any camera is
        // open, while the return value reports whether the requested one is. For example, if the
        // front camera fails and the back one reopens, the method returns false and the callback
        // gets true.
        SurfaceHolder holder = getHolder();
        boolean old = useFrontCam;
        releaseCamera();
        boolean opened = attachCamera(holder, front);
        if (!opened) {
            attachCamera(holder, old);
        }
        if (camera != null) {
            // attachCamera does not start the preview, so it is started here.
            startPreview();
        }
        if (callback != null) {
            callback.onFocusResult(camera != null);
        }
        return opened;
    }

    @Override
    public final void startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                Log.e("AnySignLogger", "startPreview failed: " + e.getMessage());
                return;
            }
            // Face detection can only run while the preview is running, so it is started after
            // each preview start.
            if (autoFocusEnabled) {
                startFaceDetection();
            }
        }
    }

    public final void stopPreview() {
        if (camera != null) {
            faceDetecting = false;
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e("AnySignLogger", "stopPreview failed: " + e.getMessage());
            }
        }
    }

    /**
     * Focuses once on the given area (view pixels, null for the driver's choice). Returns false
     * when no focus was started, so nothing will be reported to the callback.
     */
    @Override
    public final boolean autoFocus(Rect rect, Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return false;
        }
        try {
            // A focus area is set only when a rect is given and the view has a size; otherwise the
            // driver picks the area.
            if (rect != null && getWidth() > 0 && getHeight() > 0) {
                Camera.Parameters parameters = camera.getParameters();
                // Cameras that support no focus areas skip the area but still focus.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> areas = new ArrayList<Camera.Area>();
                    // 1000 is the largest weight an area may have.
                    areas.add(new Camera.Area(toCameraArea(rect), 1000));
                    parameters.setFocusAreas(areas);
                    camera.setParameters(parameters);
                }
            }
            camera.autoFocus(callback);
            return true;
        } catch (RuntimeException e) {
            Log.e("AnySignLogger", "autoFocus failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * View pixels to the driver's -1000..1000 focus coordinates, undoing orientation and the
     * front camera mirror.
     */
    private Rect toCameraArea(Rect rect) {
        // The matrix maps camera coordinates to view pixels: mirror the front camera, rotate,
        // scale the 2000-unit range to the view, then move the origin to the centre. Its inverse
        // maps the tap back. For a back camera at 0 degrees in a 1000x500 view, rect (0,0,100,50)
        // becomes (-1000,-1000,-800,-800).
        Matrix matrix = new Matrix();
        matrix.setScale(useFrontCam ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(rect);
        inverse.mapRect(area);
        Rect result = new Rect(Math.round(area.left), Math.round(area.top),
                Math.round(area.right), Math.round(area.bottom));
        result.intersect(-1000, -1000, 1000, 1000);
        return result;
    }

    @Override
    public final void capture(Camera.ShutterCallback shutterCallback,
            Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        if (camera != null) {
            try {
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (RuntimeException e) {
                Log.e("AnySignLogger", "takePicture failed: " + e.getMessage());
            }
        }
    }

    /**
     * Continuous auto focus on or off; while on, faces found in the preview go to the face
     * listener.
     */
    @Override
    public final void setAutoFocus(boolean enable) {
        // The flag is kept even with no camera, so a later startPreview still starts face
        // detection.
        autoFocusEnabled = enable;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Enabling switches to continuous-picture focus only where it is supported, and face
            // detection is tried either way. Disabling returns to auto focus only when the camera
            // supports it.
            if (enable && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            } else if (!enable && autoFocusSupported) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e("AnySignLogger", "Focus mode rejected: " + e.getMessage());
        }
        if (enable) {
            startFaceDetection();
        } else if (faceDetecting) {
            faceDetecting = false;
            try {
                camera.stopFaceDetection();
            } catch (RuntimeException e) {
                Log.e("AnySignLogger", "stopFaceDetection failed: " + e.getMessage());
            }
        }
    }

    private void startFaceDetection() {
        if (faceDetecting || camera == null) {
            return;
        }
        try {
            // A camera that reports zero detectable faces gets no detection, and faceDetecting
            // stays false.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                    @Override
                    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                        // faceListener is read at each callback, so setFaceListener takes effect
                        // without restarting detection.
                        if (faceListener != null) {
                            faceListener.onFacesDetected(faces);
                        }
                    }
                });
                camera.startFaceDetection();
                faceDetecting = true;
            }
        } catch (RuntimeException e) {
            Log.e("AnySignLogger", "startFaceDetection failed: " + e.getMessage());
        }
    }

    @Override
    public final void setFaceListener(FaceDetectionListener listener) {
        this.faceListener = listener;
    }

    /**
     * Keeps the preview's aspect ratio inside the space given, except where the size is exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Aspect fitting applies only when at least one dimension is not exact and a preview size
        // is known.
        if (previewSize != null && width > 0 && height > 0
                && (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)) {
            int pw = previewSize.width;
            int ph = previewSize.height;
            // Preview sizes are given in sensor orientation, so they are swapped when the display
            // is turned 90 or 270 degrees.
            if (displayOrientation % 180 != 0) {
                pw = previewSize.height;
                ph = previewSize.width;
            }
            // The side that is too long is shrunk. For example, 1080x1920 offered with a 1280x960
            // preview turned 90 degrees gives pw 960 and ph 1280. Then 1080*1280 is not greater
            // than 1920*960, so height becomes 1080*1280/960 = 1440.
            if (width * ph > height * pw) {
                width = height * pw / ph;
            } else {
                height = width * ph / pw;
            }
        }
        setMeasuredDimension(width, height);
    }
}
