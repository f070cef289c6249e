/*
 * A camera overlay view that draws a tap-to-focus ring and outlines of detected faces. A posted
 * FocusViewInitializer creates both overlays once the view has a size. Each onDraw draws them in
 * list order and schedules a redraw of their combined area 33 ms later, so the view keeps
 * animating itself. A tap made while no focus is pending moves and shows the ring and asks the
 * CameraHolder to focus, and FocusResultHandler then colours the ring and clears the pending bits.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动聚焦以及人脸检测视图
 * 
 */
public final class FaceDetectView extends View implements FaceDetectionListener {

    private CameraHolder cameraHolder;
    FocusRingDrawer focusRing;
    FaceRectDrawer faceRectDrawer;
    /**
     * The low byte, selected by STATE_MASK, holds the focus state; FocusResultHandler clears it so
     * that tapping works again.
     */
    int state = STATE_IDLE;
    /**
     * Drawn in insertion order; FocusViewInitializer adds the ring first and the face drawer
     * second.
     */
    ArrayList<FocusOverlay> drawables = new ArrayList<FocusOverlay>();
    private Rect dirtyRect = new Rect();

    public FaceDetectView(Context context) {
        super(context);
        initDrawables();
    }

    /**
     * 更新时间间隔, 单位 毫秒
     */
    private static final int FRAME_DELAY_MS = 1000 / FaceDetectView.FPS_LIMIT;
    /**
     * FRAME_DELAY_MS is therefore 1000 / 30 = 33 ms by integer division, which allows about 30
     * redraws a second.
     */
    private static final int FPS_LIMIT = 30;
    private static final int STATE_IDLE = 0x0;
    private static final int STATE_FOCUSING = 0x1;
    /**
     * Equals 0xff, the low byte of state.
     */
    private static final int STATE_MASK = (0x1 << 8) - 1;

    private FaceDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    private void initDrawables() {
        // 在视图初始化完成后进行
        post(new FocusViewInitializer(this));
    }

    private void startFocus() {
        cameraHolder.autoFocus(FocusRingDrawer.getDefaultBounds(),
                new FocusResultHandler(this));
    }

    @Override
    public final void setCameraHolder(CameraHolder holder) {
        this.cameraHolder = holder;
    }

    @Override
    public final void onFacesDetected(Camera.Face[] faces) {
        if (faceRectDrawer != null) {
            CameraInfo info = new CameraInfo();
            // Front-camera previews are mirrored, so the face drawer flips x for them; a holder
            // must be set before faces arrive.
            Camera.getCameraInfo(cameraHolder.getCameraId(), info);
            faceRectDrawer.updateFaces(faces, info.facing == CameraInfo.CAMERA_FACING_FRONT);
            // 安排新的重绘图
            invalidate();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = dirtyRect;
        bounds.setEmpty();
        List<FocusOverlay> drawables = this.drawables;
        // Each overlay returns the area it drew, or null; the union of these areas becomes the
        // region to redraw in the next frame.
        for (int i = 0, size = drawables.size(); i < size; i++) {
            Rect area = drawables.get(i).draw(canvas);
            if (area != null) {
                bounds.union(area);
            }
        }
        // 刷新脏矩形区域
        postInvalidateDelayed(FRAME_DELAY_MS, bounds.left, bounds.top,
                bounds.right, bounds.bottom);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 控制点击的频率, 避免一直重复绘制
        try {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());
                // Only one focus request runs at a time: a tap while focusing, or before a holder
                // is set, only triggers a redraw.
                if ((state & STATE_MASK) == STATE_IDLE && cameraHolder != null) {
                    // 等待聚焦结果
                    state = state & ~STATE_MASK | STATE_FOCUSING;
                    focusRing.moveTo(x, y);
                    focusRing.show();
                    // The rect passed here is the shared static rect that moveTo just positioned,
                    // so the focus area follows the tap.
                    cameraHolder.autoFocus(FocusRingDrawer.getDefaultBounds(),
                            new FocusResultHandler(this));
                }
            }
            // 安排新的重绘图
            invalidate();
        } catch (Exception e) {
            // Reached, for example, when a tap arrives before the posted initializer has created
            // focusRing.
            Log.e("AnySignLogger", "Please wait for the page to load before your operation");
        }
        // Consuming every event keeps the rest of each gesture, including ACTION_UP, coming to
        // this view.
        return true;
    }

}
