package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningDialogTest {
    Activity activity;
    SignatureAPI api;
    final List<String> events = new ArrayList<String>();
    Bitmap result;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignatureAPI(activity, null, "999999");
        api.setTemplate(11, "<html>t</html>".getBytes(), "1130");
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            public void onSignatureResult(int cid, Bitmap bitmap) { events.add("result " + cid); result = bitmap; }
            public void onDataDeleted(int cid, boolean ok) { }
            public void onSignTrack(int cid, String track) { events.add("track " + cid); }
            public void onDialogDismiss(int cid) { events.add("dismiss " + cid); }
            public void onDialogCancel(int cid) { events.add("cancel " + cid); }
            public void onLowMemory() { events.add("lowmem"); }
            public void onBufferSaved(boolean ok) { }
        });
    }

    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static void press(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    static int inkPixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (android.graphics.Color.alpha(b.getPixel(x, y)) > 128) n++;
        return n;
    }

    View single(SignatureObj.Parameters params) throws Exception {
        SignatureObj obj = new SignatureObj(20, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), "请张三签名", 1, 2);
        obj.enableSignatureRecording = true;
        obj.Signer = new Signer("张三", "123123");
        api.addSignatureObj(obj);
        api.commit();
        if (params == null) api.showInputDialog(20); else api.showInputDialog(20, params);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void singleSignatureReturnsTheStrokes() throws Exception {
        View root = single(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DoodleView pad = find(root, DoodleView.class, new ArrayList<DoodleView>()).get(0);
        List<ImageButton> buttons = find(root, ImageButton.class, new ArrayList<ImageButton>());
        stroke(pad, 50, 50, 250, 150);
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        press(buttons.get(0));
        ShadowLooper.idleMainLooper();
        System.out.println(events);
        assertFalse(dialog.isShowing());
        assertTrue(inkPixels(result) > 100);
        SignatureObj obj = api.dataStore.getSignatures().get(0);
        System.out.println(obj.Image + " " + obj.ImageSize + " " + obj.Points);
    }

    @Test
    public void emptyOkIsRefusedClearEmptiesCancelCloses() throws Exception {
        View root = single(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DoodleView pad = find(root, DoodleView.class, new ArrayList<DoodleView>()).get(0);
        List<ImageButton> buttons = find(root, ImageButton.class, new ArrayList<ImageButton>());
        press(buttons.get(0));
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        stroke(pad, 50, 50, 250, 150);
        press(buttons.get(1));
        assertFalse(pad.drawn);
        press(buttons.get(2));
        ShadowLooper.idleMainLooper();
        System.out.println(events);
        assertFalse(dialog.isShowing());
    }

    /** Camera whose shot is a real JPEG (Robolectric's gives no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xff336699);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void okTakesTheSignerPhotoFirst() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        SignatureObj.Parameters params = new SignatureObj.Parameters();
        params.setOpenFaceDetection(false);
        params.setSavePicture(true);
        View root = single(params);
        CameraPreview preview = find(root, CameraPreview.class, new ArrayList<CameraPreview>()).get(0);
        preview.surfaceCreated(preview.getHolder());
        ShadowLooper.idleMainLooper();
        DoodleView pad = find(root, DoodleView.class, new ArrayList<DoodleView>()).get(0);
        stroke(pad, 50, 50, 250, 150);
        press(find(root, ImageButton.class, new ArrayList<ImageButton>()).get(0));
        org.robolectric.Shadows.shadowOf(preview.getCamera()).invokeAutoFocusCallback(true, preview.getCamera());
        ShadowLooper.idleMainLooper();
        System.out.println(events + " " + api.dataStore.getDatas());
        SignatureObj obj = api.dataStore.getSignatures().get(0);
        System.out.println(obj.evidenceHashList);
    }
}
