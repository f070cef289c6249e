package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.CheckBox;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.HashEvidenceObj;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.location.LocationManager;

import com.ixralix.msales.server.CellLocationServer;
import com.ixralix.msales.shadows.ShadowAmrMediaRecorder;
import com.ixralix.msales.shadows.ShadowJpegCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowAmrMediaRecorder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRecordingLocationTest {
    Activity host;
    SignatureAPI api;
    CellLocationServer cells;
    final List<String> events = new ArrayList<>();
    final RecordStatusListener listener = new RecordStatusListener() {
        @Override public void onPermissionDenied(int cid) { add("denied " + cid); }
        @Override public void onStartRecording(int cid) { add("start " + cid); }
        @Override public void onStopRecording(int cid) { add("stop " + cid); }
        @Override public void onDataSaved(int cid, Object data, BioType type) { add("saved " + cid); }
        @Override public void onGeoObtained(int cid, int index, Location location) { add("geo " + cid + " " + index); }
        @Override public void onGeoRequestTimeout(int cid, int index) { add("geo timeout " + cid + " " + index); }
    };

    synchronized void add(String event) {
        events.add(event);
    }

    synchronized boolean saw(String event) {
        return events.contains(event);
    }

    @Before
    public void setUp() throws Exception {
        for (String singleton : new String[] {"location.LocationManager", "audio.MediaRecorderManager", "camera.PhotoManager"}) {
            ReflectionHelpers.setStaticField(Class.forName("cn.org.bjca.anysign.android.R3.api." + singleton), "instance", null);
        }
        cells = new CellLocationServer().start();
        System.setProperty("msales.server", cells.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignatureAPI(host, null, "999999");
        api.setRecordStatusListener(listener);
    }

    @After
    public void tearDown() {
        System.clearProperty("msales.server");
        cells.stop();
    }

    SignatureObj addSignature() throws Exception {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule("客户", SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10));
        api.addSignatureObj(30, rule, "张三");
        api.setTemplate(11, "<html>投保单</html>".getBytes("UTF-8"), "1130");
        return api.dataStore.getSignatures().get(0);
    }

    /** The CameraActivity that SignatureAPI started, with its surface made (as the window would). */
    CameraActivity openCamera() {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        if (camera.preview != null) {
            camera.preview.surfaceCreated(camera.preview.getHolder());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return camera;
    }

    /** Presses the shutter; the camera finishes focusing and takes the picture. */
    void shoot(CameraActivity camera) {
        camera.findViewById(6).performClick();
        Camera device = camera.preview.getCamera();
        if (shadowOf(device).hasRequestedAutoFocus()) {
            shadowOf(device).invokeAutoFocusCallback(true, device);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !saw(event); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), saw(event));
    }

    static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void takePictureShowsItRetakesAndStoresTheJpeg() throws Exception {
        PhotoObj photo = new PhotoObj(50, true);
        api.addPhotoObj(photo);
        api.commit();
        assertTrue(api.takePicture(50));
        CameraActivity camera = openCamera();
        assertEquals(0, camera.preview.getCameraId());
        CheckBox face = (CheckBox) ((android.view.ViewGroup) camera.findViewById(7).getParent()).getChildAt(1);
        face.setChecked(true);
        assertEquals(1, camera.preview.getCameraId());
        face.setChecked(false);
        shoot(camera);
        assertTrue(camera.findViewById(1) instanceof cn.org.bjca.anysign.android.R3.api.canvas.ZoomImageView);
        camera.findViewById(4).performClick(); // retake: back to the preview
        assertTrue(camera.findViewById(5) instanceof CameraPreview);
        camera.preview.surfaceCreated(camera.preview.getHolder());
        shoot(camera);
        camera.findViewById(3).performClick(); // OK
        waitFor("saved 50");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap stored = decode(photo.Data);
        // 640x480 asked; the landscape picture is not turned though the orientation was unknown
        assertEquals(640, stored.getWidth());
        assertEquals(480, stored.getHeight());
        assertTrue(saw("stop 50"));
        assertFalse(api.inputActive);
    }

    @Test
    public void cancelledCameraStoresNothing() throws Exception {
        PhotoObj photo = new PhotoObj(51, true);
        photo.cancelable = true;
        api.addPhotoObj(photo);
        api.commit();
        api.takePicture(51);
        CameraActivity camera = openCamera();
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        assertNull(photo.Data);
        assertEquals("[denied 51]", events.toString());
        assertFalse(api.inputActive);
    }

    @Test
    public void galleryPickIsCopiedAndStored() throws Exception {
        PhotoObj photo = new PhotoObj(52, true);
        photo.openFromGallary = true;
        api.addPhotoObj(photo);
        api.commit();
        api.takePicture(52);
        CameraActivity camera = openCamera();
        Intent picker = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        final File picked = new File(camera.getFilesDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery.example/images/7");
        shadowOf(camera.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("saved 52");
        Bitmap stored = decode(photo.Data); // the picked 320x240 fitted to the asked 640x480
        assertEquals(640, stored.getWidth());
        assertEquals(0xcc, stored.getPixel(320, 240) & 0xff, 8);
        assertTrue(camera.isFinishing());
        assertFalse(api.inputActive);
    }
}
